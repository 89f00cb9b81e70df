/*
 * Supplies the lv-api SDK version text, which it either writes to the Android log under tag "lv"
 * or returns as a string.
 */
package com.aliyun.iotx.linkvisual.api;

import android.util.Log;

public class LvApiVersion {
    // SDK版本号
    public static final String SDK_VERSION = ">>1.0.3-ilop<<";

    /**
     * 打印lv-api版本
     */
    public static void printVersionInfo(){
        Log.i("lv", "< - >\n" +
                "lv-api SDK Version:\t" + SDK_VERSION +"\n" +
                "< - >");
    }


    /**
     * 获取lv-api版本
     */
    public String getVersionInfo(){
        return "lv-api SDK Version:\t" + SDK_VERSION;
    }
}
