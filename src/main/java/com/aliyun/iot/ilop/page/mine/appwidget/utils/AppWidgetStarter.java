/*
 * Chooses the Intent a home-screen widget fires to open the app, based on three checks: whether
 * this process is in the foreground, whether PACKAGE_NAME is installed and has a running process,
 * and whether LoginBusiness reports a logged-in user. applicationStarter runs those checks in that
 * order and then builds the Intent with clearTopIntent or bringToForegroundIntent. Both builders
 * resolve the activity class by name through reflection. A single shared instance is exposed
 * through getInstance, and the class keeps no mutable state.
 */
package com.aliyun.iot.ilop.page.mine.appwidget.utils;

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
 * Appwidget启动器
 *
 */

public class AppWidgetStarter {

    public static final String REC_TAG = "AppWidgetStarter";
    public static final String PAGE_WELCOME = "com.aliyun.iot.ilop.startpage.list.main.loginwelcome.LoginWelcomeActivity";
    public static final String PAGE_HOME = "com.aliyun.iot.ilop.home.HomeActivity";
    public static final String PACKAGE_NAME ="com.aliyun.iot.living";

    /**
     * Created eagerly when the class loads; getInstance always returns this same object.
     */
    public static final AppWidgetStarter ourInstance = new AppWidgetStarter();

    public static AppWidgetStarter getInstance() {
        return ourInstance;
    }

    @SuppressLint("NewApi")
    private boolean isAppInstalled(Context context) {
        // Returns true only when the package manager finds PACKAGE_NAME; the NameNotFoundException
        // is the ordinary "not installed" path and is logged before returning false.
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(REC_TAG, "isAppInstalled()", e);
            return false;
        }
    }

    /**
     * FLAG_ACTIVITY_RESET_TASK_IF_NEEDED brings an existing task forward rather than stacking a
     * new copy on top, and NEW_TASK lets the Intent be started from a non-Activity context;
     * returns null if the class named by cls cannot be loaded.
     */
    public static Intent bringToForegroundIntent(Context context, String cls) {
        Intent intent = null;
        try {
            Class<?> clazz = Class.forName(cls);
            intent = new Intent(context, clazz);
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (ClassNotFoundException e) {
            Log.e(REC_TAG, "bringToForegroundIntent: ", e);
        }
        return intent;
    }

    /**
     * CLEAR_TOP finishes any activities above an existing instance of cls in its task so that
     * instance ends up on top; returns null if the class cannot be loaded.
     */
    public static Intent clearTopIntent(Context context, String cls) {
        Intent intent = null;
        try {
            Class<?> clazz = Class.forName(cls);
            intent = new Intent(context, clazz);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (ClassNotFoundException e) {
            Log.e(REC_TAG, "clearTopIntent: ", e);
        }
        return intent;
    }

    @SuppressLint("NewApi")
    private boolean foregrounded() {
        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        // getMyMemoryState fills in the importance of this process only; FOREGROUND or VISIBLE
        // both count as foregrounded.
        ActivityManager.getMyMemoryState(appProcessInfo);
        return (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                || appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
    }

    @SuppressLint("NewApi")
    public Intent applicationStarter(Context context, String page) {
        // Decision table: for example, not foregrounded, installed, running and logged out gives
        // the welcome page; logged in but not running gives the home page. The caller's page is
        // used only when a user is logged in and the app is foregrounded or running. Null comes
        // back when the app is foregrounded with no login, when the package is not installed, or
        // when a class name cannot be loaded, so callers must check for null.
        if (foregrounded()) {
            if (LoginBusiness.isLogin()) {
                Log.d(REC_TAG, "applicationStarter:  user has logged in and app is foregrounded");
                return clearTopIntent(context, page);
            } else {
                Log.w(REC_TAG, "applicationStarter:  user has not logged in but app is foregrounded");
            }

        } else {
            if (isAppInstalled(context)) {
                if (isAppRunning(context, PACKAGE_NAME)) {
                    if (LoginBusiness.isLogin()) {
                        Log.d(REC_TAG, "applicationStarter:  user has logged in and app is running");
                        return clearTopIntent(context, page);
                    } else {
                        Log.d(REC_TAG, "applicationStarter:  user has not logged in but app is running");
                        return bringToForegroundIntent(context, PAGE_WELCOME);
                    }
                } else {
                    if (LoginBusiness.isLogin()) {
                        Log.d(REC_TAG, "applicationStarter:  user logged in but app is not running");
                        return bringToForegroundIntent(context, PAGE_HOME);
                    } else {
                        Log.d(REC_TAG, "applicationStarter: neither user has logged in nor app is running");
                        return bringToForegroundIntent(context, PAGE_WELCOME);
                    }
                }
            } else {
                Log.w(REC_TAG, "applicationStarter: app is not installed");
            }
        }
        return null;
    }

    @SuppressLint("NewApi")
    public static boolean isAppRunning(Context context, String pkgName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        // With a null ActivityManager the list stays empty and the method returns false.
        if (am != null) {
            procInfos.addAll(am.getRunningAppProcesses());
        }
        for (ActivityManager.RunningAppProcessInfo pro : procInfos) {
            // Matching is by exact process name, so a secondary process named with a ":suffix"
            // does not count as the app running.
            if (pro.processName.equals(pkgName)) {
                return true;
            }
        }

        return false;
    }
}
