/*
 * Picks the Intent a widget tap should use to open the app, or null when nothing should open.
 * applicationStarter first asks whether the current process is foreground or visible, then whether
 * the fixed package is installed and has a running process, and at each step whether the user is
 * logged in. Target activities are loaded by class name with reflection, and every Intent gets
 * FLAG_ACTIVITY_NEW_TASK plus either clear-top or reset-task behaviour. The singleton holds no
 * mutable state, so calls need no particular order.
 */
package com.aliyun.iot.ilop.page.mine.appwidget.provider;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.aliyun.iot.aep.sdk.login.LoginBusiness;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用窗口小部件启动策略
 */
public class AppWidgetStarter {

    public static final String PACKAGE_NAME = "com.aliyun.iot.living";
    public static final String PAGE_HOME = "com.aliyun.iot.ilop.page.home.HomeActivity";
    public static final String PAGE_WELCOME = "com.aliyun.iot.ilop.startpage.list.main.loginwelcome.LoginWelcomeActivity";
    public static final String REC_TAG = "AppWidgetStarter";
    /**
     * Created eagerly when the class loads; it only routes calls, since the class has no instance
     * fields.
     */
    public static final AppWidgetStarter ourInstance = new AppWidgetStarter();

    /**
     * 获取单例
     *
     * @return 应用窗口小部件启动策略单例
     */
    public static AppWidgetStarter getInstance() {
        return ourInstance;
    }

    @SuppressLint("NewApi")
    private boolean foregrounded() {
        ActivityManager.RunningAppProcessInfo appProcessInfo =
                new ActivityManager.RunningAppProcessInfo();
        // Fills the passed object with the importance of the calling process itself, not of
        // PACKAGE_NAME.
        ActivityManager.getMyMemoryState(appProcessInfo);
        int importance = appProcessInfo.importance;
        // Both foreground and visible count, so a partly covered but visible app is still treated
        // as in front.
        return importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                || importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }

    @SuppressLint("NewApi")
    private boolean isAppInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // The returned PackageInfo is discarded; only whether NameNotFoundException is thrown
            // matters.
            packageManager.getPackageInfo(PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(REC_TAG, "isAppInstalled()", e);
            return false;
        }
        return true;
    }

    @SuppressLint("NewApi")
    public static boolean isAppRunning(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = new ArrayList<>();

        if (activityManager != null) {
            runningAppProcessInfoList.addAll(activityManager.getRunningAppProcesses());
        }

        for (ActivityManager.RunningAppProcessInfo appInfo : runningAppProcessInfoList) {
            // Exact match only, so a secondary process named like "package:suffix" does not count
            // as running.
            if (appInfo.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing instance of the target in
     * its task. Returns null when pageName names no loadable class.
     */
    public static Intent clearTopIntent(Context context, String pageName) {
        Intent intent;
        try {
            Class<?> pageClass = Class.forName(pageName);
            intent = new Intent(context, pageClass);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            return intent;
        } catch (ClassNotFoundException e) {
            Log.e(REC_TAG, "clearTopIntent: ", e);
        }
        return null;
    }

    public static Intent bringToForegroundIntent(Context context, String pageName) {
        Intent intent;
        try {
            Class<?> pageClass = Class.forName(pageName);
            intent = new Intent(context, pageClass);
            // FLAG_ACTIVITY_RESET_TASK_IF_NEEDED brings an existing task forward in its reset
            // state instead of stacking a new copy. Returns null when the class cannot be loaded.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            return intent;
        } catch (ClassNotFoundException e) {
            Log.e(REC_TAG, "bringToForegroundIntent: ", e);
        }
        return null;
    }

    /**
     * 根据应用进程的当前状态,判断启动方式
     *
     * @param context  应用所在上下文
     * @param pageName 启动目标页面
     * @return 启动目标页面的Intent,无法启动时为null
     */
    @SuppressLint("NewApi")
    public Intent applicationStarter(Context context, String pageName) {
        // The foreground check comes first, so installation and process checks run only when the
        // app is in the background.
        if (foregrounded()) {
            if (LoginBusiness.isLogin()) {
                //案例1
                Log.d(REC_TAG, "applicationStarter:  user has logged in and app is foregrounded");
                return clearTopIntent(context, pageName);
            } else {
                //案例2
                Log.w(REC_TAG, "applicationStarter:  user has not logged in but app is foregrounded");
                // Logged out while in front: no Intent is produced, so the widget tap opens
                // nothing.
                return null;
            }
        } else if (isAppInstalled(context)) {
            if (isAppRunning(context, PACKAGE_NAME)) {
                if (LoginBusiness.isLogin()) {
                    //案例3
                    Log.d(REC_TAG, "applicationStarter:  user has logged in and app is running");
                    return clearTopIntent(context, pageName);
                } else {
                    //案例4
                    Log.d(REC_TAG, "applicationStarter:  user has not logged in but app is running");
                    // Logged out users go to the welcome page whatever pageName was requested.
                    return bringToForegroundIntent(context, PAGE_WELCOME);
                }
            } else {
                if (LoginBusiness.isLogin()) {
                    //案例5
                    Log.d(REC_TAG, "applicationStarter:  user logged in but app is not running");
                    // With no running process, a logged-in user lands on the home page rather than
                    // on pageName.
                    return bringToForegroundIntent(context, PAGE_HOME);
                } else {
                    //案例6
                    Log.d(REC_TAG, "applicationStarter: neither user has logged in nor app is running");
                    return bringToForegroundIntent(context, PAGE_WELCOME);
                }
            }
        }
        // Reached only when the app is not in front and the package lookup failed.
        Log.w(REC_TAG, "applicationStarter: app is not installed");
        return null;
    }
    

}
