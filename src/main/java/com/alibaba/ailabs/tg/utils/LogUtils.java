/*
 * Writes to android.util.Log, dropping every message while the shared switch is off. The
 * one-argument methods use the TgLog tag, and the two-argument methods use the caller's tag.
 */
package com.alibaba.ailabs.tg.utils;

import android.util.Log;

/**
 * The tg log: one tag, a switch.
 */
public class LogUtils {
    private static final String TAG = "TgLog";
    /**
     * On by default; a single process-wide switch for every caller.
     */
    private static boolean sEnable = true;

    public static void enable(boolean enable) {
        sEnable = enable;
    }

    public static boolean isEnable() {
        return sEnable;
    }

    public static void d(String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        if (sEnable) Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        if (sEnable) Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        if (sEnable) Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        if (sEnable) Log.e(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (sEnable) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (sEnable) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (sEnable) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (sEnable) Log.e(tag, String.valueOf(msg));
    }
}
