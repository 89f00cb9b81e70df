/*
 * Routes each page call by its mode to one of two invokers and passes both callbacks on untouched;
 * the receiving invoker picks which callback to answer through. Teardown is passed down to both
 * invokers.
 */
package com.aliyun.iot.aep.sdk.bridge.invoker;

import com.aliyun.iot.aep.sdk.bridge.core.context.JSContext;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCall;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCallMode;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCallback;

/**
 * Sends each call to the invoker for its mode.
 */
public class DefaultBoneInvoker implements BoneInvoker {

    public BoneInvoker asyncInvoker;
    public BoneInvoker syncInvoker;

    public DefaultBoneInvoker(BoneInvoker asyncInvoker, BoneInvoker syncInvoker) {
        this.asyncInvoker = asyncInvoker;
        this.syncInvoker = syncInvoker;
    }

    @Override
    public void invoke(JSContext context, BoneCall call, BoneCallback syncCallback, BoneCallback asyncCallback) {
        // Only ASYNC goes to the async invoker. SYNC, or a call whose mode was set to null, goes
        // to the sync one.
        if (BoneCallMode.ASYNC == call.mode) {
            asyncInvoker.invoke(context, call, syncCallback, asyncCallback);
        } else {
            syncInvoker.invoke(context, call, syncCallback, asyncCallback);
        }
    }

    @Override
    public void onDestroy() {
        // The async side is ended first, so posted calls still waiting are dropped before the sync
        // invoker is ended.
        asyncInvoker.onDestroy();
        syncInvoker.onDestroy();
    }
}
