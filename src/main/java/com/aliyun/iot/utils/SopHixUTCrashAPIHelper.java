/*
 * Static entry points that look up an adapter plugin by key and forward the call when the plugin
 * implements IHotFixPlugin. A missing plugin, or one of another type, only produces a warning log,
 * so none of these methods throws or reports failure to its caller. crashApiExit looks up the
 * "crash" key, while the other three use "hotfix".
 */
package com.aliyun.iot.utils;

import android.app.Application;

import com.aliyun.alink.linksdk.tools.ALog;

public class SopHixUTCrashAPIHelper {

    public static final String TAG = "SopHixUTCrashAPIHelper";

    public static void crashApiExit() {
        ALog.d(TAG, "crashApiExit() called");
        IBaseAdapterPlugin iBaseAdapterPlugin = AppTypeAdapterPlugin.getInstance().getAdapterPlugin("crash");
        // instanceof is false for null, so a key with no registered plugin also lands in the
        // warning branch.
        if (iBaseAdapterPlugin instanceof IHotFixPlugin) {
            ((IHotFixPlugin) iBaseAdapterPlugin).crashApiExit();
        } else {
            ALog.w(TAG, "crashApiExit plugin invalid.");
        }
    }

    public static void initSophix(Application context, boolean isDebug) {
        ALog.d(TAG, "initSophix() called with: context = [" + context + "], isDebug = [" + isDebug + "]");
        IBaseAdapterPlugin iBaseAdapterPlugin = AppTypeAdapterPlugin.getInstance().getAdapterPlugin("hotfix");
        if (iBaseAdapterPlugin instanceof IHotFixPlugin) {
            ((IHotFixPlugin) iBaseAdapterPlugin).initSophix(context, isDebug);
        } else {
            ALog.w(TAG, "initSophix plugin invalid.");
        }
    }

    public static void queryAndLoadNewPatch() {
        ALog.d(TAG, "queryAndLoadNewPatch() called");
        IBaseAdapterPlugin iBaseAdapterPlugin = AppTypeAdapterPlugin.getInstance().getAdapterPlugin("hotfix");
        if (iBaseAdapterPlugin instanceof IHotFixPlugin) {
            ((IHotFixPlugin) iBaseAdapterPlugin).queryAndLoadNewPatch();
        } else {
            ALog.w(TAG, "queryAndLoadNewPatch plugin invalid.");
        }
    }

    public static void startUT() {
        ALog.d(TAG, "startUT() called");
        // startUT is resolved through the "hotfix" key rather than "crash", so it depends on the
        // same plugin as initSophix and queryAndLoadNewPatch.
        IBaseAdapterPlugin iBaseAdapterPlugin = AppTypeAdapterPlugin.getInstance().getAdapterPlugin("hotfix");
        if (iBaseAdapterPlugin instanceof IHotFixPlugin) {
            ((IHotFixPlugin) iBaseAdapterPlugin).startUT();
        } else {
            ALog.w(TAG, "startUT plugin invalid.");
        }
    }
}
