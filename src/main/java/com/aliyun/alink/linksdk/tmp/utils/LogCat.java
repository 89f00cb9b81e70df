/*
 * Static logging front over ALog keyed by module name, with verbose calls sent to the info level.
 */
package com.aliyun.alink.linksdk.tmp.utils;

import com.aliyun.alink.linksdk.tools.ALog;

public class LogCat {
    public static void v(String module, String msg) {
        i(module, msg);
    }

    public static void d(String module, String msg) {
        ALog.d(module, msg);
    }

    public static void i(String module, String msg) {
        ALog.i(module, msg);
    }

    public static void w(String module, String msg) {
        ALog.w(module, msg);
    }

    public static void e(String module, String msg) {
        ALog.e(module, msg);
    }

    /**
     * Routes through i, so the throwable goes no further than the info overload below.
     */
    public static void v(String module, String msg, Throwable throwable) {
        i(module, msg, throwable);
    }

    /**
     * The d, i and w overloads with a throwable pass only module and msg to ALog.
     */
    public static void d(String module, String msg, Throwable throwable) {
        ALog.d(module, msg);
    }

    public static void i(String module, String msg, Throwable throwable) {
        ALog.i(module, msg);
    }

    public static void w(String module, String msg, Throwable throwable) {
        ALog.w(module, msg);
    }

    /**
     * Only the error level forwards the throwable, as its toString text, or null when none is
     * given.
     */
    public static void e(String module, String msg, Throwable throwable) {
        ALog.e(module, msg, (throwable == null) ? null : throwable.toString());
    }
}
