/*
 * Describes one installed plugin as a JSON record. These records are kept as a list in a config
 * file. Entries are identified by pluginUrl alone. saveMetaData inserts or replaces this entry in
 * a given list file. removePlugin drops it from the cache config and deletes its cached plugin
 * directory. Both lock PluginEntry.class, so their read-modify-write sequences on the file never
 * interleave within the process.
 */
package com.aliyun.iot.aep.component.bundlemanager.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.component.bundlemanager.BundleFileUtils;
import com.aliyun.iot.aep.component.bundlemanager.BundleFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PluginEntry implements Cloneable {

    /**
     * The identity key, used by equals and to locate the plugin's cache directory.
     */
    public String pluginUrl;

    public String pluginPath;

    public String urlPrefix;


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PluginEntry)) return false;

        PluginEntry that = (PluginEntry) o;

        // Only pluginUrl is compared. A record loaded from disk therefore matches this instance
        // even if its path or prefix differs, which lets remove(this) find it.
        return pluginUrl.equals(that.pluginUrl);
    }

    @JSONField(name = "pluginPath")
    public String getPluginPath() {
        return pluginPath;
    }

    @JSONField(name = "pluginUrl")
    public String getPluginUrl() {
        return pluginUrl;
    }

    @JSONField(name = "urlPrefix")
    public String getUrlPrefix() {
        return urlPrefix;
    }

    /**
     * 从插件描述文件中移除自己
     */
    public synchronized void removePlugin() {

        synchronized (PluginEntry.class) {

            try {
                Result<List<PluginEntry>> currentPluginResult = BundleFileUtils.readFileAsList(BundleFiles.cacheConfigFile(), PluginEntry.class);
                List<PluginEntry> currentPluginEntries = new ArrayList<PluginEntry>();

                // A missing, unreadable or empty config is treated as an empty list, so the write
                // below produces "[]".
                if (currentPluginResult.code == 200 && currentPluginResult.result != null) {
                    currentPluginEntries.addAll(currentPluginResult.result);
                }
                // 1. read from disk
                // 2. write to disk
                currentPluginEntries.remove(this);
                //保存到缓存文件中
                Result result = BundleFileUtils.saveToCache(JSON.toJSONString(currentPluginEntries));
                // A config that could not be written is deleted, so later reads fail and start
                // from an empty list.
                if (result.code != 200) {
                    BundleFileUtils.deleteFile(BundleFiles.cacheConfigFile());
                }
                //删除对应的Plugin
                BundleFileUtils.deleteFile(BundleFiles.cachePluginDir(pluginUrl));
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception discards the whole config file rather than leaving it in an
                // unknown state.
                BundleFileUtils.deleteFile(BundleFiles.cacheConfigFile());
            }
        }
    }

    /**
     * 保存插件描述文件
     */
    public void saveMetaData(File bundleConfig) {
        synchronized (PluginEntry.class) {
            try {
                Result<List<PluginEntry>> currentPluginResult = BundleFileUtils.readFileAsList(bundleConfig, PluginEntry.class);
                ALog.d("BundleManager", "updatePlugin  " + currentPluginResult.toString());
                List<PluginEntry> currentPluginEntries = new ArrayList<PluginEntry>();

                if (currentPluginResult.code == 200 && currentPluginResult.result != null) {
                    currentPluginEntries.addAll(currentPluginResult.result);
                }
                // 1. read from disk
                // 2. write to disk
                currentPluginEntries.remove(this);
                // Removing and then adding replaces any stored record with the same pluginUrl and
                // moves it to the end. For example, [A, B] saved with B' becomes [A, B'].
                currentPluginEntries.add(this);
                //保存到缓存文件中
                Result result = BundleFileUtils.writeText(bundleConfig, JSON.toJSONString(currentPluginEntries));
                if (result.code != 200) {
                    BundleFileUtils.deleteFile(bundleConfig);
                }
            } catch (Exception e) {
                e.printStackTrace();
                BundleFileUtils.deleteFile(bundleConfig);
            }
        }
    }

    @JSONField(name = "pluginPath")
    public void setPluginPath(String pluginPath) {
        this.pluginPath = pluginPath;
    }

    @JSONField(name = "pluginUrl")
    public void setPluginUrl(String pluginUrl) {
        this.pluginUrl = pluginUrl;
    }

    @JSONField(name = "urlPrefix")
    public void setUrlPrefix(String urlPrefix) {
        this.urlPrefix = urlPrefix;
    }

    @Override
    public PluginEntry clone() {
        PluginEntry newEntry = new PluginEntry();
        newEntry.setPluginUrl(this.pluginUrl);
        newEntry.setPluginPath(this.pluginPath);
        newEntry.setUrlPrefix(this.urlPrefix);
        return newEntry;
    }
}
