/*
 * Adapts the bridge's BoneCallback outcomes into one React Native Callback call with the error
 * first and the result second. Success sends null and a converted map, and failure sends an error
 * map and null.
 */
package com.aliyun.iot.aep.sdk.rn.external.jsbridge;

import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCallback;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONObject;

public class BoneCallbackToRnCallback implements BoneCallback {

    public Callback callback;

    public BoneCallbackToRnCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void success() {
        // Delegates with a null result, so JS still receives an empty map as the result.
        success(null);
    }

    @Override
    public void success(JSONObject result) {
        // The map created here is only used as the empty success payload when result is null. JS
        // therefore receives an object on success and never null.
        WritableMap error = Arguments.createMap();
        WritableMap output = result != null ?
                ConvertUtils2.toWritableMap(result) :
                error;
        callback.invoke(null, output);
    }

    @Override
    public void failed(String code, String message, String localizedMsg) {
        failed(code,message,localizedMsg,null);
    }

    @Override
    public void failed(String code, String message, String localizedMsg, JSONObject extra) {
        // The error map always carries code, message and localizedMsg. The extra key appears only
        // when extra is non-null, converted recursively into a nested map.
        WritableMap error = Arguments.createMap();
        error.putString("code",code);
        error.putString("message",message);
        error.putString("localizedMsg",localizedMsg);
        if (extra != null) {
            error.putMap("extra",ConvertUtils2.toWritableMap(extra));
        }
        callback.invoke(error, null);
    }
}
