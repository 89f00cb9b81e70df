/*
 * Runs IoT API requests through a shared table of slots, so a request equal to one already in
 * flight is not sent twice, a failed request is kept for a later resend, and listeners hear of
 * status changes. runIfNotRunning claims or creates a slot under mLock, reports RUNNING, then
 * wraps the request and sends it. The send's callback goes through a CallbackWrapper into
 * recordResult, which clears the slot on success or parks the wrapper as failed. retryAllFailed
 * collects the parked wrappers and feeds each back through runIfNotRunning. Reports are built
 * under the lock but dispatched outside it.
 */
package com.aliyun.iot.ilop.page.mine.appwidget.business;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 网络请求工具类
 * <p>
 * 处理网络请求出错时 回调处理
 */
public class RequestHelper {

    /**
     * A slot starts as SUCCESS until it is claimed.
     */
    public enum Status {
        RUNNING, SUCCESS, FAILED
    }

    /**
     * Immutable snapshot given to listeners; mError holds the recorded throwable for FAILED and is
     * null after a success or a fresh start.
     */
    public static final class StatusReport {
        public final Status status;
        public final Throwable mError;

        public StatusReport(Status status, Throwable error) {
            this.status = status;
            mError = error;
        }

        public boolean hasError() {
            return status == Status.FAILED;
        }

        public boolean hasRunning() {
            return status == Status.RUNNING;
        }

    }

    public interface Listener {
        void onStatusChange(StatusReport statusReport);
    }

    /**
     * One slot per distinct request: mRunning is set while a send is outstanding, and mFailed
     * holds the wrapper of the last failed send for retry. All fields are read and written under
     * mLock.
     */
    public class RequestQueue {
        public IoTRequest mRunning;
        public RequestWrapper mFailed;
        public Status mStatus = Status.SUCCESS;
        public Throwable mLastError;
    }

    /**
     * Binds a request to its caller's callback so that a failed send can be replayed with the same
     * callback.
     */
    public class RequestWrapper implements Runnable {
        public final IoTRequest mRequest;
        public final RequestHelper mHelper;
        public final IoTCallback mCallback;

        public RequestWrapper(IoTRequest request, IoTCallback callback, RequestHelper helper) {
            this.mRequest = request;
            this.mHelper = helper;
            this.mCallback = callback;
        }

        public void retry() {
            // Goes through runIfNotRunning, so the retry does nothing while an equal request is in
            // flight.
            mHelper.runIfNotRunning(mRequest, mCallback);
        }

        @Override
        public void run() {
            // A fresh CallbackWrapper for each send lets each send record exactly one result.
            final CallbackWrapper wrapper = new CallbackWrapper(this, mHelper);
            new IoTAPIClientFactory().getClient().send(mRequest, new IoTCallback() {
                @Override
                public void onFailure(IoTRequest request, Exception e) {
                    // The result is recorded before the caller's callback runs, so listeners see
                    // the new status first and the callback may retry.
                    wrapper.recordFailure(e);
                    mCallback.onFailure(request, e);
                }

                @Override
                public void onResponse(IoTRequest request, IoTResponse response) {
                    // The slot still counts as running while the caller's callback runs, so an
                    // equal request started from inside that callback is refused. The slot is
                    // cleared only after the callback returns.
                    mCallback.onResponse(request, response);
                    wrapper.recordSuccess();
                }
            });
        }
    }

    /**
     * Lets one send report at most one outcome; a second record call throws instead of changing
     * the slot again.
     */
    public class CallbackWrapper {
        public final RequestWrapper mRequest;
        public final RequestHelper mHelper;
        public final AtomicBoolean mCalled = new AtomicBoolean();

        public CallbackWrapper(RequestWrapper request, RequestHelper helper) {
            this.mRequest = request;
            this.mHelper = helper;
        }

        public final void recordFailure(Throwable throwable) {
            if (throwable == null) {
                throw new IllegalArgumentException(
                        "You must provide a throwable describing the error to record the failure");
            }
            // compareAndSet checks and sets the flag in one atomic step, so two racing calls
            // cannot both record.
            if (!mCalled.compareAndSet(false, true)) {
                throw new IllegalStateException("already called recordSuccess or recordFailure");
            }
            mHelper.recordResult(mRequest, throwable);
        }

        public final void recordSuccess() {
            if (!mCalled.compareAndSet(false, true)) {
                throw new IllegalStateException("already called recordSuccess or recordFailure");
            }
            mHelper.recordResult(mRequest, null);
        }
    }

    public boolean addListener(Listener listener) {
        return mListeners.add(listener);
    }

    public boolean removeListener(Listener listener) {
        return mListeners.remove(listener);
    }

    /**
     * Returns true if at least one failed request was handed back to runIfNotRunning.
     */
    public boolean retryAllFailed() {
        boolean retry = false;
        final RequestWrapper[] failedRequests;
        synchronized (mLock) {
            // Failed wrappers are copied out and cleared under the lock but resent after it is
            // released, because runIfNotRunning takes the lock itself and dispatches to listeners.
            failedRequests = new RequestWrapper[mRequestQueues.size()];
            for (int i = 0; i < mRequestQueues.size(); i++) {
                failedRequests[i] = mRequestQueues.get(i).mFailed;
                mRequestQueues.get(i).mFailed = null;
            }
            // An emptied slot matches nothing any more (the resend starts a new one), so it goes.
            for (RequestQueue queue : mRequestQueues) {
                if (queue.mRunning == null) {
                    mRequestQueues.remove(queue);
                }
            }
        }
        // Example: request A failed, so its slot has mRunning null and mFailed set. That slot is
        // dropped above, and A's retry here creates a new slot and sends A again.
        for (RequestWrapper failedRequest : failedRequests) {
            if (failedRequest != null) {
                retry = true;
                failedRequest.retry();
            }
        }
        return retry;
    }

    public boolean runIfNotRunning(IoTRequest request, IoTCallback callback) {
        Runnable run;
        // Read before locking, so a listener added in the meantime misses this RUNNING report.
        final boolean callListener = !mListeners.isEmpty();
        final StatusReport report;
        synchronized (mLock) {
            final RequestQueue queue = queryOrInsert(request);
            // Duplicates are found through IoTRequest.equals; an equal request already in flight
            // makes this call return false without sending or reporting.
            if (queue.mRunning != null) {
                return false;
            }
            queue.mRunning = request;
            queue.mStatus = Status.RUNNING;
            // Starting again drops any failure parked in this slot, so retryAllFailed will not
            // also resend it.
            queue.mFailed = null;
            queue.mLastError = null;
            report = callListener ? prepareStatusReportLocked() : null;
            run = new RequestWrapper(request, callback, this);
        }
        if (report != null) {
            dispatchReport(report);
        }
        // The send starts only after the lock is released, so mLock is never held while the client
        // or the callbacks run.
        run.run();

        return true;
    }

    private void recordResult(RequestWrapper request, Throwable throwable) {
        final boolean success = throwable == null;

        final boolean callListener = !mListeners.isEmpty();
        final StatusReport report;
        synchronized (mLock) {
            // The wrapper's request is the same object stored in mRunning, so this finds the slot
            // while that send is outstanding.
            final RequestQueue queue = queryOrInsert(request.mRequest);
            queue.mRunning = null;
            queue.mLastError = throwable;
            if (success) {
                queue.mFailed = null;
                queue.mStatus = Status.SUCCESS;
                // A success leaves nothing to retry, so the slot goes and the table keeps only
                // in-flight and failed requests.
                mRequestQueues.remove(queue);
            } else {
                // The wrapper is parked rather than the bare request, so a later retry reuses the
                // original callback.
                queue.mFailed = request;
                queue.mStatus = Status.FAILED;
            }
            report = callListener ? new StatusReport(queue.mStatus, queue.mLastError) : null;
        }
        if (report != null) {
            dispatchReport(report);
        }
    }

    public final Object mLock = new Object();
    public final CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<RequestQueue> mRequestQueues = new CopyOnWriteArrayList<>();

    /**
     * Linear search matching a slot's running or failed request by equals. Otherwise a new slot is
     * appended. A slot is removed when its request succeeds or is retried.
     */
    private RequestQueue queryOrInsert(IoTRequest request) {
        RequestQueue queue;
        int index = -1;
        for (int i = 0; i < mRequestQueues.size(); i++) {
            queue = mRequestQueues.get(i);
            if ((queue.mRunning != null && queue.mRunning.equals(request))
                    || (queue.mFailed != null && queue.mFailed.mRequest.equals(request))) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            return mRequestQueues.get(index);
        }
        queue = new RequestQueue();
        mRequestQueues.add(queue);
        return queue;
    }

    /**
     * Reports only the last slot in the list. After a new request this is its fresh slot; when an
     * existing slot is reused, the report reflects whichever slot was appended last. An empty
     * table gives null, and then nothing is dispatched.
     */
    private StatusReport prepareStatusReportLocked() {
        if (mRequestQueues.isEmpty()) {
            return null;
        }
        final RequestQueue finalRequest = mRequestQueues.get(mRequestQueues.size() - 1);
        return new StatusReport(finalRequest.mStatus, finalRequest.mLastError);
    }

    /**
     * Iterates a snapshot of the copy-on-write list, so a listener may add or remove listeners
     * during dispatch.
     */
    private void dispatchReport(StatusReport statusReport) {
        for (Listener listener : mListeners) {
            listener.onStatusChange(statusReport);
        }
    }
}
