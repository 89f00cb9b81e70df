/*
 * Holds this OTA library's version and commit constants and logs them together at debug level, as
 * the version followed by "+g" and the commit.
 */
package com.aliyun.iot.breeze.ota;

import android.util.Log;

public class Version {
    public static final String TAG = "Version";

    public static final String VERSION = "1.2.2";
    public static final String GIT_COMMIT = "d2faf96b";
    static public void logcat() {
        Log.d(TAG, "breeze-ota version:" + VERSION + "+g" + GIT_COMMIT);
    }
}
