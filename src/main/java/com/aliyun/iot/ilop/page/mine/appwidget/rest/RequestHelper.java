/*
 * Tracks IoT API requests so that an equal request is not started while one is running, remembers
 * the ones that failed, and resends them together on demand. runIfNotRunning finds or creates a
 * RequestQueue for the request under mLock, refuses if it is already running, marks it RUNNING and
 * sends it through a RequestWrapper. That wrapper's CallbackWrapper reports the outcome once to
 * recordResult, which drops the queue on success or keeps the failed wrapper in it. retryAllFailed
 * collects those wrappers and resends them through runIfNotRunning. Listeners get a StatusReport
 * after a run starts and after a result is recorded, always dispatched outside mLock.
 */
package com.aliyun.iot.ilop.page.mine.appwidget.rest;

import androidx.annotation.AnyThread;
import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 控制IoT API请求(类似队列效果)。
 * 这里是使用Runnable包装的方式。
 * <p>
 * 使用者有变状态的订阅方式。订阅和使用完成后记得登出。
 * helper.addListener(listener);
 * helper.removeListener(listener);
 */
public class RequestHelper {

    /** 使用在 mRequestQueues ，不在async请求*/
    public final Object mLock = new Object();

    /**
     * 数据类型：写时复制集合，他允许对集合进行并发访问，并且读取或遍历操作中无需加锁。
     * 原理：通过给对集合修改的时候进行加锁，保证了同一时间只允许同时有一处在进行修改动作。
     */
    @NonNull
    public final CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<>();

    /**
     * Holds one RequestQueue per distinct request. Entries are added by queryOrInsert and removed
     * when their request succeeds or is retried.
     */
    public final CopyOnWriteArrayList<RequestQueue> mRequestQueues = new CopyOnWriteArrayList<>();

    /**
     * Iterates a copy-on-write snapshot, so a listener may add or remove listeners during dispatch
     * without a ConcurrentModificationException.
     */
    private void dispatchReport(StatusReport report) {
        for (Listener listener : mListeners) {
            listener.onStatusChange(report);
        }
    }

    /**
     * 加锁方法，必须要提前获取锁，否则难以在锁之外侦测到的状态变更
     */
    @GuardedBy("mLock")
    private StatusReport prepareStatusReportLocked() {
        // Describes the last queue in the list. When queryOrInsert has just appended a queue, that
        // is the one being started; when an existing queue matched, it can describe another queue.
        if (mRequestQueues.isEmpty()) return null;

        // 报告最后一个队列的状态
        final RequestQueue queue = mRequestQueues.get(mRequestQueues.size() - 1);
        return new StatusReport(queue.mStatus, queue.mLastError);
    }

    /**
     * 根据请求去寻找队列列表中和请求相符合的队列，找不到时新建一个并加入列表。
     */
    private RequestQueue queryOrInsert(IoTRequest request) {
        // A queue matches when its running request or its failed wrapper's request equals the
        // given one, and the first match wins; with no match a new queue is appended, so callers
        // hold mLock.
        int index = -1;
        for (int i = 0; i < mRequestQueues.size(); i++) {
            RequestQueue queue = mRequestQueues.get(i);
            if (queue.mRunning != null && queue.mRunning.equals(request)) {
                index = i;
                break;
            }

            if (queue.mFailed != null && queue.mFailed.mRequest.equals(request)) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            return mRequestQueues.get(index);
        }

        RequestQueue rq = new RequestQueue();
        mRequestQueues.add(rq);

        return rq;
    }

    /**
     * 记录请求结果
     */
    @AnyThread
    @VisibleForTesting
    private void recordResult(@NonNull final RequestWrapper request, @Nullable final Throwable t) {
        boolean success = t == null;
        // Read before taking the lock; a listener added in between misses this report.
        boolean hasListener = !mListeners.isEmpty(); // Avoid work if we don't have any listeners
        StatusReport statusReport = null;

        RequestQueue queue;
        synchronized (mLock) {
            queue = queryOrInsert(request.mRequest);
            queue.mRunning = null;
            queue.mLastError = t;
            // On success the queue leaves the list, so a later equal request starts fresh. On
            // failure it stays with the wrapper in mFailed, which lets retryAllFailed resend it
            // and lets queryOrInsert still find it.
            if (success) {
                queue.mFailed = null;
                queue.mStatus = Status.SUCCESS;
                mRequestQueues.remove(queue);
            } else {
                queue.mFailed = request;
                queue.mStatus = Status.FAILED;
            }

            if (hasListener) {
                statusReport = new StatusReport(queue.mStatus, queue.mLastError);
            }

        }
        // Dispatched after the lock is released, so listener code never runs while mLock is held.
        if (statusReport != null) {
            dispatchReport(statusReport);
        }
    }

    /**
     * Retries all failed requests. Removes their queues from the list.
     *
     * @return whether the function did anything
     */
    public boolean retryAllFailed() {
        RequestWrapper[] iAryQueue;
        boolean successful = false;

        synchronized (mLock) {
            // Snapshots every queue's failed wrapper, with null for queues that have none, and
            // clears it so the same wrapper is not resent twice.
            int nSize = mRequestQueues.size();
            iAryQueue = new RequestWrapper[nSize];
            for (int i = 0; i < nSize; i++) {
                iAryQueue[i] = mRequestQueues.get(i).mFailed;
                mRequestQueues.get(i).mFailed = null;
            }
            // An emptied queue matches nothing any more (the resend starts a new one), so it goes.
            for (RequestQueue queue : mRequestQueues) {
                // Only queues with a request still running are kept. Removing while iterating
                // works because the CopyOnWriteArrayList iterator walks a snapshot.
                if (queue.mRunning == null) {
                    mRequestQueues.remove(queue);
                }
            }
        }
        // Resent outside the lock; each retry goes through runIfNotRunning, which takes mLock
        // itself and creates a new queue. Returns true if at least one request was resent.
        for (RequestWrapper iRequestWrapper : iAryQueue) {
            if (iRequestWrapper != null) {
                iRequestWrapper.retry();
                successful = true;
            }
        }

        return successful;
    }

    /**
     * 添加监听变化
     *
     * @return whether the listener was added
     */
    @AnyThread
    public boolean addListener(@NonNull Listener listener) {
        return mListeners.add(listener);
    }

    public boolean removeListener(@NonNull Listener listener) {
        return mListeners.remove(listener);
    }

    public RequestHelper() {
    }

    public interface Listener {
        void onStatusChange(@NonNull StatusReport report);
    }

    public enum Status {
        RUNNING,
        SUCCESS,
        FAILED
    }

    public static final class StatusReport {

        @NonNull
        public final Status status;
        @NonNull
        public final Throwable mError;

        public StatusReport(@NonNull Status status, @NonNull Throwable error) {
            this.status = status;
            this.mError = error;
        }

        //错误状态
        public boolean hasError() {
            return status == Status.FAILED;
        }

        //运行状态
        public boolean hasRunning() {
            return status == Status.RUNNING;
        }

    }

    // 请求队列状态
    public class RequestQueue {
        // 正在执行的请求
        @Nullable
        public IoTRequest mRunning;

        @Nullable
        public Throwable mLastError;

        /**
         * if non-null, request is to be retried
         * please make sure callers synchronize correctly in regards to
         * mLastError and mFailed (that is, if you make mFailed null,
         * make sure someone isn't accessing mLastError.)
         */
        @Nullable
        public RequestWrapper mFailed;

        @NonNull
        public Status mStatus = Status.SUCCESS;

        public RequestQueue() {
        }
    }

    // 记录请求结果，只允许调用一次。
    public class CallbackWrapper {
        /**
         * Ensures each attempt records exactly one outcome, success or failure.
         */
        public final AtomicBoolean mCalled = new AtomicBoolean();
        public final RequestWrapper mRequest;
        public final RequestHelper mHelper;

        public CallbackWrapper(RequestWrapper r, RequestHelper helper) {
            mRequest = r;
            mHelper = helper;
        }

        public final void recordFailure(@NonNull Throwable t) {
            if (t == null) {
                throw new IllegalArgumentException("You must provide a throwable describing the error to record the failure");
            }
            // Only the first record call reaches recordResult; any later call throws
            // IllegalStateException.
            if (mCalled.compareAndSet(false, true)) {
                mHelper.recordResult(mRequest, t);
            } else {
                throw new IllegalStateException("already called recordSuccess or recordFailure");
            }
        }

        public final void recordSuccess() {
            if (mCalled.compareAndSet(false, true)) {
                mHelper.recordResult(mRequest, null);
            } else {
                throw new IllegalStateException("already called recordSuccess or recordFailure");
            }
        }
    }

    // 运行的Runnable，实现网络请求。
    public class RequestWrapper implements Runnable {
        @NonNull
        public final IoTRequest mRequest;
        @NonNull
        public final RequestHelper mHelper;
        @NonNull
        public final IoTCallback mCallback;

        public RequestWrapper(@NonNull IoTRequest request, @NonNull IoTCallback callback, @NonNull RequestHelper helper) {
            mRequest = request;
            mHelper = helper;
            mCallback = callback;
        }

        /**
         * Goes through runIfNotRunning, so nothing is sent if an equal request is already running.
         */
        public void retry() {
            mHelper.runIfNotRunning(mRequest, mCallback);
        }

        @Override
        public void run() {
            // A new CallbackWrapper and client are made for each attempt, so every attempt records
            // its own single outcome.
            final CallbackWrapper wrapper = new CallbackWrapper(this, mHelper);
            final IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
            ioTAPIClient.send(mRequest, new IoTCallback() {
                @Override
                public void onFailure(IoTRequest request, Exception e) {
                    // The result is recorded before the caller's callback runs, so the callback may
                    // retry.
                    wrapper.recordFailure(e);
                    mCallback.onFailure(request, e);
                }

                @Override
                public void onResponse(IoTRequest request, IoTResponse response) {
                    // Any response, whatever its code, is recorded as success, after the caller's
                    // callback has run.
                    mCallback.onResponse(request, response);
                    wrapper.recordSuccess();

                }
            });


        }
    }

    /**
     * 包装了请求Runnable: RequestWrapper
     *
     * @param request  需要的请求
     * @param callback 请求回调
     * @return 该请求已在执行时返回false
     */
    @AnyThread
    public boolean runIfNotRunning(@NonNull IoTRequest request, IoTCallback callback) {
        // Read before taking the lock, as in recordResult.
        boolean hasListener = !mListeners.isEmpty(); // Avoid work if we don't have any listeners
        StatusReport statusReport = null;

        //更新状态
        synchronized (mLock) {
            RequestQueue queue = queryOrInsert(request);
            if (queue.mRunning != null) {
                // An equal request is already running: nothing is sent and the caller gets false.
                return false;
            }
            // 根据请求更新队列成员。
            queue.mRunning = request;
            queue.mStatus = Status.RUNNING;
            // Clearing mFailed and mLastError means a pending retryAllFailed no longer holds this
            // request as failed.
            queue.mFailed = null;
            queue.mLastError = null;

            if (hasListener) {
                statusReport = prepareStatusReportLocked();
            }
        }

        //更新通知
        if (statusReport != null) {
            dispatchReport(statusReport);
        }
        // run() is called directly, so the send starts on the calling thread rather than on a
        // queue or executor.
        new RequestWrapper(request, callback, this).run();
        return true;
    }
}
