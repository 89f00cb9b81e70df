package com.aliyun.iot.aep.page.rn;

import android.os.Bundle;

import com.aliyun.alink.sdk.bone.plugins.config.BoneConfig;

/**
 * Gives a plugin page's parameters the program's settings it reads (language, server and plugin
 * environment), where the opener gave none.
 */
public class ExtrasPreparer {
    public static final String[] KEYS = {"language", "serverEnv", "pluginEnv"};

    public static void prepare(Bundle params) {
        if (params == null) {
            return;
        }
        for (String key : KEYS) {
            String value = BoneConfig.get(key);
            if (value != null && !params.containsKey(key)) {
                params.putString(key, value);
            }
        }
    }
}
