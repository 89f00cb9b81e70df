/*
 * Adapts the plugin cache manager's Result answers to the Cache interface. It passes through the
 * string of a result whose code is 200 and null otherwise, both for the synchronous lookups and
 * for the callbacks of the asynchronous ones.
 */
package com.aliyun.alink.sdk.alirn;

import android.content.Context;

import com.aliyun.alink.alirn.cache.Cache;
import com.aliyun.alink.alirn.cache.CacheCallback;
import com.aliyun.iot.aep.component.bundlemanager.OnResultListener;
import com.aliyun.iot.aep.component.bundlemanager.PluginCacheManager;
import com.aliyun.iot.aep.component.bundlemanager.bean.Result;

/**
 * Used while the host sets no cache: the program's plugin cache manager keeps the plugins, their
 * descriptions and resource files. A failed step answers null.
 */
public class DefaultCache implements Cache {

    @Override
    public void addPluginAsync(Context context, String pluginUrl, final CacheCallback callback) {
        // The callback receives the cached value, or null when the step failed.
        PluginCacheManager.getInstance().addPluginAsync(pluginUrl, new OnResultListener<String>() {
            @Override
            public void onResult(Result<String> result) {
                callback.onFileReady(valueOf(result));
            }
        });
    }

    @Override
    public String getPluginSpec(Context context, String pluginUrl) {
        return valueOf(PluginCacheManager.getInstance().getPluginDescription(pluginUrl));
    }

    @Override
    public void getPluginSpecAsync(Context context, String pluginUrl, final CacheCallback callback) {
        PluginCacheManager.getInstance().getPluginDescriptionAsync(pluginUrl, new OnResultListener<String>() {
            @Override
            public void onResult(Result<String> result) {
                callback.onFileReady(valueOf(result));
            }
        });
    }

    @Override
    public String getCacheFile(Context context, String url) {
        return valueOf(PluginCacheManager.getInstance().getResource(url));
    }

    private static String valueOf(Result<String> result) {
        // A null result, or any code other than 200 such as 404, yields null even when the result
        // carries a string.
        return result != null && result.code == 200 ? result.result : null;
    }
}
