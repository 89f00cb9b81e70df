/*
 * Answers questions about the running app (its process name, package, version name and whether it
 * is in the foreground) and opens system settings pages. Each settings page goes through
 * startSystemAction, which adds NEW_TASK when the context is not an activity and falls back to the
 * main settings page when the asked one cannot open.
 */
package com.aliyun.iot.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.List;

/**
 * The app's process, version and the system settings pages it opens.
 */
public class AppUtils {

    public static String getCurrentProcessName(Context context) {
        // From Android 9 the platform gives the process name directly; older versions need the
        // scan below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        // Finds this process by its pid among the running processes.
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        // When no entry matches, the package name is returned, which is also the default name of
        // the app's main process.
        return context.getPackageName();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * "" when the package cannot be read.
     */
    public static String getAppVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A missing versionName gives "" as well, so this method never returns null.
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Whether no page of the app is in the foreground.
     */
    public static boolean isAppBackground(Context context) {
        if (context == null) {
            return true;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager or process list counts as background.
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Only the process named like the package is checked, so the app's other processes are
            // ignored; any importance but foreground, visible included, counts as background.
            if (info.processName.equals(context.getPackageName())) {
                return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        // A list without the app's process also means background.
        return true;
    }

    /**
     * The system's page of this app's settings (permissions).
     */
    public static void goSetting(Context context) {
        // The package URI picks this app's page on the details screen.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        startSystemAction(intent, context);
    }

    public static void startLocaionSourceSetting(Context context) {
        startSystemAction(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), context);
    }

    /**
     * Opens a system page; where the system has none, the app's settings page, else nothing.
     */
    public static void startSystemAction(Intent intent, Context context) {
        // Starting an activity from a context that is not an activity, such as the application,
        // needs a new task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // When the asked page cannot start, the system's main settings page is tried instead;
            // when the app details page itself failed, nothing more is tried.
            if (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(intent.getAction())) {
                try {
                    Intent fallback = new Intent(Settings.ACTION_SETTINGS);
                    // The fallback adds NEW_TASK for every context, unlike the first attempt.
                    fallback.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(fallback);
                } catch (Exception ignored) {
                    // no settings page on this system
                }
            }
        }
    }
}
