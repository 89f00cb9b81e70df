package com.aliyun.iot.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Whether the app may change system settings, which turning on the phone's hotspot (for devices
 * provisioned through it) needs.
 */
public class SystemHotPermission {
    private static final SystemHotPermission INSTANCE = new SystemHotPermission();

    public static SystemHotPermission getInstance() {
        return INSTANCE;
    }

    public boolean isHotPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.System.canWrite(context);
    }
}
