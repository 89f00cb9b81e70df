/*
 * Writes the framework's messages to Android's log at the debug, info, warning and error levels,
 * each under the caller's tag. The error level can also carry a throwable.
 */
package com.aliyun.iot.aep.sdk.log;

import android.util.Log;

/**
 * The framework's log: Android's log under the caller's tag.
 */
public class ALog {

    public static void d(String tag, String msg) {
        // String.valueOf makes a null message the text "null", so the call still logs a line;
        // every level here does the same.
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
