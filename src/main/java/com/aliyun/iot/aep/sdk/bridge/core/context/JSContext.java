package com.aliyun.iot.aep.sdk.bridge.core.context;

import android.app.Activity;

import org.json.JSONObject;

/**
 * The page side of the bridge as services see it: the page's activity and address, events sent to it,
 * and the activity's life, results and intents.
 */
public interface JSContext extends ActivityLifeCircleManager, OnActivityResultManager, OnNewIntentManager {

    void emitter(String eventName, JSONObject params);

    Activity getCurrentActivity();

    String getCurrentUrl();

    /**
     * @return an id of this page, different for every context
     */
    String getId();

    void reload();
}
