/*
 * Rebuilds the plugin registry from disk at startup. It reads the live and staged config.json
 * lists, merges them so staged entries take precedence, and writes the merge back. It then
 * promotes any valid staged bundle folders into the live tree and deletes the whole staging tree.
 * Finally it replaces PluginCacheManager's entries with the merged list. Loading must finish
 * before migrateCachedFiles deletes tempv2 and its config.json. An exception is logged and leaves
 * the later steps undone.
 */
package com.aliyun.iot.aep.component.bundlemanager;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.component.bundlemanager.bean.PluginEntry;
import com.aliyun.iot.aep.component.bundlemanager.bean.Result;
import com.aliyun.iot.aep.component.bundlemanager.initializer.InitializeWorker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalPluginInitializer implements InitializeWorker {

    @Override
    public void onInitialize() {
        try {
            ALog.d("BundleManager", "bundle manager init local plugin start");
            List<PluginEntry> entries = loadPluginEntries();
            migrateCachedFiles(entries);
            restoreToRegistry(entries);
            ALog.d("BundleManager", "bundle manager init local  plugin end");
        } catch (Exception e) {
            e.printStackTrace();
            ALog.e("BundleManager", "bundle manager init local  plugin error" + e.getMessage());
        }

    }

    /**
     * Entries are keyed by plugin url, so when two share a url the later one in the list wins. The
     * registry is cleared first, which drops urls that are not in the list.
     */
    public static void restoreToRegistry(List<PluginEntry> entries) {
        Map<String, PluginEntry> pluginEntryMap = new HashMap<>();
        for (PluginEntry entry : entries) {
            pluginEntryMap.put(entry.getPluginUrl(), entry);
            ALog.d("BundleManager", "bundle manager init plugin " + entry.getPluginUrl());
        }
        PluginCacheManager cacheManager = PluginCacheManager.getInstance();
        cacheManager.getPluginEntries().clear();
        cacheManager.getPluginEntries().putAll(pluginEntryMap);
    }

    /**
     * 保证插件的缓存区域是一个完整有效的路径
     */
    public static void migrateCachedFiles(List<PluginEntry> entries) {

        for (PluginEntry entry : entries) {
            // Both getters create their folders, so the live folder exists even when nothing is
            // copied.
            File tempDir = BundleFiles.tempPluginDir(entry.getPluginUrl());
            File cacheDir = BundleFiles.cachePluginDir(entry.getPluginUrl());
            // Only a staged folder that passes isValidBundle is copied over the live one. Invalid
            // staging is discarded with the rest of tempv2.
            if (BundleFileUtils.isValidBundle(tempDir)) {
                BundleFileUtils.copyRecursively(tempDir, cacheDir);
            }
        }
        BundleFileUtils.deleteFile(BundleFiles.tempDir());
    }

    /**
     * 获取本地插件数据集合
     */
    public static List<PluginEntry> loadPluginEntries() {
        List<PluginEntry> entries = new ArrayList<>();
        {
            Result cacheEntries = BundleFileUtils.readFileAsList(BundleFiles.cacheConfigFile(), PluginEntry.class);
            if (cacheEntries.code == 200 && cacheEntries.result != null) {
                entries.addAll((List<PluginEntry>) cacheEntries.result);
            }
        }
        {
            Result tempEntries = BundleFileUtils.readFileAsList(BundleFiles.tempConfigFile(), PluginEntry.class);
            if (tempEntries.code == 200 && tempEntries.result != null) {

                List<PluginEntry> tempList = (List<PluginEntry>) tempEntries.result;

                for (PluginEntry entry : tempList) {
                    // remove relies on PluginEntry.equals. A staged entry equal to a live one
                    // replaces it and moves to the end of the list; when they are unequal, both
                    // remain.
                    entries.remove(entry);
                    entries.add(entry);
                }

            }
        }
        // If the merged list cannot be written, the live config.json is deleted rather than left
        // out of step with the merge.
        Result result = BundleFileUtils.saveToCache(JSON.toJSONString(entries));
        if (result.code != 200) {
            BundleFileUtils.deleteFile(BundleFiles.cacheConfigFile());
        }

        return entries;

    }
}
