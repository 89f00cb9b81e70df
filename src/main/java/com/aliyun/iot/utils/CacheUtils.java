/*
 * Deletes the named plugin cache folders under both the app's cache and files directories, depth
 * first. Nothing happens while the application instance is null.
 */
package com.aliyun.iot.utils;

import com.aliyun.iot.aep.sdk.framework.AApplication;

import java.io.File;

/**
 * The caches of the plugin pages (bundles under the app's cache and files folders).
 */
public class CacheUtils {

    public static final String[] BONE_CACHE_DIRS = {"bone", "bundles", "plugins"};

    public static void clearBoneCache() {
        AApplication application = AApplication.getInstance();
        if (application == null) {
            return;
        }
        for (String name : BONE_CACHE_DIRS) {
            delete(new File(application.getCacheDir(), name));
            delete(new File(application.getFilesDir(), name));
        }
    }

    /**
     * Children go first because File.delete fails on a non-empty directory. listFiles gives null
     * for a plain file or a missing path, which ends the recursion. A failed delete is ignored.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        if (file.exists()) {
            file.delete();
        }
    }
}
