/*
 * Prepares a page before it opens: its manifest, the data prefetches the manifest declares, and
 * its offline resources. isLoaded only consults the caches and returns true when every required
 * part is present. preload fills the gaps. A cached manifest is parsed at once; otherwise
 * ManifestFetchTask fetches it on a worker thread and ManifestParseTask parses it on the main
 * thread, and both paths then start the prefetch branch and the offline-resource branch side by
 * side. Progress reaches the LoadCallback in steps (0, then 20, then about 40 from each branch),
 * and each branch ends with its own onSuccess call carrying params.
 */
package com.aliyun.sdk.lighter.enhance;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.sdk.lighter.context.BHAGlobal;
import com.aliyun.sdk.lighter.runtime.BHAContainerModel;
import com.aliyun.sdk.lighter.runtime.BHAManifestCacheManager;
import com.aliyun.sdk.lighter.utils.BHACommonUtils;
import com.aliyun.sdk.lighter.utils.BHALogUtils;

import java.util.ArrayList;


public class BHAPreloadManager {
    /**
     * Shared by every callback of a run: it is set by isLoaded or preload, extended by
     * applyUrlParams, and passed to each onSuccess and to the prefetch calls.
     */
    public JSONObject params;
    public Context context;

    public BHAPreloadManager(Context context) {
        this.context = context;
    }

    public boolean isLoaded(String pageName, JSONObject params) {
        this.params = params;
        Uri uri = Uri.parse(pageName);
        // Merges the fragment's query parameters into params before the prefetch cache check, so
        // the check sees the values the prefetch itself would use.
        applyUrlParams(pageName);
        String content = BHAManifestCacheManager.getInstance().getValidCachedContent(uri);
        if (content == null) {
            return false;
        }
        JSONObject manifest = JSON.parseObject(content);
        BHAContainerModel model = null;
        if (manifest != null) {
            try {
                model = JSON.toJavaObject(manifest, BHAContainerModel.class);
                model.filterValidDataPrefeches();
            } catch (Throwable e) {
                BHALogUtils.loge("BHAPreloadManager","Manifest parsing exception. " + e.toString());
            }
        }

        if (model == null) {
            return false;
        }

        // Only a non-empty prefetch list can make the page not ready. The BHADataPrefetch built
        // here has no callback and is used only for its cache check.
        if (
                model.dataPrefetch != null
                && model.dataPrefetch.size() > 0
                && !new BHADataPrefetch(context, uri, model.dataPrefetch, null).checkPrefetchCacheComplete(model.dataPrefetch, this.params)
        ) {
            return false;
        }


        if (BHAGlobal.instance().configHandler() != null) {
            String resourceSwitch = BHAGlobal.instance().configHandler().getConfig(
                    "tgenie_switch", "lighterOfflineResourceEnabled", "true");
            // The resource cache is checked only when the switch reads exactly "true"; without a
            // config handler the resources are not checked at all.
            if (!TextUtils.isEmpty(resourceSwitch)
                    && "true".equals(resourceSwitch)) {
                ArrayList<String> offlineResources = model.offlineResources;
                if (null != offlineResources && offlineResources.size() > 0) {
                    if (!BHAOfflineResourceManager.getInstance().checkOfflineResourceCacheCompleted(offlineResources)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public final void applyUrlParams(String pageName) {
        try {
            Uri uri = Uri.parse(pageName);
            Uri parse = Uri.parse(uri.getFragment());
            for (String name : parse.getQueryParameterNames()) {
                String value = parse.getQueryParameter(name);
                params.put(name, value);
            }
        } catch (Exception e) {
            BHALogUtils.loge("BHAPreloadManager",e.getLocalizedMessage());
        }
    }

    /**
     * 1、加载manifest
     * fail：40000
     * 2、加载数据预请求
     * 3、加载离线资源
     * fail：400001
     */
    public void preload(String pageName, JSONObject params, LoadCallback callback) {
        this.params = params;
        callback.onLoadProgressChange(0);
        Uri uri = Uri.parse(pageName);
        applyUrlParams(pageName);
        String content = BHAManifestCacheManager.getInstance().getValidCachedContent(uri);
        if (content == null) {
            try {
                // The manifest is fetched off the main thread, and the result comes back through
                // ManifestParseTask, which runs the same steps as the cached branch below.
                new Thread(new ManifestFetchTask(this, uri, callback)).start();
            } catch (Throwable e) {
                BHALogUtils.loge("BHAPreloadManager","new manifest parse manifest error!");
            }
        } else {
            BHAContainerModel model = parseManifest(uri, content);
            if (model == null) {
                callback.onFailure(40000, "B40000");
                return;
            }
            callback.onLoadProgressChange(20);

            // 开启预请求
            startPrefetch(uri, model, callback);
            loadOfflineResources(uri, model, callback);
        }

    }

    /**
     * The raw JSON goes into the manifest cache before model conversion, except for IP hosts, so a
     * later getValidCachedContent can hit. Returns null when the content does not convert into a
     * model.
     */
    public final BHAContainerModel parseManifest(Uri uri, String content) {
        JSONObject result = JSON.parseObject(content);
        if (!BHACommonUtils.isIP(uri.getHost())) {
            BHAManifestCacheManager.getInstance().putItem(uri, result, 1);
        }
        BHAContainerModel model = null;
        if (result != null) {
            try {
                model = JSON.toJavaObject(result, BHAContainerModel.class);
                model.filterValidDataPrefeches();
            } catch (Throwable e) {
                BHALogUtils.loge("BHAPreloadManager","Manifest parsing exception. " + e.toString());
            }
        }
        return model;
    }

    public final void startPrefetch(Uri uri, BHAContainerModel model, LoadCallback callback) {
        BHADataPrefetch prefetch = new BHADataPrefetch(context, uri, model.dataPrefetch,
                new PrefetchCallback(this, callback));
        // On a cache hit the prefetch branch reports 30 and 10 at once, the same 40 that
        // PrefetchCallback and ImageLoadCallback add after a network prefetch.
        if (prefetch.checkPrefetchCacheComplete(model.dataPrefetch, params)) {
            BHALogUtils.logi("BHAPreloadManager", "checkPrefetchCacheComplete: hit cache");
            callback.onLoadProgressChange(30);
            callback.onLoadProgressChange(10);
            callback.onSuccess(params);
            return;
        }
        BHALogUtils.logi("BHAPreloadManager", "checkPrefetchCacheComplete: no cache, start fetch data" );
        prefetch.startDataPrefeches(params);
    }

    public final void loadOfflineResources(Uri uri, BHAContainerModel model, LoadCallback callback) {
        if (BHAGlobal.instance().configHandler() != null) {
            String resourceSwitch = BHAGlobal.instance().configHandler().getConfig(
                    "tgenie_switch", "lighterOfflineResourceEnabled", "true");
            // Unlike isLoaded, which checks only on "true", this skips downloading only for an
            // empty or "false" value; a skip still reports the branch's 40.
            if (TextUtils.isEmpty(resourceSwitch)
                    || "false".equals(resourceSwitch)) {
                callback.onLoadProgressChange(40);
                callback.onSuccess(params);
                return;
            }
        }
        ArrayList<String> offlineResources = model.offlineResources;
        int progressStep = 40;
        // The step is 40 / n + 1 with integer division: 3 resources give 13 + 1 = 14 each, 42 in
        // total. An empty list passes the cache check below and reports 40.
        if (offlineResources.size() > 0) {
            progressStep = (40) / offlineResources.size() + 1;
        }

        BHAOfflineResourceManager offlineManager = BHAOfflineResourceManager.getInstance();
        boolean completed = offlineManager.checkOfflineResourceCacheCompleted(offlineResources);
        if (completed) {
            BHALogUtils.logi("BHAPreloadManager", "checkOfflineResourceCacheCompleted: hit cache");
            callback.onLoadProgressChange(40);
            callback.onSuccess(params);
            return;
        }
        BHALogUtils.logi("BHAPreloadManager", "checkOfflineResourceCacheCompleted: no cache, start fetch resource" );

        final BHAOfflineResourceFetcher fetcher = new BHAOfflineResourceFetcher(context);
        for (int i = 0; i < offlineResources.size(); i++) {
            final String resourceUrl = offlineResources.get(i);
            // One thread per resource, all sharing a single fetcher; each finishes with its own
            // onSuccess or onFailure on the main thread.
            new Thread(new OfflineResourceFetchTask(this, fetcher, resourceUrl, offlineManager, callback, progressStep)).start();
        }
    }
}
