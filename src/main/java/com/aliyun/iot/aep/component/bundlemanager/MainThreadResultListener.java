/*
 * Delivers a Result to a wrapped listener on Android's main thread. When called on the main looper
 * it forwards at once; otherwise it posts the call to the main-thread handler. A null wrapped
 * listener makes it a no-op.
 */
package com.aliyun.iot.aep.component.bundlemanager;

import android.os.Looper;

import com.aliyun.iot.aep.component.bundlemanager.bean.Result;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;

public class MainThreadResultListener<T> implements OnResultListener<T> {
    public OnResultListener<String> listener;

    public MainThreadResultListener(OnResultListener<String> listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(final Result pluginEntryResult) {
        if (listener != null) {
            // On the main thread delivery is synchronous. From any other thread, onResult returns
            // before the listener has run.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                listener.onResult(pluginEntryResult);
            } else {
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(pluginEntryResult);
                    }
                });
            }
        }
    }

}
