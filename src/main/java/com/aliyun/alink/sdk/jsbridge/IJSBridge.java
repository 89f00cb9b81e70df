package com.aliyun.alink.sdk.jsbridge;

import android.app.Activity;

import org.json.JSONObject;

/**
 * The page as an older bridge plugin sees it.
 */
public interface IJSBridge {

    void emit(String eventName, JSONObject data);

    Activity getCurrentActivity();

    void reload();
}
