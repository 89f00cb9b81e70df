/*
 * Wraps android.util.Log so every line passes a global on/off switch and a minimum priority, and
 * gets ROOT_TAG put in front of its tag.
 */
package com.aliyun.iot.ble.util;

/**
 * The log of the Bluetooth SDKs: android.util.Log behind a switch and a level
 * (Breeze's Config.loggable() and getLogLevel() set them).
 */
public class Log {
    /** The SDK's name, put before each line's tag (Breeze sets it when it starts). */
    public static String ROOT_TAG = "";
    private static boolean enabled = true;
    /**
     * Starts at VERBOSE, so all levels print until setLevel raises the threshold.
     */
    private static int level = android.util.Log.VERBOSE;

    public static void enableLog(boolean enable) {
        enabled = enable;
    }

    public static void setLevel(int logLevel) {
        level = logLevel;
    }

    private static String tag(String tag) {
        // With ROOT_TAG "sdk" and tag "Conn", the tag becomes "sdk-Conn"; a null or empty ROOT_TAG
        // leaves the tag unchanged.
        return ROOT_TAG == null || ROOT_TAG.isEmpty() ? tag : ROOT_TAG + "-" + tag;
    }

    private static boolean loggable(int priority) {
        // Compares Android priorities, which run from VERBOSE (2) up to ERROR (6). A level of WARN
        // lets only w and e through.
        return enabled && priority >= level;
    }

    public static void v(String tag, String msg) {
        // String.valueOf turns a null message into "null" before it reaches android.util.Log.
        if (loggable(android.util.Log.VERBOSE)) android.util.Log.v(tag(tag), String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (loggable(android.util.Log.DEBUG)) android.util.Log.d(tag(tag), String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (loggable(android.util.Log.INFO)) android.util.Log.i(tag(tag), String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (loggable(android.util.Log.WARN)) android.util.Log.w(tag(tag), String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (loggable(android.util.Log.WARN)) android.util.Log.w(tag(tag), String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg) {
        if (loggable(android.util.Log.ERROR)) android.util.Log.e(tag(tag), String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (loggable(android.util.Log.ERROR)) android.util.Log.e(tag(tag), String.valueOf(msg), tr);
    }

    public static String getStackTraceString(Throwable tr) {
        // Ignores the switch and the level, and only formats the throwable.
        return android.util.Log.getStackTraceString(tr);
    }
}
