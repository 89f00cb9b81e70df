/*
 * Protocol and SDK version constants. logcat() prints them together on a single warning line.
 */
package com.aliyun.iot.breeze.api;

import android.util.Log;

public class Version {

    public static final String TAG = Version.class.getSimpleName();
    public static final int PROTOCOL_VERSION_MIN = 3;
    public static final int PROTOCOL_VERSION_3 = 3;
    public static final int PROTOCOL_VERSION_4 = 4;
    public static final int PROTOCOL_VERSION_5 = 5;
    public static final int PROTOCOL_VERSION_6 = 6;
    /**
     * The supported protocol range is 3 to 6, and the current PROTOCOL_VERSION equals the maximum.
     */
    public static final int PROTOCOL_VERSION_MAX = 6;
    public static final int PROTOCOL_VERSION = PROTOCOL_VERSION_6;
    public static final String VERSION = "1.4.3-SNAPSHOT";
    public static final String GIT_COMMIT = "snapshot";
    



    public static void logcat() {
        // With the current constants this logs "breeze sdk version:1.4.3-SNAPSHOT+6+gsnapshot"
        // under tag "Version".
        Log.w(TAG, "breeze sdk version:" + VERSION + "+" + PROTOCOL_VERSION + "+g" + GIT_COMMIT);
    }
}
