package com.aliyun.iot.aep.sdk.h5.utils;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns an activity's result extras into the JSON a page receives.
 */
public class ConvertUtils {

    /**
     * Nested bundles become objects, arrays and lists become JSON arrays; null gives an empty object.
     */
    public static JSONObject fromBundle(Bundle bundle) throws JSONException {
        JSONObject json = new JSONObject();
        if (bundle == null) {
            return json;
        }
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof Bundle) {
                json.put(key, fromBundle((Bundle) value));
            } else {
                json.put(key, JSONObject.wrap(value));
            }
        }
        return json;
    }
}
