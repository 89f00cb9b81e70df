/*
 * Keeps string arguments in a static map that the class lock guards. init binds the preferences
 * file and reloads any stored values for the white-listed keys. putEnvArg writes through to that
 * file only for those keys. Puts made before init stay in memory only.
 */
package com.aliyun.iot.aep.sdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The program's environment arguments (language, flavour, ...): kept in memory; the keys of the
 * white list given to init are also kept across launches.
 */
public class EnvConfigure {

    private static final String SP_NAME = "env_configure";

    private static final Map<String, String> envArgs = new HashMap<>();
    private static final Set<String> persistentKeys = new HashSet<>();
    private static SharedPreferences preferences;

    public static synchronized void init(Application application, Set<String> whiteList) {
        preferences = application.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Clearing before adding means a second init replaces the white list instead of extending
        // it, while values already in memory are kept.
        persistentKeys.clear();
        if (whiteList != null) {
            persistentKeys.addAll(whiteList);
        }
        for (String key : persistentKeys) {
            String value = preferences.getString(key, null);
            if (value != null) {
                envArgs.put(key, value);
            }
        }
    }

    public static synchronized String getEnvArg(String key) {
        return envArgs.get(key);
    }

    public static synchronized void putEnvArg(String key, String value) {
        envArgs.put(key, value);
        if (preferences != null && persistentKeys.contains(key)) {
            preferences.edit().putString(key, value).apply();
        }
    }
}
