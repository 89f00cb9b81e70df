package com.aliyun.alink.linksdk.tmp.utils;

import com.aliyun.alink.linksdk.tools.ALog;

/** The Bluetooth mesh nodes among the devices: this phone has no mesh link, so none is reachable. */
public class TgMeshHelper {
    public static final String TAG = "TgMeshHelper";

    public static void connect(String iotId) {
        ALog.w(TAG, "connect " + iotId + ": no Bluetooth mesh link");
    }

    public static boolean isMeshNodeReachable(String iotId) {
        return false;
    }
}
