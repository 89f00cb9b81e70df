package com.aliyun.alink.linksdk.logextra.utils;

import android.content.Context;

/** The log upload's settings, kept with the app's (which is where the device log helper writes them). */
public class SpUtil {
    public static String getString(Context context, String key) {
        return com.aliyun.iot.utils.SpUtil.getForceString(context, key);
    }

    public static int getInt(Context context, String key, int defValue) {
        return com.aliyun.iot.utils.SpUtil.getInt(context, key, defValue);
    }

    public static void remove(Context context, String key) {
        com.aliyun.iot.utils.SpUtil.remove(context, key);
    }
}
