package com.aliyun.iot.ilop.page.scene.utils;

/**
 * The scene pages' log: it writes through the SDK's log with the pages' tag in front.
 */
public class ALog {
    public static final String PREFIX = "[Scene]";

    public static void d(String tag, String msg) {
        com.aliyun.alink.linksdk.tools.ALog.d(PREFIX + tag, msg);
    }

    public static void i(String tag, String msg) {
        com.aliyun.alink.linksdk.tools.ALog.i(PREFIX + tag, msg);
    }

    public static void w(String tag, String msg) {
        com.aliyun.alink.linksdk.tools.ALog.w(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg) {
        com.aliyun.alink.linksdk.tools.ALog.e(PREFIX + tag, msg);
    }
}
