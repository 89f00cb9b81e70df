/*
 * Tracks and triggers the one-time installation of plugins bundled with the app. A shared instance
 * holds a persisted done state in PresetStateStore and an in-process installing flag.
 * installPackage hands an asset-zip worker or a directory worker to the bundle manager's
 * CacheInitService, and that worker calls back into isPresetDone and markPresetDone. reset clears
 * the stored state.
 */
package com.aliyun.alink.page.rn.preset;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.iot.aep.component.bundlemanager.BundleManager;
import com.aliyun.iot.aep.component.bundlemanager.CacheInitService;
import com.aliyun.iot.aep.component.bundlemanager.installer.BundleLocalInstaller;
import com.aliyun.iot.aep.page.rn.AssetPresetPluginWorker;
import com.aliyun.iot.aep.page.rn.FilePresetPluginWorker;
import com.aliyun.iot.aep.page.rn.PresetStateStore;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 预置插件的资源管理
 * 解压zip包
 * 根据解压出来的路由表 缓存资源
 */
public class BonePluginPresettingManager {

    public Context context;
    /**
     * Created lazily by getInstance with double-checked locking; once it is set, the context
     * passed to later getInstance calls is ignored.
     */
    public static BonePluginPresettingManager instance;

    public CacheInitService cacheInitService;
    /**
     * Guards both installPackage overloads: compareAndSet lets only a call that flips it from
     * false to true queue a worker, so repeated or concurrent calls add no duplicate workers while
     * it stays true.
     */
    public AtomicBoolean installing = new AtomicBoolean(false);
    public PresetStateStore presetStore;
    public static String zipFileName = "BonePlugins.zip";

    public BonePluginPresettingManager(Context context) {
        this.context = context;
        presetStore = PresetStateStore.getInstance(context);
        cacheInitService = BundleManager.getInstance().getService(CacheInitService.class);
    }

    public static BonePluginPresettingManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BonePluginPresettingManager.class) {
                if (instance == null) {
                    instance = new BonePluginPresettingManager(context);
                }
            }
        }
        return instance;
    }

    public boolean isPresetDone() {
        String state = presetStore.getState();
        // Counts as done only if the stored value equals "true", ignoring case; null, empty or any
        // other text means presetting must still run.
        return !TextUtils.isEmpty(state) && state.equalsIgnoreCase("true");
    }

    public void markPresetDone() {
        presetStore.setState("true");
    }

    /**
     * 添加初始化 installer worker，针对每个插件进行cache的添加和更新。
     *
     * @param zipName 预置插件包名称
     */
    public void installPackage(String zipName) {
        // The service check comes first, so when CacheInitService isn't registered nothing is
        // queued and installing stays false.
        if (cacheInitService != null && installing.compareAndSet(false, true)) {
            cacheInitService.addInitializeWorker(new AssetPresetPluginWorker(context, this, zipName));
        }
    }

    /**
     * 添加初始化 installer worker，针对插件进行缓存的添加和更新。
     *
     * @param pluginDir 插件文件夹路径
     */
    public void installPackage(File pluginDir) {
        if (cacheInitService != null && installing.compareAndSet(false, true)) {
            cacheInitService.addInitializeWorker(new FilePresetPluginWorker(context, this, pluginDir));
        }
    }

    /**
     * 添加初始化 installer worker，针对每个插件进行cache的添加和更新。
     */
    public void installPackage() {
        // Default entry point, which uses the zip name held in zipFileName.
        installPackage(zipFileName);
    }

    /**
     * 删除预置插件缓存
     */
    public void removePresetPlugin(String pluginName){
        BundleLocalInstaller localInstaller = BundleManager.getInstance().getService(BundleLocalInstaller.class);
        if (localInstaller != null){
            // Removal is skipped silently when no BundleLocalInstaller service is registered.
            localInstaller.removeLocalPlugin(pluginName);
        }
    }

    public void reset(){
        presetStore.clear();
    }


}
