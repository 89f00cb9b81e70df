/*
 * Writes debug, info and error lines to android.util.Log. It builds the text with format and
 * passes the first Throwable among the arguments as Log's exception.
 */
package com.taobao.accs.utl;

import android.util.Log;

/**
 * The push channel's log. A line is the message followed by key/value pairs
 * (ALog.i(TAG, "register begin", "isChannel", true) writes "register begin isChannel:true");
 * a Throwable among the arguments is written with its stack trace.
 */
public class ALog {

    /**
     * A call with no extra arguments gives an empty array, not null; null reaches the helpers only
     * when passed explicitly.
     */
    public static void d(String tag, String msg, Object... keyValues) {
        Throwable throwable = findThrowable(keyValues);
        Log.d(tag, format(msg, keyValues), throwable);
    }

    public static void i(String tag, String msg, Object... keyValues) {
        Throwable throwable = findThrowable(keyValues);
        Log.i(tag, format(msg, keyValues), throwable);
    }

    public static void e(String tag, String msg, Object... keyValues) {
        Throwable throwable = findThrowable(keyValues);
        Log.e(tag, format(msg, keyValues), throwable);
    }

    /**
     * Only the first Throwable is returned, and format leaves every Throwable out of the text, so
     * a later one appears nowhere.
     */
    private static Throwable findThrowable(Object[] keyValues) {
        if (keyValues != null) {
            for (Object value : keyValues) {
                if (value instanceof Throwable) {
                    return (Throwable) value;
                }
            }
        }
        return null;
    }

    private static String format(String msg, Object[] keyValues) {
        StringBuilder line = new StringBuilder(msg == null ? "" : msg);
        if (keyValues == null) {
            return line.toString();
        }
        int index = 0;
        // Pairs are read left to right: ("x", "a", 1, err, "b") gives "x a:1 b", because a:1
        // pairs, err is skipped, and b, with nothing after it, stands alone.
        while (index < keyValues.length) {
            if (keyValues[index] instanceof Throwable) {
                index++;
                continue;
            }
            line.append(' ').append(keyValues[index]);
            // A key followed by a Throwable is written alone, so ("k", err) gives "k" with no
            // colon.
            if (index + 1 < keyValues.length && !(keyValues[index + 1] instanceof Throwable)) {
                line.append(':').append(keyValues[index + 1]);
                index += 2;
            } else {
                index++;
            }
        }
        return line.toString();
    }
}
