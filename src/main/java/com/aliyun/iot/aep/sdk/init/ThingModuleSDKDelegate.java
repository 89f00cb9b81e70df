package com.aliyun.iot.aep.sdk.init;

import android.content.Context;

import com.aliyun.iot.utils.DeviceHelper;

/**
 * The thing module (devices reached on the local network): its discovery schedule, which pages that
 * scan for devices themselves pause, runs again when they close.
 */
public class ThingModuleSDKDelegate {

    public static void startSchedule(Context context) {
        DeviceHelper.discoveryDevices();
    }
}
