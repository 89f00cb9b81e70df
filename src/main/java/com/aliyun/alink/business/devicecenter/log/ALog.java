package com.aliyun.alink.business.devicecenter.log;

/**
 * The device center's log: its records go to the SDK log (com.aliyun.alink.linksdk.tools.ALog), under
 * the device center's tag prefix.
 */
public class ALog {
    private static final String PREFIX = "DC-";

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

    /** A device's own log frames: kept as they came, at the given level. */
    public static void llogForExternal(byte level, String tag, byte[] data) {
        com.aliyun.alink.linksdk.tools.ALog.llogForExternal(level, tag, data);
    }
}
