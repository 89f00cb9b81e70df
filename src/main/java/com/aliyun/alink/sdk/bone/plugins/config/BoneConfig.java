package com.aliyun.alink.sdk.bone.plugins.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Program-wide settings of the bone containers (server and plugin environment, language, the UI's
 * primary color, the app code), set at start-up and read by the React Native pages and the router.
 */
public class BoneConfig {
    private static final Map<String, String> values = new ConcurrentHashMap<>();

    public static void set(String key, String value) {
        if (key == null) {
            return;
        }
        // A null value clears the setting.
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public static String get(String key) {
        return key == null ? null : values.get(key);
    }
}
