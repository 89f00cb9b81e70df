/*
 * Static network-analysis helpers that share one process-wide state: the `context` field must be
 * set before `checkNetworkStatus` or `isMainProcess` can do useful work. `checkNetworkStatus`
 * reads the active connection and stores a type code in `curNetType`, passing mobile connections
 * to `parseMobileNetStatus`. The other helpers are stateless: one trims URLs, one splits
 * underscore-joined strings.
 */
package com.taobao.analysis.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import anet.channel.util.Utils;

public class NetAnalyUtils {
    public static final int NET_TYPE_2G = 2;
    public static final int NET_TYPE_3G = 3;
    public static final int NET_TYPE_4G = 4;
    public static final int NET_TYPE_UNKNOWN = 0;
    public static final int NET_TYPE_WIFI = 1;
    /**
     * While this stays null, `checkNetworkStatus` returns at once and leaves `curNetType`
     * unchanged.
     */
    public static volatile Context context = null;
    /**
     * Holds the last classified code (0 to 4); it keeps its previous value when the connection is
     * neither mobile nor Wi-Fi, or when a lookup throws.
     */
    public static int curNetType;
    public static boolean isLogger = false;

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public static void checkNetworkStatus() {
        if (context == null) {
            return;
        }
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                // A missing or disconnected network counts as unknown (0) rather than keeping the
                // old value.
                if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                    curNetType = NET_TYPE_UNKNOWN;
                } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    curNetType = parseMobileNetStatus(activeNetworkInfo.getSubtype(), activeNetworkInfo.getSubtypeName());
                } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    curNetType = NET_TYPE_WIFI;
                }
            }
        } catch (Exception e) {
        }
    }

    // Strips the query string (or, if none, the fragment); protocol-relative URLs get "http:".
    public static String convertUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String fullUrl = url.startsWith("//") ? "http:" + url : url;
        try {
            int queryStart = fullUrl.indexOf("?");
            if (queryStart != -1) {
                return fullUrl.substring(0, queryStart);
            }
            int fragmentStart = fullUrl.indexOf("#");
            if (fragmentStart != -1) {
                return fullUrl.substring(0, fragmentStart);
            }
            return fullUrl;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isMainProcess() {
        try {
            String mainProcessName = Utils.getMainProcessName(context);
            String processName = Utils.getProcessName(context, Process.myPid());
            // If either process name comes back empty, the process is assumed to be the main one;
            // any Throwable gives the same answer.
            if (!TextUtils.isEmpty(mainProcessName) && !TextUtils.isEmpty(processName)) {
                return processName.equalsIgnoreCase(mainProcessName);
            }
            return true;
        } catch (Throwable th) {
            return true;
        }
    }

    /**
     * Known subtypes map directly: HSDPA gives 3 and LTE gives 4. An unlisted subtype falls back
     * to a case-insensitive name match, so a subtype named "wcdma" still gives 3.
     */
    public static int parseMobileNetStatus(int subtype, String subtypeName) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NET_TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NET_TYPE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NET_TYPE_4G;
            default:
                if ("TD-SCDMA".equalsIgnoreCase(subtypeName) || "WCDMA".equalsIgnoreCase(subtypeName) || "CDMA2000".equalsIgnoreCase(subtypeName)) {
                    return NET_TYPE_3G;
                }
                return NET_TYPE_UNKNOWN;
        }
    }

    /**
     * Returns null for null or empty input. Otherwise "a_b_c" gives three parts, and
     * `String.split` drops trailing empty parts, so "a__" gives just ["a"].
     */
    public static String[] splitRefer(String refer) {
        if (TextUtils.isEmpty(refer)) {
            return null;
        }
        return refer.split("_");
    }
}
