/*
 * Holds the SDK version and commit label, and logcat writes both as one warning line.
 */
package com.aliyun.iot.ble;

import android.util.Log;

public class Version {
    public static final String TAG = Version.class.getSimpleName();

    public static final String VERSION = "1.3.2-SNAPSHOT";
    public static final String GIT_COMMIT = "snapshot";

    public void logcat() {
        Log.w(TAG, "ble sdk version:" + VERSION + "+g" + GIT_COMMIT);
    }
}
