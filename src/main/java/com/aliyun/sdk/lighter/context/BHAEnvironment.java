/*
 * Builds the JSON environment object handed to page scripts, covering OS, SDK, app, language,
 * status bar and screen details, plus per-page fields when an app context is given. Process-wide
 * settings live in mutable static fields that setters write and getBHAEnvironment reads at call
 * time, so a setter must run before the build for its value to appear. Values that need a Context
 * are read from the BHAGlobal singleton. If no context is set there, the app name falls back to
 * its default and the screen fields are left out.
 */
package com.aliyun.sdk.lighter.context;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.sdk.lighter.utils.BHACommonUtils;
import com.aliyun.sdk.lighter.utils.StatusBarUtil;

import java.util.Locale;

/**
 * The type Bha environment.
 */
public class BHAEnvironment {

    /**
     * The constant os .
     */
    public static final String os = "os";

    /**
     * The constant ANDROID.
     */
    public static final String ANDROID = "Android";

    /**
     * The constant sdkVersion.
     */
    public static final String sdkVersion = "sdkVersion";

    /**
     * The constant appGroup.
     */
    public static final String appGroup = "appGroup";

    /**
     * The constant appName.
     */
    public static final String appName = "appName";

    /**
     * The constant appVersion.
     */
    public static final String appVersion = "appVersion";

    /**
     * The constant sysVersion.
     */
    public static final String sysVersion = "sysVersion";

    /**
     * The constant sysModel.
     */
    public static final String sysModel = "sysModel";

    /**
     * The constant externalUserAgent.
     */
    public static final String externalUserAgent = "externalUserAgent";

    /**
     * Shared by every caller. It is written by setApiGateWay and read by getApiGateWay, and it is
     * not added to the environment JSON.
     */
    public static String apiGateWay;

    public static String language;

    /**
     * When null or empty, getBHAEnvironment reports Locale.getDefault() as "language"; otherwise
     * this value is sent as-is.
     */
    public static String mUseInitLanguageKey;

    /**
     * A null value is replaced with "" the first time getBHAEnvironment runs, so "appEnv" is
     * always written as a string.
     */
    public static String appEnv;

    /**
     * Maps the host package name to an app label. For example, "com.aliyun.iot.living" gives
     * "iLop". Any other package, or a missing global context (package ""), gives "iLopThird".
     */
    public static String resolveAppName() {
        Context context = BHAGlobal.instance().context();
        String packageName = "";
        if (context != null) {
            packageName = context.getPackageName();
        }
        String envAppName = "iLopThird";
        if (packageName.equals("com.alibaba.ailabs.tg")) {
            envAppName = "TGenie";
        } else if ("com.aliyun.iot.living".equals(packageName)) {
            envAppName = "iLop";
        }
        return envAppName;
    }

    /**
     * Returns null without a global context or its resources; callers must handle that case.
     */
    public static DisplayMetrics getScreenMetrics() {
        Context context = BHAGlobal.instance().context();
        if (context == null || context.getResources() == null) {
            return null;
        }
        Resources res = context.getResources();
        return res.getDisplayMetrics();
    }

    /**
     * Returns null or empty release strings unchanged. Otherwise the check ignores case, so "p"
     * becomes "9.0.0", "Q" becomes "10.0.0", and a numeric value such as "11" passes through.
     */
    public static String getOsVersion() {
        String ver = Build.VERSION.RELEASE;
        if (TextUtils.isEmpty(ver)) {
            return ver;
        }
        // Letter release names are mapped to numeric versions
        String upper = ver.toUpperCase(Locale.ROOT);
        switch (upper) {
            case "P":
                ver = "9.0.0";
                break;
            case "Q":
                ver = "10.0.0";
                break;
            default:
                break;
        }
        return ver;
    }

    public static String getLanguage() {
        return language;
    }

    /**
     * Gets apiGateWay.
     *
     * @return the apiGateWay
     */
    public static String getApiGateWay() {
        return apiGateWay;
    }

    /**
     * Sets apiGateWay.
     *
     * @param apiGateWay the apiGateWay
     */
    public static void setApiGateWay(String apiGateWay) {
        BHAEnvironment.apiGateWay = apiGateWay;
    }

    /**
     * Sets language.
     *
     * @param language the language
     */
    public static void setLanguage(String language) {
        BHAEnvironment.language = language;
    }

    /**
     * The fields are rebuilt on each call, so later changes to the static settings show up in the
     * next object.
     */
    public static JSONObject getBHAEnvironment(Context context) {
        JSONObject environmentConfig = new JSONObject();
        environmentConfig.put("platform", "Android");
        environmentConfig.put("osVersion", getOsVersion());
        environmentConfig.put("sdkVersion", BHAGlobal.BUILD_VERSION);
        environmentConfig.put("apilevel", 7);
        environmentConfig.put("runtime", "h5");
        environmentConfig.put("appName", resolveAppName());
        environmentConfig.put("appVersion", BHACommonUtils.getAppVersionName());
        environmentConfig.put("model", Build.MODEL);
        if (TextUtils.isEmpty(mUseInitLanguageKey)) {
            environmentConfig.put("language", Locale.getDefault().toString());
        } else {
            environmentConfig.put("language", mUseInitLanguageKey);
        }
        if (appEnv == null) {
            appEnv = "";
        }
        environmentConfig.put("appEnv", appEnv);
        // The status bar height is measured in pixels and converted to dp before it is stored.
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(context);
        statusBarHeight = BHACommonUtils.px2dip(statusBarHeight);
        environmentConfig.put("statusBarHeight", statusBarHeight);
        // Screen width and height stay in raw pixels, with density sent as pixelRatio. If no
        // metrics are available, all three keys are omitted.
        DisplayMetrics screenMetrics = getScreenMetrics();
        if (screenMetrics != null) {
            environmentConfig.put("screenWidth", screenMetrics.widthPixels);
            environmentConfig.put("screenHeight", screenMetrics.heightPixels);
            environmentConfig.put("pixelRatio", screenMetrics.density);
        }
        return environmentConfig;
    }

    /**
     * Gets the BHA environment with the app context's fields.
     *
     * @param context     the context
     * @param pluginAuth the app context
     * @return the BHA environment
     */
    public static JSONObject getBHAEnvironment(Context context, BHAAppContext pluginAuth) {
        // A null app context yields only the base fields. The page URL is exposed under the key
        // "manifestUrl".
        JSONObject environmentConfig = getBHAEnvironment(context);
        if (pluginAuth != null) {
            environmentConfig.put("containerType", pluginAuth.getContainerType());
            environmentConfig.put("navigationBarHidden", pluginAuth.isNavigationBarHidden());
            environmentConfig.put("navigationBarHeight", pluginAuth.getNavigationBarHeight());
            environmentConfig.put("disableNativeStatistic", pluginAuth.isDisableNativeStatistic());
            environmentConfig.put("manifestUrl", pluginAuth.getPageUrl());
        }
        return environmentConfig;
    }

    /**
     * Sets app environment.
     *
     * @param appEnv the app environment
     */
    public static void setAppEnv(String appEnv) {
        BHAEnvironment.appEnv = appEnv;
    }
}
