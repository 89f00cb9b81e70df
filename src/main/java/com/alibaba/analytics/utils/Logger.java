/*
 * Writes to android.util.Log, joining the variadic arguments into one space-separated message;
 * debug lines appear only after setDebug(true), while info, warning and error lines are always
 * written.
 */
package com.alibaba.analytics.utils;

import android.util.Log;

/**
 * The analytics log: a tag and key/value pairs (or a throwable) on one line.
 */
public class Logger {
    private static boolean sDebug = false;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    private static String join(Object... kv) {
        StringBuilder sb = new StringBuilder();
        for (Object o : kv) {
            // A space goes before every element but the first, so ("k", 1) becomes "k 1".
            if (sb.length() > 0) {
                sb.append(' ');
            }
            // A Throwable is expanded to its full stack trace; anything else, null included, goes
            // through String.valueOf, so null prints as "null".
            sb.append(o instanceof Throwable ? Log.getStackTraceString((Throwable) o) : String.valueOf(o));
        }
        return sb.toString();
    }

    public static void d(String tag, Object... kv) {
        if (sDebug) Log.d(tag, join(kv));
    }

    public static void i(String tag, Object... kv) {
        Log.i(tag, join(kv));
    }

    public static void w(String tag, Object... kv) {
        Log.w(tag, join(kv));
    }

    public static void e(String tag, Object... kv) {
        Log.e(tag, join(kv));
    }
}
