/*
 * Checks for network connectivity by asking ConnectivityManager about every network and reporting
 * whether any one of them is connected; any exception is logged and counted as no connection.
 */
package com.aliyun.iot.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.ILog;

/**
 * 与网络相关的工具类
 */
public class NetworkUtils {
    public static final String TAG = "NetworkUtils";

    /**
     * 判断网络是否可用
     * 需要权限：
     * android.permission.ACCESS_NETWORK_STATE
     *
     * @return true可用, false不可用
     */
    public static boolean isNetworkConnected() {
        // The application instance from AApplication then serves as the context.
        return isNetworkConnected(null);
    }

    /**
     * 判断网络是否可用
     * 需要权限：
     * android.permission.ACCESS_NETWORK_STATE
     *
     * @return true可用, false不可用
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            if (context == null) {
                context = AApplication.getInstance();
            }
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity == null) {
                return false;
            }
            // One connected network of any type is enough; a null or empty array gives false.
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i] != null && info[i].isConnected()) {
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            ILog.e(TAG, "exception", e);
        }

        return false;
    }
}
