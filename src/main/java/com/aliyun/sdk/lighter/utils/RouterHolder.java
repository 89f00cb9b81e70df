package com.aliyun.sdk.lighter.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The options a router hands to the page it opens, by page URL: the page's activity takes them
 * into its intent's extras, then keeps its extras here for when it is made again.
 */
public class RouterHolder {
    public static final RouterHolder instance = new RouterHolder();

    public final Map<String, Bundle> options = new ConcurrentHashMap<String, Bundle>();

    public static RouterHolder getInstance() {
        return instance;
    }

    public void setOptions(Uri uri, JSONObject values) {
        if (uri == null || values == null) {
            return;
        }
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Boolean) {
                bundle.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Double) {
                bundle.putDouble(entry.getKey(), (Double) value);
            } else if (value != null) {
                bundle.putString(entry.getKey(), value.toString());
            }
        }
        options.put(uri.toString(), bundle);
    }

    /**
     * Puts the options held for the intent's URL into its extras (the intent's own extras win).
     */
    public void getExtras4Intent(Intent intent) {
        if (intent == null || intent.getData() == null) {
            return;
        }
        Bundle held = options.get(intent.getData().toString());
        if (held == null) {
            return;
        }
        Bundle merged = new Bundle(held);
        if (intent.getExtras() != null) {
            merged.putAll(intent.getExtras());
        }
        intent.replaceExtras(merged);
    }

    public void saveExtras4Intent(Intent intent) {
        if (intent == null || intent.getData() == null || intent.getExtras() == null) {
            return;
        }
        options.put(intent.getData().toString(), new Bundle(intent.getExtras()));
    }
}
