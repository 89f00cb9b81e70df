/*
 * Builds the on-disk layout for plugins under the context cache directory. There is a staging
 * tree, tempv2, and a live tree, ocacheV2. Each holds one subfolder per plugin, named by
 * UrlHasher.hash of its url, plus a config.json. Directory getters create their folders on every
 * call, while file getters create only the parent folders. Every path is rooted at cacheDir, so
 * init must run first.
 */
package com.aliyun.iot.aep.component.bundlemanager;

import android.content.Context;

import java.io.File;

public class BundleFiles {


    /**
     * 根目录，取自 context 的 cache 目录
     */
    public static File cacheDir;


    /**
     * Must be called before any other method. Until then cacheDir is null, and File treats a null
     * parent as absent, so paths become relative to the working directory.
     */
    public static void init(Context context) {
        cacheDir = context.getCacheDir();
    }


    public static File tempDir() {
        File root = new File(cacheDir, "tempv2");
        root.mkdirs();
        return root;
    }


    /**
     * @param pluginUrl plugin 链接
     */
    public static File tempPluginDir(String pluginUrl) {
        String name = UrlHasher.hash(pluginUrl);
        File rootDir = new File(tempDir(), name);
        rootDir.mkdirs();
        return rootDir;
    }

    /**
     * Resolves into the live tree as ocacheV2/<hash>/resource. PluginInstaller uses it as the
     * plugin path for new entries.
     */
    public static File tempResourceDir(String pluginUrl) {
        File rootDir = new File(cachePluginDir(pluginUrl), "resource");
        rootDir.mkdirs();
        return rootDir;
    }


    /**
     * tempPackageFile and tempDescribeFile both point into the live folder ocacheV2/<hash>.
     */
    public static File tempPackageFile(String pluginUrl) {
        return new File(cachePluginDir(pluginUrl), "package.json");
    }

    public static File tempDescribeFile(String pluginUrl) {
        return new File(cachePluginDir(pluginUrl), "describe.json");
    }


    public static File ocacheDir() {
        File root = new File(cacheDir, "ocacheV2");
        root.mkdirs();
        return root;
    }


    /**
     * 插件缓存文件夹
     */
    public static File cachePluginDir(String pluginUrl) {
        String name = UrlHasher.hash(pluginUrl);
        File oCacheDir = new File(ocacheDir(), name);
        oCacheDir.mkdirs();
        return oCacheDir;
    }


    /**
     * 插件配置文件路径
     */
    public static File cacheConfigFile() {
        return new File(ocacheDir(), "config.json");
    }

    /**
     * 临时插件配置文件路径
     */
    public static File tempConfigFile() {
        return new File(tempDir(), "config.json");
    }


    /**
     * These cache-prefixed getters resolve into the staging folder tempv2/<hash>, where
     * PluginInstaller unpacks and writes a new bundle.
     */
    public static File cacheBoneZipFile(String pluginUrl) {
        return new File(tempPluginDir(pluginUrl), "bone-rn.zip");
    }

    public static File cacheDescribeFile(String pluginUrl) {
        return new File(tempPluginDir(pluginUrl), "describe.json");
    }

    public static File cachePackageFile(String pluginUrl) {
        return new File(tempPluginDir(pluginUrl), "package.json");
    }

    public static File cacheResourceDir(String pluginUrl) {
        File rootDir = new File(tempPluginDir(pluginUrl), "resource");
        rootDir.mkdirs();
        return rootDir;
    }

}
