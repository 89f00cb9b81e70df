/*
 * Wraps an IPresenterListener so that each onSuccess or onFail is re-posted to the given handler
 * and delivered later on that handler's looper thread. With a null wrapped listener both calls
 * return at once and nothing is posted.
 */
package com.aliyun.iot.ilop.page.device.module.base;

import android.os.Handler;

import com.aliyun.alink.linksdk.tools.AError;

/**
 * Hands each outcome on to the listener it wraps, on the handler's thread.
 */
public class MainThreadListener implements IPresenterListener {
    public Handler mHandler;
    public IPresenterListener mRealListener;

    public MainThreadListener(Handler handler, IPresenterListener listener) {
        this.mHandler = handler;
        this.mRealListener = listener;
    }

    @Override
    public void onSuccess(final PresenterRequest request, final PresenterResponse response) {
        // The request and response are captured as final so the posted runnable can read them
        // after this call returns.
        if (mRealListener == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mRealListener.onSuccess(request, response);
            }
        });
    }

    @Override
    public void onFail(final PresenterRequest request, final AError error) {
        if (mRealListener == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mRealListener.onFail(request, error);
            }
        });
    }
}
