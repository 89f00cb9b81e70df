package com.aliyun.iot.utils.upgrade;

import android.app.Activity;
import android.content.Context;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.utils.AppTypeAdapterPlugin;
import com.aliyun.iot.utils.IBaseAdapterPlugin;

import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The app's upgrade check: it hands on to the upgrade checker installed in AppTypeAdapterPlugin
 * (none installed: nothing happens), and keeps what the checker learnt (the version offered, its
 * description and download address) in the app's preferences.
 */
public class UpgradeHelper {
    public static final String TAG = "UpgradeHelper";
    public static final String SP_NAME = "app_upgrade";

    /** What became of the request for the newest version. */
    public interface CheckUpdateAppListener {
        void Success(Call call, Response response);

        void Fial();
    }

    private static IUpgradeCheckerPlugin checker() {
        IBaseAdapterPlugin plugin = AppTypeAdapterPlugin.getInstance().getAdapterPlugin(AppTypeAdapterPlugin.UPGRADE_CHECKER_ADAPTER_TAG);
        if (plugin instanceof IUpgradeCheckerPlugin) {
            return (IUpgradeCheckerPlugin) plugin;
        }
        ILog.w(TAG, "no upgrade checker installed");
        return null;
    }

    public void requestForceUpgradeInfo(WeakReference<Activity> activity) {
        IUpgradeCheckerPlugin checker = checker();
        if (checker != null) {
            checker.requestForceUpgradeInfo(activity);
        }
    }

    public void destroy() {
        IUpgradeCheckerPlugin checker = checker();
        if (checker != null) {
            checker.destroy();
        }
    }

    public static String getString(String key, String defValue) {
        return AApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(String key, String value) {
        AApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
