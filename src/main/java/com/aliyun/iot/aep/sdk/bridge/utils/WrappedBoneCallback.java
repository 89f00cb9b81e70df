/*
 * Decorator placed between a service and the page's callback. Each of the four answer methods
 * forwards to the wrapped callback only when one is set. Any Exception thrown while answering is
 * logged and swallowed, so the service that answered never sees it.
 */
package com.aliyun.iot.aep.sdk.bridge.utils;

import android.util.Log;

import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCallback;

import org.json.JSONObject;

/**
 * Guards a page's callback: a missing one is skipped, and a fault in answering the page stays out of
 * the service that answered.
 */
public class WrappedBoneCallback implements BoneCallback {

    /**
     * Public and not final, so the target can be swapped or cleared after wrapping; a null target
     * turns every answer into a no-op.
     */
    public BoneCallback callback;

    public WrappedBoneCallback(BoneCallback callback) {
        this.callback = callback;
    }

    @Override
    public void success() {
        if (callback == null) {
            return;
        }
        try {
            callback.success();
        } catch (Exception e) {
            Log.e("WrappedBoneCallback", "exception when answering the page", e);
        }
    }

    @Override
    public void success(JSONObject result) {
        if (callback == null) {
            return;
        }
        try {
            callback.success(result);
        } catch (Exception e) {
            Log.e("WrappedBoneCallback", "exception when answering the page", e);
        }
    }

    @Override
    public void failed(String code, String message, String localizedMsg) {
        if (callback == null) {
            return;
        }
        try {
            callback.failed(code, message, localizedMsg);
        } catch (Exception e) {
            Log.e("WrappedBoneCallback", "exception when answering the page", e);
        }
    }

    @Override
    public void failed(String code, String message, String localizedMsg, JSONObject extra) {
        if (callback == null) {
            return;
        }
        try {
            callback.failed(code, message, localizedMsg, extra);
        } catch (Exception e) {
            Log.e("WrappedBoneCallback", "exception when answering the page", e);
        }
    }
}
