/*
 * Runs a one-shot delay: startCoapTimer calls the listener's onStart at once, then posts a task to
 * the given Handler that calls onStop after mTime milliseconds, on that Handler's thread.
 */
package com.aliyun.iot.aep.page.debug.coap.timer;

import android.os.Handler;

public class CoapTimer {

    /**
     * Delay in milliseconds handed to postDelayed.
     */
    public long mTime;
    public long mTotalTime;
    public Handler mHandler;
    public TimerListener mListener;

    public CoapTimer(long timeInterval, long totalTime, Handler handler, TimerListener listener) {
        this.mTime = timeInterval;
        this.mTotalTime = totalTime;
        this.mHandler = handler;
        this.mListener = listener;
    }

    public void startCoapTimer() {
        mListener.onStart();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListener.onStop();
            }
        }, mTime);

    }

    public interface TimerListener {
        void onStart();

        void onStop();
    }

}
