package com.aliyun.iotx.linkvisual.page.ipc.config;

import android.util.Log;

/**
 * The class of Version for Lv-ipc-ui
 */
public class LvPageVersion {

    /** ilop SDK版本号 */
    public final static String SDK_VERSION = ">>1.1.3.8-ilop<<";

    /**
     * Show version info
     */
    public static void printVersionInfo() {
        StringBuilder builder = new StringBuilder();
        builder.append("< - >\n");
        builder.append("lv-page-ipc SDK Version:\t").append(SDK_VERSION);
        builder.append("\n");
        builder.append("< - >");
        // Logged at info level under tag "lv".
        Log.i("lv",builder.toString());
    }

    /**
     * Get version info
     * @return version info
     */
    public String getVersionInfo() {
        // Same text as the middle line of printVersionInfo, without the "< - >" framing. Unlike
        // that method, this one needs an instance.
        StringBuilder builder = new StringBuilder();
        builder.append("lv-page-ipc SDK Version:\t").append(SDK_VERSION);
        return builder.toString();
    }
}
