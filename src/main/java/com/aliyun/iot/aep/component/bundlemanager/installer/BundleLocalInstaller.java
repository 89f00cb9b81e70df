/*
 * Installs a plugin from a local directory holding manifest.json and the bone-aep-rn.zip archive,
 * and removes installed plugins. Both paths first normalize the plugin URL with UrlUtils, so the
 * cache directory and the shared entry map are looked up by the same key. Installation refuses a
 * URL whose cache directory already holds a valid bundle. It then parses the manifest into a
 * PluginInfo and passes that info and the archive file to the loader from the BundleComponents
 * factory. Removal prefers the cached entry's own removal and otherwise deletes the cache
 * directory.
 */
package com.aliyun.iot.aep.component.bundlemanager.installer;

import android.text.TextUtils;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.component.bundlemanager.BundleComponents;
import com.aliyun.iot.aep.component.bundlemanager.PluginCacheManager;
import com.aliyun.iot.aep.component.bundlemanager.bean.PluginEntry;
import com.aliyun.iot.aep.component.bundlemanager.bean.PluginInfo;
import com.aliyun.iot.aep.component.bundlemanager.bean.Result;
import com.aliyun.iot.aep.component.bundlemanager.BundleFiles;
import com.aliyun.iot.aep.component.bundlemanager.BundleFileUtils;
import com.aliyun.iot.aep.component.bundlemanager.UrlUtils;

import java.io.File;

public class BundleLocalInstaller {

    public static final String FILE_MANIFEST = "manifest.json";
    public static final String FILE_PLUGIN = "bone-aep-rn.zip";

    public BundleComponents factory;

    public BundleLocalInstaller(BundleComponents factory) {
        this.factory = factory;
    }

    public Result installLocalPlugin(String pluginUrl, File pluginDir) {
        pluginUrl = UrlUtils.normalizeUrl(pluginUrl);
        ALog.d("BoneKit", "bundle manager installLocalPlugin pluginUrl:" + pluginUrl + "  pluginDir:" + pluginDir.getAbsolutePath());
        // An existing install is detected only by checking the cache directory for the normalized
        // URL, and that case returns failure code 404 before the manifest is read.
        if (BundleFileUtils.isValidBundle(BundleFiles.cachePluginDir(pluginUrl))) {
            return Result.failure(404, "has been installed");
        }
        File manifestFile = new File(pluginDir, FILE_MANIFEST);
        if (!manifestFile.exists()) {
            return Result.failure(404, "manifest.json not exits");
        }
        Result rest = BundleFileUtils.readFileAsObject(manifestFile, PluginInfo.class);
        // A non-200 code and a null parsed object are both treated as an unreadable manifest.
        if (rest.code != 200 || rest.result == null) {
            return Result.failure(404, "manifest.json is illegality");
        }
        // The loader's Result is returned unchanged, so success and further failure codes come
        // from the loader.
        return factory.getLoader().install(pluginUrl, (PluginInfo) rest.result, new File(pluginDir, FILE_PLUGIN));
    }

    public void removeLocalPlugin(String pluginUrl) {
        // A null or empty URL is ignored without any error.
        if (!TextUtils.isEmpty(pluginUrl)) {
            pluginUrl = UrlUtils.normalizeUrl(pluginUrl);

            // The entry is taken out of the shared map before its files are removed; when no entry
            // was loaded for this URL, the cache directory is deleted directly instead.
            PluginEntry removePluginEntry = PluginCacheManager.getInstance().getPluginEntries().remove(pluginUrl);
            if (removePluginEntry != null) {
                removePluginEntry.removePlugin();
            } else {
                BundleFileUtils.deleteFile(BundleFiles.cachePluginDir(pluginUrl));
            }
        }
    }
}
