/*
 * Installs a downloaded plugin zip by unpacking it into the staging folder tempv2/<hash>/resource.
 * It stores describe.json (downloaded or written from boneConfig) and package.json beside it. It
 * then either promotes the staged folder into ocacheV2 and registers the entry, or keeps the
 * update staged. The second path applies when a valid live bundle already exists: the entry is
 * recorded in the staging config.json for LocalPluginInitializer to move on the next start.
 * Failures before promotion delete the staging folder and return the failing Result.
 */
package com.aliyun.iot.aep.component.bundlemanager;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.component.bundlemanager.bean.PluginEntry;
import com.aliyun.iot.aep.component.bundlemanager.bean.PluginInfo;
import com.aliyun.iot.aep.component.bundlemanager.bean.Result;
import com.aliyun.iot.sdk.tools.Monitor;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PluginInstaller implements BundleInstaller {
    public BundleComponents manager;

    public PluginInstaller(BundleComponents manager) {
        this.manager = manager;
    }

    @Override
    public Result install(String pluginUrl, PluginInfo pluginInfo, File zipFile) {

        JSONObject jsonPackage = pluginInfo.getPackage();

        JSONObject boneConfig = pluginInfo.getBoneConfig();
        //临时目录
        File tempDir = BundleFiles.tempPluginDir(pluginUrl);
        //资源目录
        File tempResourceDir = BundleFiles.cacheResourceDir(pluginUrl);

        // The resource folder is emptied first, so files from an earlier unpack cannot mix with
        // this zip's contents.
        BundleFileUtils.deleteFile(tempResourceDir);
        //描述文件
        File configFile = BundleFiles.cacheDescribeFile(pluginUrl);
        File packageFile = BundleFiles.cachePackageFile(pluginUrl);

        Log.d("BundleManager", "unzip : zipFile = " + zipFile.getAbsolutePath());

        // Unzipping goes through the components' store; any code other than 200 aborts the
        // install.
        Result result = manager.getStore().unzip(zipFile, tempResourceDir);

        if (result.code != 200) {

            BundleFileUtils.deleteFile(tempDir);

            Map<String, String> args = new HashMap<>();
            args.put("message", String.format(Locale.US, "bundle manager - unzip  plugin  failure、zip url = %s 、error = %s ", jsonPackage.getString("zipUrl"), result.message));
            Monitor.d("BoneBundleUnzipPluginFailure", args);
            return result;
        }

        Map<String, String> args = new HashMap<>();
        args.put("message", String.format(Locale.US, "bundle manager - unzip  plugin  success、zip url = %s", jsonPackage.getString("zipUrl")));
        Monitor.d("BoneBundleUnzipPluginSuccess", args);

        Log.d("BundleManager", "save bone config");


        // A non-empty url means describe.json is fetched with the blocking downloadFile, so
        // install should run off the main thread. Without a url, the boneConfig JSON itself is
        // saved.
        if (!TextUtils.isEmpty(boneConfig.getString("url"))) {
            Result downloadResult = BundleDownloader.getInstance().downloadFile(boneConfig.getString("url"), configFile);
            if (downloadResult.code != 200) {
                BundleFileUtils.deleteFile(tempDir);
                Log.e("BundleManager", "save bone config： error " + downloadResult.message);
                return downloadResult;
            }
        } else {

            // 另外存一份下来
            Result saveResult = BundleFileUtils.writeText(configFile, boneConfig.toJSONString());
            new HashMap<>();
            // Only code 350 from writeText aborts the install; any other code continues to the
            // success log.
            if (saveResult.code == 350) {
                BundleFileUtils.deleteFile(tempDir);
                Log.e("BundleManager", "save bone config： error " + saveResult.message);
                args.put("message", String.format(Locale.US, "bundle manager - save manifest error、boneConfig url = %s, message = %s", boneConfig.getString("url"), saveResult.message));
                Monitor.d("BoneBundleWriteManifestError", args);
                return saveResult;
            } else {
                args.put("message", String.format(Locale.US, "bundle manager - save manifest success、boneConfig url = %s", boneConfig.getString("url")));
                Monitor.d("BoneBundleWriteManifestSuccess", args);
            }

        }
        if (jsonPackage != null) {
            BundleFileUtils.writeText(packageFile, JSON.toJSONString(jsonPackage));

        }

        // The entry takes the package's urlPrefix, which ResourceResolver later matches resource
        // urls against.
        PluginEntry entry = buildPluginEntry(pluginUrl);
        entry.setUrlPrefix(jsonPackage.getString("urlPrefix"));

        File cacheDir = BundleFiles.cachePluginDir(pluginUrl);

        // With no valid live bundle, the staged folder is copied in and staging is removed. The
        // metadata is then saved to ocacheV2/config.json, and the entry is registered so resolvers
        // see it at once.
        if (!BundleFileUtils.isValidBundle(cacheDir)) {
            Log.d("BundleManager", "copy temp file to workSpace");
            // 资源文件拷贝到cache目录
            BundleFileUtils.copyRecursively(tempDir, cacheDir);
            BundleFileUtils.deleteFile(tempDir);
            entry.saveMetaData(BundleFiles.cacheConfigFile());
            PluginCacheManager.getInstance().getPluginEntries().put(pluginUrl, entry);

        } else {
            // A live bundle is in use, so the update stays in tempv2 and only the staging
            // config.json records it. LocalPluginInitializer merges and promotes it on the next
            // start.
            entry.saveMetaData(BundleFiles.tempConfigFile());
        }

        // The live folder path is returned in both branches, even while the new files are still
        // staged.
        return Result.success(cacheDir.getAbsolutePath());

    }

    /**
     * An already registered url yields a clone, so setting urlPrefix does not alter the registered
     * object. A new url gets a fresh entry whose path is ocacheV2/<hash>/resource.
     */
    private PluginEntry buildPluginEntry(String pluginUrl) {
        Map<String, PluginEntry> pluginEntries = PluginCacheManager.getInstance().getPluginEntries();
        if (pluginEntries.containsKey(pluginUrl)) {
            return pluginEntries.get(pluginUrl).clone();
        } else {
            PluginEntry pluginEntry = new PluginEntry();
            pluginEntry.setPluginUrl(pluginUrl);
            pluginEntry.setPluginPath(BundleFiles.tempResourceDir(pluginUrl).getAbsolutePath());
            return pluginEntry;
        }
    }

}
