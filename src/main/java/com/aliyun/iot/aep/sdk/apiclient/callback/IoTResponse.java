package com.aliyun.iot.aep.sdk.apiclient.callback;

/**
 * The cloud's answer: code (200 is success), message, localized message, data (an
 * org.json.JSONObject, JSONArray, String, Number or Boolean, or null) and the raw body.
 */
public interface IoTResponse {
    String getId();

    int getCode();

    String getMessage();

    String getLocalizedMsg();

    Object getData();

    byte[] getRawData();
}
