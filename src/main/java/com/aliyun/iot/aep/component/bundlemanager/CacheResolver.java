/*
 * Looks up a plugin url in PluginCacheManager's registry. It returns the plugin path only while
 * the folder holding that path still passes isValidBundle. A miss cleans up disk state and returns
 * 404.
 */
package com.aliyun.iot.aep.component.bundlemanager;

import com.aliyun.iot.aep.component.bundlemanager.bean.PluginEntry;
import com.aliyun.iot.aep.component.bundlemanager.bean.Result;
import com.aliyun.iot.sdk.tools.Monitor;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CacheResolver extends BundleResolver {

    public CacheResolver(BundleComponents manager) {
        super(manager);
    }


    @Override
    public Result resolve(String pluginUrl) {
        Map<String, PluginEntry> pluginEntries = PluginCacheManager.getInstance().getPluginEntries();
        if (pluginEntries.containsKey(pluginUrl)) {
            PluginEntry pluginEntry = pluginEntries.get(pluginUrl);
            // A plugin path points at its resource folder, so the parent is the folder that gets
            // checked. For example, ocacheV2/<hash>/resource is checked as ocacheV2/<hash>.
            File zipFile = new File(pluginEntry.getPluginPath()).getParentFile();
            if (BundleFileUtils.isValidBundle(zipFile)) {
                //缓存命中

                Map<String, String> args = new HashMap<>();
                args.put("message", "find bundle cache success: url = " + pluginEntry.getPluginUrl());
                Monitor.d("BoneBundleCacheFound", args);
                return Result.success(pluginEntry.getPluginPath());
            }
            // For an invalid bundle only the resource path is deleted; the registry entry stays.
            BundleFileUtils.deleteFile(new File(pluginEntry.getPluginPath()));
        } else {
            // cachePluginDir creates the folder before it is deleted, so an unregistered url
            // leaves no folder behind.
            BundleFileUtils.deleteFile(BundleFiles.cachePluginDir(pluginUrl));
            return Result.failure(404, "no plugin");
        }
        return Result.failure(404, "no cache");
    }

}
