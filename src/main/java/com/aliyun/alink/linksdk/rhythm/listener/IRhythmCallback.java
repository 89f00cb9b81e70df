package com.aliyun.alink.linksdk.rhythm.listener;

import org.json.JSONObject;

/**
 * The answer of a rhythm command.
 */
public interface IRhythmCallback {

    void onSuccess(JSONObject result);

    void onFailure(String reason);
}
