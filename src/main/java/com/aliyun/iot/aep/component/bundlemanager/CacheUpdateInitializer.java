/*
 * Signals the components' sync latch that setup is done. It then walks every registered plugin url
 * and calls PluginCacheManager.addPlugin for each one whose ocacheV2 folder fails isValidBundle.
 */
package com.aliyun.iot.aep.component.bundlemanager;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.component.bundlemanager.initializer.InitializeWorker;

import java.io.File;

public class CacheUpdateInitializer implements InitializeWorker {


    @Override
    public void onInitialize() {
        PluginCacheManager cacheManager = PluginCacheManager.getInstance();
        // An exception from signalling is only printed, so the cache scan below still runs.
        // Waiters are released before any refreshes are queued.
        try {
            cacheManager.getComponents().getSyncLatch().setResult(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ALog.d("BundleManager", "bundle manager init done");

        for (String key : cacheManager.getPluginEntries().keySet()) {
            File file = BundleFiles.cachePluginDir(key);
            if (!BundleFileUtils.isValidBundle(file)) {
                ALog.d("BundleManager", "bundle manager update cache from net  pluginUrl:" + key);
                // 如果离线包无效。发起更新缓存
                PluginCacheManager.getInstance().addPlugin(key);
            }
        }
    }
}
