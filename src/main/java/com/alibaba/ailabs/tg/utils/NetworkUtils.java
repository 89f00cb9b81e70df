/*
 * Answers two questions. Is Wi-Fi switched on, checked through the given context? Is any network
 * connected, checked through the stored app context?
 */
package com.alibaba.ailabs.tg.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.alibaba.ailabs.tg.UtilsConfig;

public class NetworkUtils {

    public static boolean isWifiEnable(Context context) {
        // A missing Wi-Fi service reads as Wi-Fi off.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    /** Whether the phone has a connected network, as the context UtilsConfig keeps sees it. */
    public static boolean isNetworkConnected() {
        Context context = UtilsConfig.getInstance().getAppContext();
        // Before setAppContext has run there is no context, so the answer is false.
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both no connectivity service and no active network count as not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
