package com.aliyun.sdk.lighter.bridge;

import android.content.Context;

import com.aliyun.sdk.lighter.webview.protocol.IBHAWebView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The plugins a page may call by object name: registered once per class, one instance made per
 * page (BHAPluginEntryManager keeps it).
 */
public class BHAPluginManager {
    public static final Map<String, Class<? extends BHAJSApiPlugin>> plugins =
            new ConcurrentHashMap<String, Class<? extends BHAJSApiPlugin>>();

    public static void registerPlugin(String name, Class<? extends BHAJSApiPlugin> clazz) {
        if (name == null || clazz == null) {
            return;
        }
        plugins.put(name, clazz);
    }

    /**
     * A new instance of the plugin registered under the name, initialized with the page; null when
     * none is registered or it can't be made.
     */
    public static BHAJSApiPlugin createPlugin(String name, Context context, IBHAWebView webView) {
        Class<? extends BHAJSApiPlugin> clazz = name == null ? null : plugins.get(name);
        if (clazz == null) {
            return null;
        }
        try {
            BHAJSApiPlugin plugin = clazz.newInstance();
            plugin.initialize(context, webView);
            return plugin;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The object and method ("name", "method") an alias stands for. This program registers no
     * aliases, so every call keeps its own names.
     */
    public static Map getOriginalPlugin(String objectName, String methodName) {
        return null;
    }
}
