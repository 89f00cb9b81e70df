/*
 * Stores strings in a named private preferences file and refuses a put that would push the total
 * length of all string values past maxSize. Reads hand back a fresh map of the string entries.
 */
package com.aliyun.alink.sdk.alirn;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * A small persistent string cache (one preferences file per name). A value is kept only while the
 * cache's total length stays within its maximum size.
 */
public class KeyValueCache {
    private final SharedPreferences preferences;
    private final int maxSize;

    public KeyValueCache(Context context, String name, int maxSize) {
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        this.maxSize = maxSize;
    }

    public synchronized boolean put(String key, String value) {
        if (key == null || value == null) {
            return false;
        }
        int size = 0;
        // The value already under this key is left out of the sum, since the put replaces it;
        // non-string entries are not counted.
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (!key.equals(entry.getKey()) && entry.getValue() instanceof String) {
                size += ((String) entry.getValue()).length();
            }
        }
        // With maxSize 10 and other values totalling 6, a value of length 4 fits and one of length
        // 5 is refused.
        if (size + value.length() > maxSize) {
            return false;
        }
        preferences.edit().putString(key, value).apply();
        return true;
    }

    public synchronized Map<String, String> readAll(int expectedEntries) {
        // expectedEntries only sizes the map; zero or less becomes a capacity of 1.
        Map<String, String> values = new HashMap<>(Math.max(expectedEntries, 1));
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (entry.getValue() instanceof String) {
                values.put(entry.getKey(), (String) entry.getValue());
            }
        }
        return values;
    }

    public synchronized void clear() {
        preferences.edit().clear().apply();
    }
}
