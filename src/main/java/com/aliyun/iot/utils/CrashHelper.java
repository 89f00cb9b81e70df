/*
 * Forwards crash-reporting setup, native crash handling and exit events to the plugin installed
 * under the crash tag in AppTypeAdapterPlugin. When no plugin is installed, or the plugin is not
 * an ICrashHelperPlugin, each call only logs a warning, so init should come after the plugin is
 * installed.
 */
package com.aliyun.iot.utils;

import android.content.Context;
import android.os.Bundle;

import com.aliyun.alink.linksdk.tools.ALog;

public class CrashHelper {

    public static final String TAG = "CrashHelper";

    public static void init(Context app, String iTraceAppId, Bundle data, boolean isIniChina) {
        ALog.d(TAG, "init() called with: app = [" + app + "], iTraceAppId = [" + iTraceAppId + "], args = [" + data + "], isInChina = [" + isIniChina + "]");

        IBaseAdapterPlugin adapterPlugin = AppTypeAdapterPlugin.getInstance().getAdapterPlugin(AppTypeAdapterPlugin.CRASH_ADAPTER_TAG);
        // instanceof is false for null, so this also covers a missing plugin. The lookup is
        // repeated on every call, so a plugin installed later is picked up.
        if(adapterPlugin instanceof ICrashHelperPlugin){
            ((ICrashHelperPlugin) adapterPlugin).init(app, iTraceAppId, data, isIniChina);
        }
        else{
            ALog.w(TAG, "init plugin invalid.");
        }
    }

    public static void nativeCrash(int intervalTime) {
        IBaseAdapterPlugin adapterPlugin = AppTypeAdapterPlugin.getInstance().getAdapterPlugin(AppTypeAdapterPlugin.CRASH_ADAPTER_TAG);
        if(adapterPlugin instanceof ICrashHelperPlugin){
            ((ICrashHelperPlugin) adapterPlugin).nativeCrash(intervalTime);
        }
        else{
            ALog.w(TAG, "nativeCrash plugin invalid.");
        }    }

    public static void onExit() {
        IBaseAdapterPlugin adapterPlugin = AppTypeAdapterPlugin.getInstance().getAdapterPlugin(AppTypeAdapterPlugin.CRASH_ADAPTER_TAG);
        if(adapterPlugin instanceof ICrashHelperPlugin){
            ((ICrashHelperPlugin) adapterPlugin).onExit();
        }
        else{
            ALog.w(TAG, "onExit plugin invalid.");
        }
    }
}
