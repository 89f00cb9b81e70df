package com.aliyun.iot.aep.sdk.bridge.invoker;

import com.aliyun.iot.aep.sdk.bridge.core.context.JSContext;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCall;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCallback;

/**
 * Runs a call on its service. A SYNC call answers through syncCallback, an ASYNC one through
 * asyncCallback.
 */
public interface BoneInvoker {

    void invoke(JSContext context, BoneCall call, BoneCallback syncCallback, BoneCallback asyncCallback);

    void onDestroy();
}
