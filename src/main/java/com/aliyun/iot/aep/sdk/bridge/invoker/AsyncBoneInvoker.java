package com.aliyun.iot.aep.sdk.bridge.invoker;

import android.os.Handler;
import android.os.Looper;

import com.aliyun.iot.aep.sdk.bridge.core.context.JSContext;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCall;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCallback;

/**
 * Lets the page go on at once: the call runs later on the main thread, where services may touch views
 * and start activities. Calls still waiting when the bridge ends are dropped.
 */
public class AsyncBoneInvoker implements BoneInvoker {

    public BoneInvoker invoker;
    public Handler handler = new Handler(Looper.getMainLooper());
    public volatile boolean destroyed;

    public AsyncBoneInvoker(BoneInvoker invoker) {
        this.invoker = invoker;
    }

    @Override
    public void invoke(final JSContext context, final BoneCall call, final BoneCallback syncCallback, final BoneCallback asyncCallback) {
        if (destroyed) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    invoker.invoke(context, call, syncCallback, asyncCallback);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        invoker.onDestroy();
    }
}
