/* Stands in for the push SDK: the token and messages a phone-maker push channel reports, handed to the app. */
package com.alibaba.sdk.android.push.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

public class SysUtils {
    /** Whether this is the app main process (named as the package). */
    public static boolean isTargetProcess(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null || manager.getRunningAppProcesses() == null) return true;
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == Process.myPid()) return context.getPackageName().equals(process.processName);
        }
        return true;
    }
}
