/*
 * Passes the H5 container's messages to Android's log at the debug, info, warning or error level,
 * under the tag the caller gives, with an optional throwable on errors.
 */
package com.aliyun.iot.aep.sdk.h5.utils.log;

import android.util.Log;

/**
 * The H5 container's log, written to the Android log.
 */
public class ALog {

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null", so Android's log, which needs
        // a message, gets one; the other levels do the same.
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

    public static void e(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }
}
