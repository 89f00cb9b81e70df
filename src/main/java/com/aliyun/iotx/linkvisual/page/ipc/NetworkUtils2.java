/*
 * Static helpers over the ConnectivityManager: one tells whether the active network is usable, one
 * classifies the connection as NONE, MOBILE or WIFI, and two set or clear the window's
 * keep-screen-on flag on the UI thread.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.WindowManager;

public class NetworkUtils2 {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service, the answer is false.
        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) {
                // The active network must be both available and connected.
                if (info.isAvailable() && info.isConnected()) {
                    return true;
                }
            }
        }

        return false;
    }

    public static NetworkType getNetworkType(Context context) {
        // Stays NONE unless a mobile or Wi-Fi network is found below.
        NetworkType type = NetworkType.NONE;
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return type;
        } else {

            // Before Lollipop, the Wi-Fi and mobile entries are queried directly; Wi-Fi wins
            // whenever it is connected, and MOBILE is chosen only when Wi-Fi is not.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                NetworkInfo wifiNetworkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobileNetInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                boolean wifiConnected = wifiNetworkInfo != null && wifiNetworkInfo.isConnected();
                boolean mobileConnected = mobileNetInfo != null && mobileNetInfo.isConnected();

                if ((wifiConnected) && mobileConnected) {
                    type = NetworkType.WIFI;
                } else if ((wifiConnected)
                        && !mobileConnected) {
                    type = NetworkType.WIFI;
                } else if (!(wifiConnected)
                        && mobileConnected) {
                    type = NetworkType.MOBILE;
                }
            } else {
                // From Lollipop on, every listed network is checked by type alone, without
                // isConnected, and a later match overwrites an earlier one: for [Wi-Fi, mobile]
                // the loop sets WIFI, then MOBILE.
                Network[] networks = connectivity.getAllNetworks();
                NetworkInfo networkInfo;
                for (Network mNetwork : networks) {
                    networkInfo = connectivity.getNetworkInfo(mNetwork);
                    if (networkInfo != null) {
                        if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            type = NetworkType.MOBILE;
                        }
                        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            type = NetworkType.WIFI;
                        }
                    }

                }
            }
        }
        return type;
    }

    /**
     * 保持屏幕常亮
     * @param activity 调用界面
     */
    public static void keepScreenOn(final Activity activity) {
        if (activity == null) return;
        // The flag change is posted to the UI thread, so these helpers can be called from any
        // thread; a null activity does nothing.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    /**
     * 取消屏幕常亮
     */
    public static void clearKeepScreenOn(final Activity activity) {
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }
}
