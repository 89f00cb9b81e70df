package com.aliyun.alink.alirn.cache;

import android.content.Context;

/**
 * Where the React Native container finds plugins: the plugin's spec (its description JSON) and the
 * local files of the URLs it names.
 */
public interface Cache {
    void addPluginAsync(Context context, String pluginUrl, CacheCallback callback);

    String getPluginSpec(Context context, String pluginUrl);

    void getPluginSpecAsync(Context context, String pluginUrl, CacheCallback callback);

    String getCacheFile(Context context, String url);
}
