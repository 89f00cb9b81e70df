package com.aliyun.iot.utils;

import android.content.Context;

import com.aliyun.iot.aep.sdk.framework.AApplication;

/**
 * What the app keeps about a device's offline (over Bluetooth) firmware update, by product key and
 * device name; a device bound again starts without it.
 */
public class OtaOfflineHelper {
    public static final String SP_NAME = "ota_offline_info";

    public static void clearOtaOfflineInfo(String productKey, String deviceName) {
        AApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .remove(productKey + "_" + deviceName).apply();
    }
}
