/*
 * Reports whether an IoTAPIClient is null and logs a warning when it is, so callers can stop
 * before using a client that has not been set up.
 */
package com.aliyun.iot.ilop.page.mine.appwidget;

import android.util.Log;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;

public class HackyUtils {
    public static final String TAG = "HackyUtils";

    public static boolean checkNull(IoTAPIClient ioTAPIClient) {
        if (ioTAPIClient == null) {
            Log.w(TAG,"checkNull: IoTAPIClientImpl has not init");
            return true;
        }
        return false;
    }
}
