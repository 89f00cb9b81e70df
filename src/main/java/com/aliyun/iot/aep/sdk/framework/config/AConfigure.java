/*
 * Holds one process-wide preferences handle behind synchronized reads and writes. init must run
 * first; until then get answers null and update does nothing.
 */
package com.aliyun.iot.aep.sdk.framework.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's switches and small settings, kept in shared preferences.
 */
public class AConfigure {

    private static final String SP_NAME = "aconfigure_sp";
    private static final AConfigure INSTANCE = new AConfigure();

    private SharedPreferences preferences;

    private AConfigure() {
    }

    public static AConfigure getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        // A null context leaves any earlier preferences in place, and a later init replaces them.
        if (context != null) {
            preferences = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * null when unset, or when init has not run.
     */
    public synchronized String getSpConfig(String key) {
        if (preferences == null || key == null) {
            return null;
        }
        return preferences.getString(key, null);
    }

    public synchronized void updateSpConfig(String key, String value) {
        if (preferences == null || key == null) {
            return;
        }
        // apply writes to disk in the background, but a following getSpConfig already sees the new
        // value.
        preferences.edit().putString(key, value).apply();
    }
}
