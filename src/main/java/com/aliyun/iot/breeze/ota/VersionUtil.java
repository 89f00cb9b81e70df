/*
 * Checks and compares dotted version strings of two or three numeric parts. valid accepts only
 * those two shapes, and toVersionArray pads them to three ints, so "4.5" becomes [4, 5, 0]. newer
 * compares the arrays part by part from the left and returns true only when the first part that
 * differs is larger in currentVersion.
 */
package com.aliyun.iot.breeze.ota;

import android.text.TextUtils;

import com.aliyun.iot.ble.util.Log;

public class VersionUtil {
    public static final String VERSION_PATTERM_2 = "^([0-9]*)\\.([0-9]*)$";
    public static final String VERSION_PATTERM_3 = "^([0-9]*)\\.([0-9]*)\\.([0-9]*)$";
    public static final String TAG = "VersionUtil";

    // 是否版本currentVersion比newVersion新, 格式为 2.3.1  4.5
    public static boolean newer(String currentVersion, String newVersion) {
        boolean rc = false;
        // If either side is empty or malformed, a warning is logged and the result is false.
        if (valid(currentVersion) && valid(newVersion)) {
            int [] currentVersionA = toVersionArray(currentVersion);
            int [] newVersionA = toVersionArray(newVersion);
            // "2.3.1" against "2.3.0" is equal, equal, then 1 > 0, giving true; "2.3" against
            // "2.3.0" never differs and gives false, as do equal versions.
            for (int i = 0; i < currentVersionA.length; ++i) {
                if (currentVersionA[i] > newVersionA[i]) {
                    rc = true;
                    break;
                } else if (currentVersionA[i] < newVersionA[i]) {
                    break;
                }
            }
        } else {
            Log.w(TAG, "invalid version:" + currentVersion + " version:" + newVersion);
        }
        return rc;
    }

    // 转为标准版本号
    public static int [] toVersionArray(String version) {
        int [] versionArray = new int[3];
        // A string matching neither pattern comes back as [0, 0, 0].
        if (version.matches(VERSION_PATTERM_2)) {
            String [] vs = version.split("\\.");
            versionArray[0] = Integer.parseInt(vs[0]);
            versionArray[1] = Integer.parseInt(vs[1]);
        }

        if (version.matches(VERSION_PATTERM_3)) {
            String [] vs = version.split("\\.");
            versionArray[0] = Integer.parseInt(vs[0]);
            versionArray[1] = Integer.parseInt(vs[1]);
            versionArray[2] = Integer.parseInt(vs[2]);
        }
        return versionArray;
    }

    // 是否合法的软件版本号
    public static boolean valid(String currentVersion) {
        boolean rc = false;
        if (!TextUtils.isEmpty(currentVersion)) {
            if (currentVersion.matches(VERSION_PATTERM_2) || currentVersion.matches(VERSION_PATTERM_3)) {
                rc = true;
            }
        }
        return rc;
    }
}
