package com.aliyun.iot.aep.sdk.bridge.core.service;

import org.json.JSONObject;

/**
 * The answer of one bridge call: exactly one of these methods goes back to the page that made it.
 */
public interface BoneCallback {

    void success();

    void success(JSONObject result);

    void failed(String code, String message, String localizedMsg);

    void failed(String code, String message, String localizedMsg, JSONObject extra);
}
