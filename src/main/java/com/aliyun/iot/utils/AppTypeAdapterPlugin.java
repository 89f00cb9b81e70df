/*
 * Keeps a process-wide registry of plugin objects keyed by string, reached through a lazily
 * created singleton. Callers such as CrashHelper fetch a plugin by one of the four tag constants
 * and check its type. Installing is first-wins: a second install under a key that is already
 * present is ignored.
 */
package com.aliyun.iot.utils;

import android.text.TextUtils;

import com.aliyun.alink.linksdk.tools.ALog;

import java.util.concurrent.ConcurrentHashMap;

public class AppTypeAdapterPlugin {

    public static final String TAG = "*/";
    public ConcurrentHashMap<String, IBaseAdapterPlugin> adapterPluginHashMap;
    /**
     * Static, so every instance shares it. It makes the containsKey/put pair in
     * installAdapterPlugin a single step with respect to other installs and lookups.
     */
    public static final Object MAP_LOCK = new Object();

    public static class SingletonHolder {
        /**
         * Created on the first getInstance call, when this holder class is loaded.
         */
        public static final AppTypeAdapterPlugin instance = new AppTypeAdapterPlugin();
    }

    public AppTypeAdapterPlugin() {
        adapterPluginHashMap = new ConcurrentHashMap<>(4);
    }

    public static AppTypeAdapterPlugin getInstance() {
        return AppTypeAdapterPlugin.SingletonHolder.instance;
    }

    public final static String HOTFIX_ADAPTER_TAG = "hotfix";
    public final static String CRASH_ADAPTER_TAG = "crash";
    public final static String APP_UPGRADE_ADAPTER_TAG = "app_upgrade";
    public final static String UPGRADE_CHECKER_ADAPTER_TAG = "upgrade_checker";

    public IBaseAdapterPlugin getAdapterPlugin(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        synchronized (MAP_LOCK) {
            return this.adapterPluginHashMap.get(key);
        }
    }

    public void installAdapterPlugin(String key, IBaseAdapterPlugin adapterPlugin) {
        ALog.d(TAG, "installAdapterPlugin() called with: key = [" + key + "], plugin = [" + adapterPlugin + "]");

        if (TextUtils.isEmpty(key) || null == adapterPlugin) {
            return;
        }

        synchronized (MAP_LOCK) {
            if (!this.adapterPluginHashMap.containsKey(key)) {
                this.adapterPluginHashMap.put(key, adapterPlugin);
            }
        }
    }


}
