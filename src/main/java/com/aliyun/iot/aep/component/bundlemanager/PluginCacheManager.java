/*
 * Caches plugin bundles in local storage and answers queries for a plugin's directory, its
 * description and its resources, falling back to network fetches. Each query first waits up to two
 * seconds for the components' sync latch, normalizes the URL, asks the matching resolver from
 * BundleComponents, reports the lookup to Monitor, and may then start a fetch. Fetches register
 * listeners in callbackRegistry under the URL and notify every listener for that URL when the
 * download, validation or install finishes, so parallel requests share one outcome. init queues
 * and starts the cache initializers only on its first call.
 */
package com.aliyun.iot.aep.component.bundlemanager;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.component.bundlemanager.bean.PluginEntry;
import com.aliyun.iot.aep.component.bundlemanager.bean.PluginInfo;
import com.aliyun.iot.aep.component.bundlemanager.bean.Result;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.sdk.tools.Monitor;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PluginCacheManager {

    public BundleComponents components;
    /**
     * Plugin entries are keyed by normalized URL; removePlugin deletes from this map and
     * fetchResource scans it for a matching URL prefix.
     */
    public Map<String, PluginEntry> pluginEntries;
    public ResultListenerRegistry callbackRegistry;
    /**
     * Guards the worker setup in init so the initializers are queued and started only on the first
     * call; BundleFiles.init still runs on every call.
     */
    public boolean initialized;

    /**
     * Holder idiom: the singleton is created when this class is first loaded.
     */
    public static class CacheManagerHolder {
        public static final PluginCacheManager INSTANCE = new PluginCacheManager();

        public static PluginCacheManager getCacheManager() {
            return INSTANCE;
        }
    }

    private PluginCacheManager() {
        components = new BundleComponents();
        pluginEntries = new ConcurrentHashMap<String, PluginEntry>(16);
        callbackRegistry = new ResultListenerRegistry();
    }

    public static PluginCacheManager getInstance() {
        return CacheManagerHolder.getCacheManager();
    }

    public void init(Context cx) {
        BundleFiles.init(cx);
        if (!initialized) {
            CacheInitService initService = components.getCacheInitService();
            // LocalPluginInitializer is inserted at the front and CacheUpdateInitializer at the
            // end, so any workers already queued run between them.
            initService.addInitializeWorkerFirst(new LocalPluginInitializer());
            initService.addInitializeWorkerLast(new CacheUpdateInitializer());
            components.getCacheInitService().runInitializeWorkers();
            initialized = true;
        }
    }

    public BundleComponents getComponents() {
        return components;
    }

    public Map<String, PluginEntry> getPluginEntries() {
        return pluginEntries;
    }

    /**
     * Drops the in-memory entries and deletes the temp and ocache directories; listeners in
     * callbackRegistry and queued workers are left as they are.
     */
    public void clearAll() {
        ALog.d("BundleManager", "clear all plugin cache");
        pluginEntries.clear();
        BundleFileUtils.deleteFile(BundleFiles.tempDir());
        BundleFileUtils.deleteFile(BundleFiles.ocacheDir());
    }

    public Result<String> addPlugin(String url) {
        // Returns 310 "timeout" when the sync latch is not released within two seconds.
        if (!awaitReady()) {
            return Result.failure(310, "timeout");
        }
        url = UrlUtils.normalizeUrl(url);
        Result<String> result = components.getComponent(CacheResolver.class).resolve(url);
        Map<String, String> params = new HashMap<>();
        params.put("message", String.format(Locale.US, "bundle manager - query plugin in local cache 、url = %s 、path = %s", url, result.result));
        Monitor.d("BoneBundleCache", params);
        // After the latch, every call also starts fetchPlugin with no listener, even on a cache
        // hit, so the local bundle is checked against the server package info in the background.
        fetchPlugin(url, null);
        return result;
    }

    public void addPluginAsync(String url, OnResultListener listener) {
        OnResultListener<String> proxy = new MainThreadResultListener<>(listener);
        if (!awaitReady()) {
            proxy.onResult(Result.<String>failure(310, "timeout"));
            return;
        }
        url = UrlUtils.normalizeUrl(url);
        Result<String> result = components.getComponent(CacheResolver.class).resolve(url);
        Map<String, String> params = new HashMap<>();
        params.put("message", String.format(Locale.US, "bundle manager - query plugin in local cache 、url = %s 、path = %s", url, result.result));
        Monitor.d("BoneBundleCache", params);
        // On a cache hit the caller gets the local path now and the fetch only refreshes the
        // bundle; on a miss the caller waits for the fetch result.
        if (result.code == 200) {
            fetchPlugin(url, null);
            proxy.onResult(result);
        } else {
            fetchPlugin(url, proxy);
        }
    }

    public void removePlugin(String url) {
        url = UrlUtils.normalizeUrl(url);
        ALog.d("BundleManager", "removePlugin " + url);
        PluginEntry entry = pluginEntries.remove(url);
        // Download cancellation and entry cleanup happen only when an entry was registered for the
        // URL; no latch wait is done here.
        if (entry != null) {
            entry.removePlugin();
            BundleDownloader.getInstance().cancel(url);
        }
    }

    public Result<String> getResource(String entryUrl) {
        if (!awaitReady()) {
            return Result.failure(310, "timeout");
        }
        entryUrl = UrlUtils.normalizeUrl(entryUrl);
        Result<String> result = components.getComponent(ResourceResolver.class).resolve(entryUrl);
        Map<String, String> params = new HashMap<>();
        params.put("message", String.format(Locale.US, "bundle manager - query plugin resource in local cache %s 、 entryurl = %s 、path =  %s ",
                result.code == 404 ? "failure" : "success", entryUrl, result.result));
        Monitor.d("BoneBundleResourceCacheQuery", params);
        // Only a 404 starts a background resource fetch. Other failure codes are returned without
        // one, unlike getResourceAsync, which fetches on any code other than 200.
        if (result.code == 404) {
            fetchResource(entryUrl, null);
        }
        return result;
    }

    public void getResourceAsync(String entryUrl, OnResultListener<String> listener) {
        OnResultListener<String> proxy = new MainThreadResultListener<>(listener);
        if (!awaitReady()) {
            proxy.onResult(Result.<String>failure(310, "timeout"));
            return;
        }
        entryUrl = UrlUtils.normalizeUrl(entryUrl);
        Result<String> result = components.getComponent(ResourceResolver.class).resolve(entryUrl);
        Map<String, String> params = new HashMap<>();
        params.put("message", String.format(Locale.US, "bundle manager - query plugin resource in local cache %s 、 entryurl = %s 、path =  %s ",
                result.code == 404 ? "failure" : "success", entryUrl, result.result));
        Monitor.d("BoneBundleResourceCacheQuery", params);
        if (result.code == 200) {
            proxy.onResult(result);
        } else {
            fetchResource(entryUrl, proxy);
        }
    }

    public Result<String> getPluginDescription(String url) {
        if (!awaitReady()) {
            return Result.failure(310, "timeout");
        }
        url = UrlUtils.normalizeUrl(url);
        Result<String> result = components.getComponent(DescriptionResolver.class).resolve(url);
        Map<String, String> params = new HashMap<>();
        params.put("message", String.format(Locale.US, "bundle manager - query plugin config in local cache 、 url = %s 、config = %s", url, result.result));
        Monitor.d("BoneBundleConfigCacheQuery", params);
        // Only a 404 triggers a background fetch, and the caller still receives this 404.
        if (result.code == 404) {
            fetchPluginDescription(url, null);
        }
        return result;
    }

    public void getPluginDescriptionAsync(String url, OnResultListener<String> listener) {
        OnResultListener<String> proxy = new MainThreadResultListener<>(listener);
        if (!awaitReady()) {
            proxy.onResult(Result.<String>failure(310, "timeout"));
            return;
        }
        url = UrlUtils.normalizeUrl(url);
        Result<String> result = components.getComponent(DescriptionResolver.class).resolve(url);
        Map<String, String> params = new HashMap<>();
        params.put("message", String.format(Locale.US, "bundle manager - query plugin config in local cache 、 url = %s 、config = %s", url, result.result));
        Monitor.d("BoneBundleConfigCacheQuery", params);
        // Any code other than 404 is handed back as is, including failures.
        if (result.code == 404) {
            fetchPluginDescription(url, proxy);
        } else {
            proxy.onResult(result);
        }
    }

    /**
     * Registering before the request means even a fast callback finds the listener;
     * callbackRegistry then delivers one result to every listener queued for this URL.
     */
    public void fetchPlugin(final String url, OnResultListener proxy) {
        OnResultListener<String> listener = new MainThreadResultListener<>(proxy);
        callbackRegistry.addListener(url, listener);
        BundleDownloader.getInstance().fetchPluginDetail(url, new IoTCallback() {
            public void onFailure(IoTRequest request, Exception e) {
                callbackRegistry.notifyResult(url, Result.<String>failure(404, e.getMessage()));
            }

            public void onResponse(IoTRequest request, IoTResponse ioTResponse) {
                PluginInfo pluginInfo = (PluginInfo) ioTResponse.getData();
                final JSONObject pkg = pluginInfo.getPackage();
                JSONObject bone = pluginInfo.getBoneConfig();
                // Both the package info and the bone config are required; without either, the
                // fetch ends with code 320.
                if (pkg == null || bone == null) {
                    Log.e("BundleManager", "plugin detail is illegality");
                    callbackRegistry.notifyResult(url, Result.<String>failure(320, "plugin detail is illegality"));
                    return;
                }
                // The server package info is checked first against the temp package file, then
                // against the cached one; a match with either reports the cache plugin directory
                // and skips the download. temp.result is passed even when reading the temp file
                // failed, while the cache result is checked for 200 first.
                Result<JSONObject> temp = BundleFileUtils.readFileAsObject(BundleFiles.tempPackageFile(url), JSONObject.class);
                Result<Void> valid = components.getInstaller().validate(pkg, temp.result);
                if (valid.code == 200) {
                    callbackRegistry.notifyResult(url, Result.<String>success(BundleFiles.cachePluginDir(url).getAbsolutePath()));
                    return;
                }
                Result<JSONObject> cache = BundleFileUtils.readFileAsObject(BundleFiles.cachePackageFile(url), JSONObject.class);
                if (cache.code == 200) {
                    Result<Void> valid2 = components.getInstaller().validate(pkg, cache.result);
                    if (valid2.code == 200) {
                        callbackRegistry.notifyResult(url, Result.<String>success(BundleFiles.cachePluginDir(url).getAbsolutePath()));
                        return;
                    }
                }
                final String zipUrl = pkg.getString("zipUrl");
                File tempPluginDir = BundleFiles.tempPluginDir(url);
                // The zip is written to the cache bone zip path, while a failed download deletes
                // the temp plugin directory.
                File tempPluginFile = BundleFiles.cacheBoneZipFile(url);
                Map<String, String> params = new HashMap<>();
                params.put("url", url);
                params.put("message", String.format(Locale.US, "bundle manager - download plugin zip from network start、zip url = %s ", zipUrl));
                Monitor.d("BoneBundleDownloadStart", params);
                Result<Void> r = BundleDownloader.getInstance().downloadFile(zipUrl, tempPluginFile);
                if (r.code != 200) {
                    params = new HashMap<>();
                    params.put("url", url);
                    params.put("msg", r.message);
                    params.put("message", String.format(Locale.US, "bundle manager - download plugin zip from network start、zip url = %s ", zipUrl));
                    Monitor.e("BundleDownloadFailure", params);
                    // On download failure, the Result<Void> from the downloader is passed to the
                    // listeners as is, so they see its code and message with no path.
                    callbackRegistry.notifyResult(url, r);
                    BundleFileUtils.deleteFile(tempPluginDir);
                    Log.e("BundleManager", "download file error !  url = " + zipUrl);
                } else {
                    params = new HashMap<>();
                    params.put("url", url);
                    Monitor.d("BundleDownloadSuccess", params);
                    // The loader installs the downloaded zip, and its result, whether success or
                    // failure, is what every waiting listener gets.
                    Result<String> result = components.getLoader().install(url, pluginInfo, tempPluginFile);
                    callbackRegistry.notifyResult(url, result);
                    params = new HashMap<>();
                    params.put("message", String.format(Locale.US, "bundle manager - cache  plugin  success、url = %s 、path = %s ", url, result.result));
                    Monitor.d("BundleSuccess", params);
                }
            }
        });
    }

    /**
     * Waits for a plugin fetch and then reads the temp describe file as text; a failed fetch
     * passes its result through unchanged.
     */
    public void fetchPluginDescription(final String url, final OnResultListener<String> listener) {
        OnResultListener<String> proxy = new MainThreadResultListener<>(listener);
        final OnResultListener<String> tempListener = new OnResultListener<String>() {
            public void onResult(Result<String> r) {
                if (r.code != 200) {
                    proxy.onResult(r);
                } else {
                    File descFile = BundleFiles.tempDescribeFile(url);
                    proxy.onResult(BundleFileUtils.readText(descFile));
                }
            }
        };
        // If listeners are already registered for this URL, a fetch is taken to be under way, and
        // tempListener joins it instead of starting another request.
        if (callbackRegistry.hasListeners(url)) {
            callbackRegistry.addListener(url, tempListener);
        } else {
            fetchPlugin(url, tempListener);
        }
    }

    public void fetchResource(final String entryUrl, OnResultListener<String> listener) {
        OnResultListener<String> proxy = new MainThreadResultListener<>(listener);
        callbackRegistry.addListener(entryUrl, proxy);
        final File resourceFile;
        PluginEntry entry;
        // Takes the first entry whose URL prefix starts the resource URL. The map's iteration
        // order is not defined, so with overlapping prefixes the match can be any of them.
        Iterator<PluginEntry> iterator = getInstance().getPluginEntries().values().iterator();
        for (; ; ) {
            if (!iterator.hasNext()) {
                entry = null;
                break;
            }
            entry = iterator.next();
            if (entryUrl.startsWith(entry.getUrlPrefix())) {
                break;
            }
        }
        if (entry != null) {
            String resourcePath = UrlUtils.resolveResourcePath(entry.getPluginPath(), entryUrl, entry.getUrlPrefix());
            resourceFile = new File(resourcePath);
        } else {
            resourceFile = null;
        }
        // With no matching plugin, the listener just registered gets 404 "no resource" and nothing
        // is downloaded.
        if (resourceFile == null) {
            callbackRegistry.notifyResult(entryUrl, Result.<String>failure(404, "no resource"));
        } else {
            final String resourcePath = resourceFile.getAbsolutePath();
            // The resource is downloaded to the path computed above inside the plugin directory,
            // and on response the listeners get that local path.
            BundleDownloader.getInstance().downloadFileAsync(entryUrl, resourceFile, new Callback() {
                public void onFailure(Call call, IOException e) {
                    callbackRegistry.notifyResult(entryUrl, Result.<String>failure(404, e));
                }

                public void onResponse(Call call, Response response) {
                    callbackRegistry.notifyResult(entryUrl, Result.<String>success(resourcePath));
                }
            });
        }
    }

    /**
     * Any exception from the latch wait, including a timeout after two seconds, makes this return
     * false, and callers then report code 310.
     */
    private boolean awaitReady() {
        try {
            components.getSyncLatch().getUnchecked(2l, TimeUnit.SECONDS);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


}
