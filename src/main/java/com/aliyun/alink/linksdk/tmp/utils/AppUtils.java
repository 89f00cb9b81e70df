package com.aliyun.alink.linksdk.tmp.utils;

import android.app.ActivityManager;
import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Iterator;
import java.util.List;

/**
 * app 工具类
 */
public class AppUtils {
    public static final String TAG = "AppUtils";

    /**
     * 进程中获得全局可用的Context
     */
    public static Context getContext() {
        Context context = null;
        try {
            Class atClass = Class.forName("android.app.ActivityThread");
            Object at = atClass.getMethod("currentActivityThread").invoke(atClass);
            context = (Context) at.getClass().getMethod("getApplication").invoke(at);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return context;
    }

    /**
     * Check if the app is running in the background.
     * @param context The application context
     * @return true if app is in background, false otherwise
     */
    public static boolean isAppBackground(@NonNull Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return true;
        }

        List<ActivityManager.RunningAppProcessInfo> appProcesses =
                activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return true;
        }

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only the process whose name equals the package name is checked, so processes with a
            // suffixed name are ignored.
            if (context.getPackageName().equals(appProcess.processName)) {
                // Check if the app is in foreground
                // IMPORTANCE_FOREGROUND (100): App is visible to user
                // IMPORTANCE_VISIBLE (200): App is visible but not focused
                return appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
            }
        }

        return true;
    }
}
