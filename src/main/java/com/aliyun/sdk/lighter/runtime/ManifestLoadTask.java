/*
 * Loads and parses one manifest on a pool thread for its owner BHAManifest. A valid cached copy is
 * used first when present, and otherwise the manifest is fetched. The text is parsed into JSON,
 * then into BHAContainerModel, and data prefetch entries are narrowed to those for the current API
 * gateway. The result, null on any failure, is posted to the owner's handler as a ParseEndTask.
 */
package com.aliyun.sdk.lighter.runtime;

import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.sdk.lighter.utils.BHACommonUtils;

public class ManifestLoadTask implements Runnable {

    public final BHAManifest owner;
    public final Uri uri;

    public ManifestLoadTask(BHAManifest owner, Uri uri) {
        this.owner = owner;
        this.uri = uri;
    }

    @Override
    public void run() {
        owner.manifestStartLoad = SystemClock.uptimeMillis();
        String json = BHAManifestCacheManager.getInstance().getValidCachedContent(uri);
        boolean fromCache = json != null;
        // A cache hit is used at once while CacheFetchTask refreshes the entry on its own thread
        // for the next load.
        if (json != null) {
            // Use the cached copy now and refresh the cache in the background.
            new Thread(new CacheFetchTask(this)).start();
        }else {
            json = BHAManifestManager.fetchManifest(uri);
        }
        JSONObject jsonobject = null;
        try {
            jsonobject = JSON.parseObject(json);
        } catch (Throwable t) {
            Log.e(BHAManifest.TAG, "new manifest parse manifest error!");
            owner.errorCode = 2;
            owner.errorMSG = "manifest parse error";
        }

        BHAContainerModel model = null;
        if (jsonobject != null) {
            // Loading and parsing are timed from the same instant, so the two intervals meet
            // without a gap.
            owner.manifestFinishedLoad = owner.manifestParseStart = SystemClock.uptimeMillis();
            try {
                model = JSON.toJavaObject(jsonobject, BHAContainerModel.class);
                //过滤出符合要求的data_prefeth
                model.filterValidDataPrefeches();

                owner.manifestParseEnd = SystemClock.uptimeMillis();
                if (model != null) {
                    owner.isOfflineResource = model.offlineResources != null &&
                            model.offlineResources.size() > 0;
                }
            } catch (Throwable t) {
                Log.e(BHAManifest.TAG, "Manifest parsing exception. " + t.toString());
                owner.errorCode = 5;
                owner.errorMSG = "Manifest parsing exception. ";
            }
        }
        // Posted in every case, so the owner always gets a callback, with a null model when
        // loading or parsing failed.
        owner.handler.post(new ParseEndTask(this, model));
        // Only freshly fetched manifests are written here, since a cache hit is rewritten by
        // CacheFetchTask instead; manifests from IP hosts are never cached.
        if (model != null && !fromCache) {
            if (!BHACommonUtils.isIP(uri.getHost())) {
                BHAManifestCacheManager.getInstance()
                        .putItem(uri, jsonobject, 1);
            }
        }

    }
}
