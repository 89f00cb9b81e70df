/*
 * Writes the helpers' messages to the Android log at debug, info, warning and error level under
 * the caller's tag.
 */
package com.aliyun.iot.push.utils;

import android.util.Log;

/**
 * The log of the push and page helpers.
 */
public class ALog {

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text null before it reaches Log.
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
}
