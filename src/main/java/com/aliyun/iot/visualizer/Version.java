/*
 * Holds build-time constants for the visualizer SDK and writes them to logcat as a single
 * warning-level line tagged "Version".
 */
package com.aliyun.iot.visualizer;

import android.util.Log;

public class Version {

    public static final String TAG = "Version";
    //build time, format: yyyy-MM-dd-HH-mm-ss
    public static final String BUILD_DATE = "2020-04-08-16-17-30";
    //sdk version, format: major.minor.patch
    public static final String VERSION = "2.0.1-SNAPSHOT";
    //git commit
    public static final String GIT_COMMIT = "snapshot";
    //ndk version
    public static final String BUILD_NDK = "unknown";

    public void logcat() {
        // The version and commit are joined with "+g", so the line reads e.g. "sdk
        // version:2.0.1-SNAPSHOT+gsnapshot".
        Log.w(TAG, "musicvisualizer"
                + " sdk version:" + VERSION + "+g" + GIT_COMMIT
                + " ndk:" + BUILD_NDK
                + " build date:" + BUILD_DATE
        );
    }
}
