package com.aliyun.alink.linksdk.extbone;

import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCallback;

import org.json.JSONObject;

/**
 * A BoneCallback that ignores every answer; a caller overrides the ones it needs.
 */
public class BoneCallbackAdapter implements BoneCallback {

    @Override
    public void success() {
    }

    @Override
    public void success(JSONObject response) {
    }

    @Override
    public void failed(String errorCode, String errorMsg, String exceptionName) {
    }

    @Override
    public void failed(String errorCode, String errorMsg, String exceptionName, JSONObject extra) {
    }
}
