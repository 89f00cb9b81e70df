/*
 * Keeps the preset installation state as one string in a private preferences file that survives
 * restarts. A single lazily created instance serves the whole process.
 */
package com.aliyun.iot.aep.page.rn;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the preset plugins were installed, kept across runs.
 */
public class PresetStateStore {
    public static final String PREFERENCES = "bone_plugin_preset";
    public static final String KEY_STATE = "state";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    public static volatile PresetStateStore instance;

    public final SharedPreferences preferences;

    public PresetStateStore(Context context) {
        // The application context means the singleton never holds an activity. The context given
        // to later getInstance calls is ignored once the instance exists.
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static PresetStateStore getInstance(Context context) {
        if (instance == null) {
            synchronized (PresetStateStore.class) {
                if (instance == null) {
                    instance = new PresetStateStore(context);
                }
            }
        }
        return instance;
    }

    public String getState() {
        // Null until setState has been called, or after clear.
        return preferences.getString(KEY_STATE, null);
    }

    public void setState(String state) {
        // apply() updates memory at once and writes to disk in the background.
        preferences.edit().putString(KEY_STATE, state).apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
