package com.aliyun.iot.aep.component.bundlemanager;

import com.aliyun.iot.aep.component.bundlemanager.bean.PluginInfo;
import com.aliyun.iot.aep.component.bundlemanager.bean.Result;

import java.io.File;

/**
 * Installs a plugin's downloaded bundle into the plugin cache.
 */
public interface BundleInstaller {
    Result install(String pluginUrl, PluginInfo pluginInfo, File zipFile);
}
