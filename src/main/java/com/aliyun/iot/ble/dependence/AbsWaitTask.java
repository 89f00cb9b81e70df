/*
 * Turns an asynchronous operation into a blocking call with a timeout and retries. onAction calls
 * doAction to start the operation, then waitResult blocks the calling thread on a latch. The wait
 * ends when a callback calls resultReady or when mTimeout milliseconds pass, and waitResult
 * returns the flag that resultReady stored. If that flag is false, the cycle repeats up to
 * mReTryTotalCount more times, each retry after getRetryDelay milliseconds.
 */
package com.aliyun.iot.ble.dependence;

import com.aliyun.iot.ble.Config;
import com.aliyun.iot.ble.GattCallbackDispatcher;
import com.aliyun.iot.ble.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 等待某一状态的任务
 */
public abstract class AbsWaitTask extends AbsTask {
    public static final String TAG = AbsWaitTask.class.getSimpleName();

    public static final boolean DEBUG_LOCAL = false;

    /**
     * A latch fires only once, so onAction replaces it before each retry. resultReady counts down
     * whichever latch is current at the time it is called.
     */
    public CountDownLatch mCountDownLatch = new CountDownLatch(1);

    public AtomicBoolean mReady;

    public AtomicInteger mReTryCount;
    /**
     * The number of extra attempts after the first: 0 gives one attempt, and 2 gives up to three.
     */
    public int mReTryTotalCount;

    /**
     * 是否等待超时
     */
    public boolean mTimeIsOut;

    public long mTimeout;

    public AbsWaitTask(long timeout) {
        mTimeout = timeout;
        mReady = new AtomicBoolean(false);
        mReTryCount = new AtomicInteger(0);
    }

    public abstract void doAction();

    /**
     * default delay 0 when retrying
     *
     * @param retryCount retry count
     * @return 0
     */
    public long getRetryDelay(int retryCount) {
        return 0L;
    }


    @Override
    public final boolean onAction() {
        // (重試)等待gatt方法
        mReTryCount.set(0);
        boolean isSuccess;
        do {
            // The first pass uses the latch created with the object. Later passes create a fresh
            // latch and sleep first if the subclass's delay is positive.
            if (mReTryCount.get() > 0) {
                mCountDownLatch = new CountDownLatch(1);
                long delay = getRetryDelay(mReTryCount.get());
                Log.w(TAG, getName() + " retry again. retry-count:" + mReTryCount + "/" + mReTryTotalCount + "+" + delay);

                if (delay > 0) {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            //异步方法
            doAction();

            // wait until it's done or timeout
            isSuccess = waitResult();

            if (mReTryCount.get() > 0 && mReTryCount.get() <= mReTryTotalCount && isSuccess) {
                Log.d(TAG, getName() + " success after retry, retry-count:" + mReTryCount.get() + "/" + mReTryTotalCount);
            }

            // Trace with mReTryTotalCount 2 and every attempt failing: the count becomes 1, 2 and
            // then 3 after the three attempts, and the loop stops because 3 > 2.
            mReTryCount.incrementAndGet();
        } while (mReTryCount.get() <= mReTryTotalCount && !isSuccess);


        if (!isSuccess) {
            android.util.Log.w(TAG, "onAction failed. task:" + getName());
        } else {
            if (DEBUG_LOCAL || Config.DEBUG) {
                android.util.Log.v(TAG, "onAction success. task:" + getName());
            }
        }
        return isSuccess;
    }

    public void resultReady() {
        resultReady(true);
    }

    public boolean waitResult() {
        return waitResult(mTimeout);
    }

    /**
     * Passing false ends the wait early as a failure. That counts as a failed attempt and leads to
     * a retry if any remain.
     */
    public void resultReady(boolean ready) {
        mReady.set(ready);
        mCountDownLatch.countDown();
    }

    /**
     * Returns mReady whether or not the wait timed out. A timeout sets mTimeIsOut, while an
     * interrupt leaves mTimeIsOut unchanged.
     */
    public boolean waitResult(long timeout) {
        try {
            if (DEBUG_LOCAL) {
                Log.d(TAG, getName() + " wait in thread:" + GattCallbackDispatcher.threadInfo(Thread.currentThread()));
            }
            boolean isAwaitSuccess = mCountDownLatch.await(timeout, TimeUnit.MILLISECONDS);
            mTimeIsOut = !isAwaitSuccess;

            if (!isAwaitSuccess) {
                Log.w(TAG, getName() + " await timeout[" + timeout + "]");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return mReady.get();
    }

}
