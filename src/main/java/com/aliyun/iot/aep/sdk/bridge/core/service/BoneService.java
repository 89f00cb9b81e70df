package com.aliyun.iot.aep.sdk.bridge.core.service;

import android.content.Context;

import com.aliyun.iot.aep.sdk.bridge.core.context.JSContext;

/**
 * A native service that pages call through the bridge.
 */
public interface BoneService {

    void onInitialize(Context context);

    /**
     * @return false when the service has no method of that name; the bridge then answers "not implemented"
     */
    boolean onCall(JSContext context, BoneCall call, BoneCallback callback);

    void onDestroy();
}
