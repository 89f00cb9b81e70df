package com.aliyun.iot.utils;

import com.aliyun.iot.aep.component.bundlemanager.BundleManager;
import com.aliyun.iot.aep.component.bundlemanager.OnResultListener;
import com.aliyun.iot.aep.component.bundlemanager.bean.Result;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.ilop.ILog;

/**
 * Fetches a product's device panel (the plugin at link://router/<productKey>) into the plugin cache
 * ahead of time, so that the panel opens at once after the device is added.
 */
public class LoadRNCacheUtils {
    public static final String TAG = "LoadRNCacheUtils";

    public static void loadRNCache(final String productKey) {
        if (productKey == null || productKey.isEmpty()) {
            return;
        }
        // the cache may take a moment to be ready: not on the caller's thread
        ThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                BundleManager.getInstance().addPluginAsync("link://router/" + productKey, new OnResultListener<String>() {
                    @Override
                    public void onResult(Result<String> result) {
                        ILog.d(TAG, "panel of " + productKey + " cached: " + result.code);
                    }
                });
            }
        });
    }
}
