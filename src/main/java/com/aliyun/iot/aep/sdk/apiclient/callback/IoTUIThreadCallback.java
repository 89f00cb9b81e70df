/*
 * Wraps a callback so that its answers arrive on the main thread. Both methods return at once
 * after posting. The wrapped callback runs later on the main looper, in the order the answers were
 * posted.
 */
package com.aliyun.iot.aep.sdk.apiclient.callback;

import android.os.Handler;
import android.os.Looper;

import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;

/**
 * Hands the answer to the wrapped callback on the main thread.
 */
public class IoTUIThreadCallback implements IoTCallback {
    /**
     * One handler shared by every instance, bound to the main looper when the class loads, so this
     * works from any calling thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final IoTCallback callback;

    public IoTUIThreadCallback(IoTCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(final IoTRequest request, final Exception e) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(request, e);
            }
        });
    }

    @Override
    public void onResponse(final IoTRequest request, final IoTResponse response) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(request, response);
            }
        });
    }
}
