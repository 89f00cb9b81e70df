package com.aliyun.iot.aep.component.scan;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the scan plugins by name and hands a scanned text to them. A page may name the plugins it
 * wants (in order); without names every registered plugin is asked, in the order of registration,
 * until one takes the text.
 */
public class ScanManager {
    private static final String TAG = "ScanManager";
    private static final ScanManager sInstance = new ScanManager();

    private final Map<String, IScanPlugin> mPlugins = new LinkedHashMap<>();

    public static ScanManager getInstance() {
        return sInstance;
    }

    public synchronized void registerPlugin(String pluginName, IScanPlugin plugin) {
        if (TextUtils.isEmpty(pluginName) || plugin == null) {
            return;
        }
        mPlugins.put(pluginName, plugin);
    }

    public synchronized void unregisterPlugin(String pluginName) {
        mPlugins.remove(pluginName);
    }

    /**
     * @return true when a plugin took the text
     */
    public boolean executePlugin(Context context, String decodeResult, List<ScanPluginBean> pluginBeans) {
        if (TextUtils.isEmpty(decodeResult)) {
            return false;
        }
        List<IScanPlugin> plugins = new ArrayList<>();
        synchronized (this) {
            if (pluginBeans == null || pluginBeans.isEmpty()) {
                plugins.addAll(mPlugins.values());
            } else {
                for (ScanPluginBean bean : pluginBeans) {
                    IScanPlugin plugin = bean == null ? null : mPlugins.get(bean.getPluginName());
                    if (plugin != null) {
                        plugins.add(plugin);
                    }
                }
            }
        }
        for (IScanPlugin plugin : plugins) {
            try {
                if (plugin.executePlugin(context, decodeResult)) {
                    return true;
                }
            } catch (Exception e) {
                Log.w(TAG, "plugin failed on " + decodeResult, e);
            }
        }
        return false;
    }
}
