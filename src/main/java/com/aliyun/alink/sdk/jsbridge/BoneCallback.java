package com.aliyun.alink.sdk.jsbridge;

import org.json.JSONObject;

/**
 * The answer of a call to an older bridge plugin (IBonePlugin).
 */
public interface BoneCallback {

    void success(JSONObject data);

    void failed(String errorCode, String message);

    void failed(String domain, String errorCode, String message);

    void failed(String domain, String errorCode, String message, JSONObject data);
}
