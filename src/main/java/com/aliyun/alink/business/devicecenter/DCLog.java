package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.devicecenter.log.ALog;

/**
 * The device center's log as its provisioning helpers write it (debug and warnings).
 */
public class DCLog {

    public static void debug(String tag, String msg) {
        ALog.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        ALog.w(tag, msg);
    }
}
