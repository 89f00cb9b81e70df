/*
 * Refreshes a cached manifest in the background after ManifestLoadTask has served the cached copy.
 * It fetches the manifest again and stores it only if the text parses and converts into
 * BHAContainerModel and the host is not an IP address.
 */
package com.aliyun.sdk.lighter.runtime;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.sdk.lighter.utils.BHACommonUtils;

public class CacheFetchTask implements Runnable {

    public final ManifestLoadTask loadTask;

    public CacheFetchTask(ManifestLoadTask loadTask) {
        this.loadTask = loadTask;
    }

    @Override
    public void run() {
        String json = BHAManifestManager.getInstance().fetchManifest(loadTask.uri);
        JSONObject jsonobject;
        try {
            jsonobject = JSON.parseObject(json);
            // Only JSON that converts into a model replaces the cached copy, as in ManifestLoadTask.
            JSON.toJavaObject(jsonobject, BHAContainerModel.class);
        } catch (Exception e) {
            // On failure the existing cache entry is left as it was, and nothing is reported to
            // the BHAManifest.
            return;
        }
        if (!BHACommonUtils.isIP(loadTask.uri.getHost())) {
            BHAManifestCacheManager.getInstance().putItem(loadTask.uri, jsonobject, 1);
        }
    }
}
