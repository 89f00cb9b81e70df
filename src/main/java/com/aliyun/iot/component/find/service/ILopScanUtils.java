/*
 * Reads one boolean from private shared preferences. A missing key defaults to true, and with no
 * application instance the answer is false.
 */
package com.aliyun.iot.component.find.service;

import android.content.Context;

import com.aliyun.iot.aep.sdk.framework.AApplication;

/**
 * The user's setting of finding devices nearby (on unless turned off).
 */
public class ILopScanUtils {
    public static final String SP_NAME = "ilop_scan_setting";
    public static final String KEY_FIND_SETTING = "find_device_nearby";

    public static boolean querFindSetting() {
        if (AApplication.getInstance() == null) {
            return false;
        }
        return AApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_FIND_SETTING, true);
    }
}
