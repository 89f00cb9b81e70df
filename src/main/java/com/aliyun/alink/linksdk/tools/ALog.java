package com.aliyun.alink.linksdk.tools;

import android.util.Log;

/**
 * The SDK's log. Every record goes to the Android log; records at or above the upload level also
 * go to the log sink IOTLog.init installs (the disk cache that Log2Cloud uploads). The upload level
 * starts at warnings; a page may lower it (1 keeps every record) or raise it (100 keeps none).
 */
public class ALog {
    static final byte LEVEL_DEBUG = 1;
    static final byte LEVEL_INFO = 2;
    static final byte LEVEL_WARN = 3;
    static final byte LEVEL_ERROR = 4;

    private static volatile byte uploadLevel = LEVEL_WARN;
    private static volatile LogSink sink;

    /** Where records at or above the upload level go. */
    interface LogSink {
        void log(int level, String tag, String msg);

        void log(int level, String tag, byte[] data);
    }

    static void setSink(LogSink logSink) {
        sink = logSink;
    }

    public static void setUploadLevel(byte level) {
        uploadLevel = level;
    }

    public static void d(String tag, String msg) {
        log(LEVEL_DEBUG, tag, msg);
    }

    public static void d(String tag, String msg, Object... keyValues) {
        log(LEVEL_DEBUG, tag, join(msg, keyValues));
    }

    public static void i(String tag, String msg) {
        log(LEVEL_INFO, tag, msg);
    }

    public static void i(String tag, String msg, Object... keyValues) {
        log(LEVEL_INFO, tag, join(msg, keyValues));
    }

    public static void w(String tag, String msg) {
        log(LEVEL_WARN, tag, msg);
    }

    public static void w(String tag, String msg, Object... keyValues) {
        log(LEVEL_WARN, tag, join(msg, keyValues));
    }

    public static void w(String tag, String msg, Throwable throwable) {
        log(LEVEL_WARN, tag, msg + '\n' + Log.getStackTraceString(throwable));
    }

    public static void e(String tag, String msg) {
        log(LEVEL_ERROR, tag, msg);
    }

    public static void e(String tag, String msg, Object... keyValues) {
        log(LEVEL_ERROR, tag, join(msg, keyValues));
    }

    public static void e(String tag, String msg, Throwable throwable) {
        log(LEVEL_ERROR, tag, msg + '\n' + Log.getStackTraceString(throwable));
    }

    /** A log that comes from outside the app (a device's own log frames): kept as bytes, unprinted. */
    public static void llogForExternal(byte level, String tag, byte[] data) {
        LogSink logSink = sink;
        if (logSink != null && data != null && level >= uploadLevel) {
            logSink.log(level, tag, data);
        }
    }

    static void log(int level, String tag, String msg) {
        String text = String.valueOf(msg);
        switch (level) {
            case LEVEL_DEBUG:
                Log.d(tag, text);
                break;
            case LEVEL_INFO:
                Log.i(tag, text);
                break;
            case LEVEL_WARN:
                Log.w(tag, text);
                break;
            default:
                Log.e(tag, text);
                break;
        }
        LogSink logSink = sink;
        if (logSink != null && level >= uploadLevel) {
            logSink.log(level, tag, text);
        }
    }

    /** "msg, key1=value1, key2=value2"; an odd last value stands alone. */
    static String join(String msg, Object... keyValues) {
        StringBuilder text = new StringBuilder(String.valueOf(msg));
        if (keyValues == null) {
            return text.toString();
        }
        for (int i = 0; i < keyValues.length; i += 2) {
            text.append(", ");
            if (i + 1 < keyValues.length) {
                text.append(keyValues[i]).append('=').append(keyValues[i + 1]);
            } else {
                text.append(keyValues[i]);
            }
        }
        return text.toString();
    }
}
