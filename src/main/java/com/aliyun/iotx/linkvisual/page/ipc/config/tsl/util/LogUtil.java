/*
 * Wraps android.util.Log so that long messages are split into chunks of LOG_MAXLENGTH characters.
 * Each chunk is logged under the tag with a running chunk index appended. The one-argument methods
 * pass a fixed tag to their two-argument twins, and each twin runs the same chunking loop at its
 * own log level. Both static fields are public and mutable: clearing isPrintLog silences every
 * method, and changing LOG_MAXLENGTH changes the chunk size for all later calls.
 */
package com.aliyun.iotx.linkvisual.page.ipc.config.tsl.util;

import android.util.Log;

/**
 * instead of use Log
 */
public class LogUtil {

    public static boolean isPrintLog = true;
    public static int LOG_MAXLENGTH = 2000;

    public static void d(String content) {
        d("LogUtil", content);
    }

    public static void e(String content) {
        e("LogUtil", content);
    }

    public static void i(String content) {
        i("LogUtil", content);
    }

    public static void v(String content) {
        v("LogUtil", content);
    }

    public static void w(String content) {
        w("LogUtil", content);
    }

    public static void d(String tag, String content) {
        if (isPrintLog) {
            // p is the start of the current chunk, max its exclusive end, and n the index appended
            // to the tag. For a 4500-character message with a limit of 2000, it logs "tag0" with
            // characters 0–1999, "tag1" with 2000–3999, and "tag2" with 4000–4499, then stops. At
            // most 100 chunks are written, so text past 100 × LOG_MAXLENGTH characters is dropped.
            // content must not be null, because its length is read.
            int p = 0, n = 0, max = LOG_MAXLENGTH;
            String msg = content;
            int len = msg.length();
            while (n < 100) {
                if (len <= max) {
                    Log.d(tag + n, msg.substring(p, len));
                    break;
                }
                Log.d(tag + n, msg.substring(p, max));
                p += LOG_MAXLENGTH;
                max += LOG_MAXLENGTH;
                n++;
            }
        }
    }

    /**
     * Same chunking as d(String, String), at error level.
     */
    public static void e(String tag, String content) {
        if (isPrintLog) {
            int p = 0, n = 0, max = LOG_MAXLENGTH;
            String msg = content;
            int len = msg.length();
            while (n < 100) {
                if (len <= max) {
                    Log.e(tag + n, msg.substring(p, len));
                    break;
                }
                Log.e(tag + n, msg.substring(p, max));
                p += LOG_MAXLENGTH;
                max += LOG_MAXLENGTH;
                n++;
            }
        }

    }

    /**
     * Same chunking as d(String, String), at info level.
     */
    public static void i(String tag, String content) {
        if (isPrintLog) {
            int p = 0, n = 0, max = LOG_MAXLENGTH;
            String msg = content;
            int len = msg.length();
            while (n < 100) {
                if (len <= max) {
                    Log.i(tag + n, msg.substring(p, len));
                    break;
                }
                Log.i(tag + n, msg.substring(p, max));
                p += LOG_MAXLENGTH;
                max += LOG_MAXLENGTH;
                n++;
            }
        }
    }

    /**
     * Same chunking as d(String, String), at verbose level.
     */
    public static void v(String tag, String content) {
        if (isPrintLog) {
            int p = 0, n = 0, max = LOG_MAXLENGTH;
            String msg = content;
            int len = msg.length();
            while (n < 100) {
                if (len <= max) {
                    Log.v(tag + n, msg.substring(p, len));
                    break;
                }
                Log.v(tag + n, msg.substring(p, max));
                p += LOG_MAXLENGTH;
                max += LOG_MAXLENGTH;
                n++;
            }
        }
    }

    /**
     * Same chunking as d(String, String), at warning level.
     */
    public static void w(String tag, String content) {
        if (isPrintLog) {
            int p = 0, n = 0, max = LOG_MAXLENGTH;
            String msg = content;
            int len = msg.length();
            while (n < 100) {
                if (len <= max) {
                    Log.w(tag + n, msg.substring(p, len));
                    break;
                }
                Log.w(tag + n, msg.substring(p, max));
                p += LOG_MAXLENGTH;
                max += LOG_MAXLENGTH;
                n++;
            }
        }
    }
}
