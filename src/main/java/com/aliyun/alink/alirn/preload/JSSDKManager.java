/*
 * Keeps a list of base JS SDK bundle URLs, persisted in a KeyValueCache so that a new instance
 * starts with what was stored earlier. queryJSSDKList replaces the list with the result of a
 * network query. loadBaseAsync and preloadBaseJSAsync pick an SDK from the list and fall back to
 * that query when nothing matches; they then confirm through the plugin cache that the SDK's spec
 * can be obtained before reporting success. getBaseJSAsync separately ensures that the shared pool
 * has a ReactInstanceManager for an SDK version.
 */
package com.aliyun.alink.alirn.preload;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.alirn.RNGlobalConfig;
import com.aliyun.alink.alirn.cache.CacheCallback;
import com.aliyun.alink.alirn.preload.wrapper.OnReactInstanceReadyListener;
import com.aliyun.alink.alirn.preload.wrapper.ReactInstanceManagerWrapper;
import com.aliyun.alink.sdk.alirn.KeyValueCache;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTJsonCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTUIThreadCallback;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.sdk.tools.Monitor;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class JSSDKManager {
    /**
     * findDefaultSDK returns the first entry, so the order in which entries are added decides the
     * default.
     */
    public List<String> sdkList = new LinkedList<>();

    public KeyValueCache cache;
    public static JSSDKManager instance;

    public interface QueryCallback {
        void onQuerySucceeded();

        void onQueryFailed(int errorCode, String errorMessage, String localizedMsg);

        void onQueryError(Exception ex);
    }


    public JSSDKManager(Context context) {
        cache = new KeyValueCache(context, "JS_SDK_CACHE", 1024 * 10);
        // Restores the SDK URLs persisted earlier, so lookups can succeed before any network
        // query.
        Map<String, String> allCache = cache.readAll(2);
        sdkList.addAll(allCache.values());
    }

    /**
     * Created on the first call with the given context; later calls ignore their context argument.
     */
    public static JSSDKManager getInstance(Context context) {
        if (instance == null) {
            instance = new JSSDKManager(context);
        }
        return instance;
    }

    /**
     * 查询 Alink 客户端最新基础 JS SDK 列表
     */
    public void queryJSSDKList(final Context context, final QueryCallback callback) {
        // Requests base bundles for API level 7, Android hosts and the bone-aep-rn runtime.
        IoTRequest request = new IoTRequestBuilder()
                .setScheme(Scheme.HTTPS)
                .setPath("/open/app/mobile/base/bundle/url/query")
                .setApiVersion("1.0.0")
                .addParam("apiLevel", 7)
                .addParam("hostType", "Android")
                .addParam("runtimes", Collections.singletonList("bone-aep-rn"))
                .build();

        // The response is parsed as JSON with String elements and delivered through
        // IoTUIThreadCallback.
        new IoTAPIClientFactory().getClient().send(request, new IoTJsonCallback(new IoTUIThreadCallback(new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                if (callback == null) {
                    return;
                }
                // If the callback throws, the catch below absorbs it and the monitor report after
                // the call is skipped.
                try {
                    callback.onQueryError(e);

                    Map<String, String> errorMsg = new HashMap<>();
                    errorMsg.put("message", String.format(Locale.US, "query base detail from network、error = %s", e.getMessage()));
                    Monitor.e("BoneBaseDetailQueryError", errorMsg);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                // Any code other than 200 counts as a failure, and the stored list is left
                // untouched.
                if (200 != response.getCode()) {
                    if (callback == null) {
                        return;
                    }
                    try {
                        callback.onQueryFailed(response.getCode(), response.getMessage(), response.getLocalizedMsg());

                        Map<String, String> errorMsg = new HashMap<>();
                        errorMsg.put("message", String.format(Locale.US, "query base detail from network、error = %s", response.getMessage()));
                        Monitor.e("BoneBaseDetailQueryError", errorMsg);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return;
                }

                // The previous list and its persisted copy are discarded only on success, so a
                // failed query keeps the old SDKs usable.
                sdkList.clear();
                cache.clear();

                Map<String, String> debugMsg = new HashMap<>();
                debugMsg.put("message", String.format(Locale.US, "query base detail from network、data = %s", response.getData()));
                Monitor.d("BoneBaseDetailQuerySuccess", debugMsg);

                // The data is treated as a list of URL strings; null entries are removed first so
                // that findSDK never receives a null URL.
                List<String> data = (List<String>) response.getData();
                data.removeAll(Collections.singleton(null));
                sdkList.addAll(data);
                // Keys are js0, js1 and so on by position, refilling the cache that was just
                // cleared.
                for (int i = 0, size = data.size(); i < size; i++) {
                    cache.put("js" + i, data.get(i));
                }

                if (callback == null) {
                    return;
                }
                try {
                    callback.onQuerySucceeded();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }), String.class));
    }

    /**
     * Succeeds at once, with a null value, if the pool already holds a usable wrapper for this
     * version. Otherwise a wrapper is created asynchronously and its outcome is reported. The
     * listener may be null.
     */
    public void getBaseJSAsync(final Context context, final String baseBundleSDKVer, final OnGetBaseJSListener listener) {
        ReactInstanceManagerPool manager = ReactInstanceManagerPool.getInstance();
        if (manager.hasAvailableWrapperFor(baseBundleSDKVer)) {
            if (listener != null) {
                listener.onSuccess(null);
            }
            return;
        }

        manager.createReactInstanceManagerAsync(baseBundleSDKVer, null, new OnReactInstanceReadyListener() {
            public void onReady(ReactInstanceManagerWrapper reactInstanceManager) {
                if (listener != null) {
                    listener.onSuccess(null);
                }
            }

            public void onFailed(int errorCode, String msg, Exception reason) {
                if (listener != null) {
                    listener.onFailure(errorCode, msg);
                }
            }
        });
    }

    /**
     * An empty name picks the first known SDK; otherwise the SDK is matched by name. If neither
     * finds one, the list is queried from the network and the same selection is made again.
     */
    public void loadBaseAsync(final Context context, final String baseBundleSDKName, final OnGetBaseJSListener listener) {
        final String sdk;
        if (TextUtils.isEmpty(baseBundleSDKName)) {
            sdk = findDefaultSDK();
        } else {
            sdk = findSDK(baseBundleSDKName);
        }

        if (TextUtils.isEmpty(sdk)) {
            loadBaseFromNetwork(context, baseBundleSDKName, listener);
        } else {
            checkBaseJS(context, sdk, listener);
        }
    }

    /**
     * Success passes the chosen SDK URL only after the plugin cache yields a non-empty spec for
     * it; an empty spec fails with code 400. The listener must be non-null.
     */
    public final void checkBaseJS(final Context context, final String sdk, final OnGetBaseJSListener listener) {
        RNGlobalConfig.getCacheHolder().getCache().getPluginSpecAsync(context, sdk, new CacheCallback() {
            @Override
            public void onFileReady(String spec) {
                if (TextUtils.isEmpty(spec)) {
                    listener.onFailure(400, "can not get base plugin detail");
                    return;
                }
                listener.onSuccess(sdk);
            }
        });
    }

    /**
     * Refreshes the list, then repeats the default-or-by-name selection. No match, a non-200
     * response and a network exception all end in onFailure, with 400 used whenever the server
     * supplies no code.
     */
    public final void loadBaseFromNetwork(final Context context, final String name, final OnGetBaseJSListener listener) {
        queryJSSDKList(context, new QueryCallback() {
            @Override
            public void onQuerySucceeded() {
                String sdk = TextUtils.isEmpty(name) ? findDefaultSDK() : findSDK(name);
                if (TextUtils.isEmpty(sdk)) {
                    listener.onFailure(400, "找不到匹配的 JS SDK");
                } else {
                    checkBaseJS(context, sdk, listener);
                }
            }

            @Override
            public void onQueryFailed(int errorCode, String errorMessage, String localizedMsg) {
                listener.onFailure(errorCode, errorMessage);
            }

            @Override
            public void onQueryError(Exception ex) {
                listener.onFailure(400, ex.getMessage());
            }
        });
    }

    /**
     * 预下载指定的 baseBundle
     */
    public void preloadBaseJSAsync(final Context context, final String baseBundleUrl, final OnGetBaseJSListener listener) {
        // Resolves the bundle's spec through the plugin cache, then loads the base SDK named by
        // its sdkVer.
        final String url = baseBundleUrl;
        RNGlobalConfig.getCacheHolder().getCache().getPluginSpecAsync(context, url, new CacheCallback() {
            @Override
            public void onFileReady(String fileName) {
                if (TextUtils.isEmpty(fileName)) {
                    listener.onFailure(400, "can not get plugin detail");
                    return;
                }

                String entryUrl = null;
                String runtime = null;
                String sdkVer = null;

                // A spec that is not valid JSON leaves all three values null, and the runtime
                // check below then rejects it.
                try {
                    JSONObject spec = JSON.parseObject(fileName);
                    entryUrl = spec.getString("entryUrl");
                    runtime = spec.getString("runtime");
                    sdkVer = spec.getString("sdkVer");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!"bone-aep-rn".equals(runtime)) {
                    listener.onFailure(400, "无效的插件，当前容器仅支持 RN 插件");
                    return;
                }

                if (TextUtils.isEmpty(entryUrl)) {
                    listener.onFailure(400, "无效的插件，缺少插件入口文件");
                    return;
                }

                // sdkVer may be null or empty, in which case loadBaseAsync falls back to the
                // default SDK.
                loadBaseAsync(context, sdkVer, listener);
            }
        });
    }

    /**
     * Returns null when no SDK is known.
     */
    public String findDefaultSDK() {
        if (sdkList.isEmpty()) {
            return null;
        }
        return sdkList.get(0);
    }

    /**
     * For example, with the URL .../base.sdk1.js and the name sdk1.2.0, the file name splits into
     * base, sdk1 and js, and the name into sdk1, 2 and 0; parts[1] equals nameParts[0], so this
     * URL is returned. The first match in list order wins.
     */
    public String findSDK(String name) {
        for (String sdk : sdkList) {
            // Compare the second dot-separated part of the URL's file name with the first part of the name
            int index = sdk.lastIndexOf("/");
            // An entry without a slash yields no file name and is skipped.
            if (index == -1) {
                continue;
            }
            index += 1;
            String[] parts = sdk.substring(index).split("\\.");
            String[] nameParts = name.split("\\.");
            if (TextUtils.equals(parts[1], nameParts[0])) {
                return sdk;
            }
        }
        return null;
    }

    /**
     * Empty and already-known URLs are ignored. The cache key uses the list size after adding, so
     * it is one past the zero-based keys written by queryJSSDKList: after a query stores js0 and
     * js1, adding a third URL stores it as js3.
     */
    public void addJSSDK(String sdk) {
        if (TextUtils.isEmpty(sdk)) {
            return;
        }
        if (sdkList.contains(sdk)) {
            return;
        }
        sdkList.add(sdk);
        cache.put("js" + sdkList.size(), sdk);
    }

    /**
     * Empties both the persisted cache and the in-memory list, so the next selection has to query
     * the network.
     */
    public void clear() {
        cache.clear();
        sdkList.clear();
    }
}
