package com.aliyun.iot.utils;

import android.util.Log;

import com.aliyun.alink.linksdk.tmp.api.DeviceManager;
import com.aliyun.alink.linksdk.tmp.api.OutputParams;
import com.aliyun.alink.linksdk.tmp.listener.IDevListener;
import com.aliyun.alink.linksdk.tmp.utils.ErrorInfo;

/**
 * Finding the devices on the local network after one was bound, so that they can be reached
 * locally: a discovery round, and stopping it when memory is short or the app ends.
 */
public class DeviceHelper {

    private static final String TAG = "DeviceHelper";
    public static final long DISCOVERY_TIME_MILLIS = 10 * 1000L;

    /**
     * At the app's start no round runs; a left-over one is stopped.
     */
    public static void init() {
        DeviceManager.getInstance().stopDiscoverDevices();
    }

    public static void discoveryDevices() {
        DeviceManager.getInstance().discoverDevices(null, false, DISCOVERY_TIME_MILLIS, new IDevListener() {
            @Override
            public void onSuccess(Object tag, OutputParams outputParams) {
                Log.d(TAG, outputParams == null ? "discovery round ended" : "device found: " + outputParams);
            }

            @Override
            public void onFail(Object tag, ErrorInfo errorInfo) {
                Log.w(TAG, "discovery failed: " + errorInfo);
            }
        });
    }

    public static void stopDiscoverDevices() {
        DeviceManager.getInstance().stopDiscoverDevices();
    }
}
