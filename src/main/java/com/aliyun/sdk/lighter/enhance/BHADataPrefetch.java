/*
 * Prefetches API data described by a list of prefetch models and keeps each response in memory, in
 * a shared context JSON and in an on-disk LRU cache. startDataPrefeches issues one async request
 * per model through the global network handler, after substituting ${...} placeholders from the
 * context. Each reply is handed to callbacks queued for its key, cached, merged into the context
 * and reported, together with any background image URL, to the complete callback.
 * checkPrefetchCacheComplete is the cached path: it fills the context from disk and reports
 * whether every model had an entry. The constructor starts disk cache initialisation on a new
 * thread.
 */
package com.aliyun.sdk.lighter.enhance;

import android.content.Context;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.sdk.lighter.cache.disk.engine.BHADiskLruCacheManager;
import com.aliyun.sdk.lighter.context.BHAGlobal;
import com.aliyun.sdk.lighter.protocol.IBHAContainerConfig;
import com.aliyun.sdk.lighter.protocol.IBHADataCallback;
import com.aliyun.sdk.lighter.protocol.IBHALoggerHandler;
import com.aliyun.sdk.lighter.protocol.IBHANetworkHandler;
import com.aliyun.sdk.lighter.runtime.BHAContainerModel;
import com.aliyun.sdk.lighter.utils.BHALogUtils;
import com.aliyun.sdk.lighter.utils.BHAWorkFlow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BHADataPrefetch {
    private final Uri url;
    /**
     * dataPrefetchCount counts requests started, one per non-null model; success counts only
     * non-null replies, and fail counts onFail calls.
     */
    public int dataPrefetchSuccessCount = 0;
    public int dataPrefetchFailCount = 0;
    public int dataPrefetchCount = 0;
    private IBHANetworkHandler networkHandler;
    private JSONObject contextData;
    /**
     * Replies stay here until invokeCallbacks hands them to queued callbacks and removes them; a
     * key with no callback list keeps its entry.
     */
    public final Map<String, JSONObject> prefetchData = new HashMap<String, JSONObject>();
    /**
     * Holds "pending" for a key from the start of its request until a non-null reply or a failure
     * arrives.
     */
    private final Map<String, String> prefetchStatus = new HashMap<String, String>(); // value -- pending
    private final Map<String, List<IBHADataCallback<JSONObject>>> pendingCallbacks = new HashMap<String, List<IBHADataCallback<JSONObject>>>();
    private ArrayList<BHAContainerModel.BHADataPrefetchModel> prefetchModels;
    private ICompleteCallback completeCallback;
    private BHADiskLruCacheManager diskCacheManager;

    /**
     * complete is called after each finished request; handleImageLoader receives a background
     * image URL, or null when there is none.
     */
    public interface ICompleteCallback {
        void complete(boolean hasPrefechedData);

        void handleImageLoader(String url);
    }

    public BHADataPrefetch(Context context, final Uri url, ArrayList<BHAContainerModel.BHADataPrefetchModel> prefetchModels, ICompleteCallback completeCallback) {
        this.url = url;
        this.completeCallback = completeCallback;
        this.prefetchModels = prefetchModels;
        this.networkHandler = BHAGlobal.instance().networkHandler();
        // Cache named "data", limited to the size computed by getDiskCacheSizeLimit before init
        // runs.
        diskCacheManager = new BHADiskLruCacheManager(context, "data");
        diskCacheManager.setDiskCacheSize(getDiskCacheSizeLimit());
        // Init runs off the calling thread; any disk read that throws is caught in
        // getValidCachedContent and treated as a miss.
        BHAWorkFlow.Work.make().runOnNewThread().next(new BHAWorkFlow.EndAction<Void>() {
            @Override
            public void end(Void input) {
                diskCacheManager.init();
            }
        }).flow();
    }

    /**
     * A callback queued after its key has finished runs only if another request for that key
     * completes, so callers check isPendingRequest first.
     */
    public void addPendingCallback(String key, IBHADataCallback<JSONObject> callback) {
        List<IBHADataCallback<JSONObject>> callbacks = pendingCallbacks.get(key);
        if (callbacks != null) {
            callbacks.add(callback);
        } else {
            callbacks = new ArrayList<IBHADataCallback<JSONObject>>();
            callbacks.add(callback);
            pendingCallbacks.put(key, callbacks);
        }
    }

    /**
     * Replaces contextData with data, then for each model resolves placeholders in model.data and
     * loads its cached reply. It stops at the first miss. With models [A, B], where only A is
     * cached, the context gains A and the method returns false. An empty list returns true.
     */
    public boolean checkPrefetchCacheComplete(ArrayList<BHAContainerModel.BHADataPrefetchModel> models, JSONObject data) {
        boolean allCached = true;
        this.contextData = data;
        for (int i = 0; i < models.size(); i++) {
            BHAContainerModel.BHADataPrefetchModel model = models.get(i);
            resolvePlaceholders(model.data); // 替换占位符
            String json = getValidCachedContent(model);
            if (json == null) {
                allCached = false;
                break;
            }
            JSONObject cacheData = JSON.parseObject(json);
            // Unwraps a "model" object the same way live replies are unwrapped.
            if (cacheData.containsKey("model")) {
                cacheData = cacheData.getJSONObject("model");
            }

            // Null when "model" maps to null; then nothing is merged for this key.
            if (cacheData != null) {
                contextData.put(model.key, cacheData);
            }
        }
        return allCached;
    }

    public String getValidCachedContent(BHAContainerModel.BHADataPrefetchModel model) {
        try {
            // Any throwable from the disk read is turned into null, which callers treat as not
            // cached.
            return diskCacheManager.getContentFromDisk(model.getCachedKey());
        } catch (Throwable throwable) {
            return null;
        }
    }

    public boolean isPendingRequest(String key) {
        return PENDING.equals(prefetchStatus.get(key));
    }

    private static final String PENDING = "pending";

    /**
     * Replaces the shared context. Null entries send no request but are still reported to
     * reportPrefetchAlarm, without an "option" field.
     */
    public void startDataPrefeches(final JSONObject context) {
        this.contextData = context;
        for (int i = 0; i < prefetchModels.size(); ++i) {
            final BHAContainerModel.BHADataPrefetchModel metadata = prefetchModels.get(i);
            if (metadata != null) {
                requestPrefetchData(metadata);
            }

            reportPrefetchAlarm(metadata);
        }
    }

    /**
     * Sends a success alarm carrying the page URL and the model's text form; does nothing without
     * a logger handler.
     */
    private void reportPrefetchAlarm(BHAContainerModel.BHADataPrefetchModel prefetchModel) {
        BHAGlobal global = BHAGlobal.instance();
        if (global == null) {
            return;
        }
        IBHALoggerHandler loggerHandler = global.loggerHandler();
        if (loggerHandler != null) {
            JSONObject jsonObject = new JSONObject();
            if (url != null) {
                jsonObject.put("url", url.toString());
            }
            if (prefetchModel != null) {
                jsonObject.put("option", prefetchModel.toString());
            }
            loggerHandler.reportAlarmSuccess("BHA", "prefetchData", jsonObject.toJSONString());
        }
    }

    /**
     * Reads "disk_size_limit" in MB. "100" gives 104857600 bytes; 2048 or more gives 2048 MB or
     * more, which exceeds int range, so the result is capped at Integer.MAX_VALUE. A missing,
     * zero, negative or unparsable value falls back to the 50 MB default.
     */
    private int getDiskCacheSizeLimit() {
        try {
            IBHAContainerConfig containerConfig = BHAGlobal.instance().containerConfig();
            if (containerConfig != null) {
                String limit = containerConfig.getConfig("disk_size_limit", null); // 以MB为单位
                if (limit != null) {
                    int limitNum = Integer.parseInt(limit);
                    if (limitNum > 0) {
                        // The long multiplication keeps the product from overflowing before the
                        // min.
                        return (int) Math.min((long) limitNum * 1024 * 1024, Integer.MAX_VALUE);
                    }
                }
            }
        } catch (Throwable throwable) {
            ALog.e("BHADataPrefetch", "Can not parse orange config.");
        }
        return 50 * 1024 * 1024; // 默认50MB
    }

    private void requestPrefetchData(final BHAContainerModel.BHADataPrefetchModel model) {
        if (model == null) {
            return;
        }
        dataPrefetchCount++;

        // The pending mark and count are set before the network handler check.
        final String key = model.key;
        prefetchStatus.put(key, PENDING);
        if (networkHandler != null) {
            // Substitutes in place, so the data sent is model.data with placeholders already
            // resolved.
            resolvePlaceholders(model.data); // 替换占位符
            JSONObject param = new JSONObject();
            param.put("api", model.api);
            param.put("data", model.data);
            param.put("apiVersion", model.v);
            param.put("type", model.type);
            BHALogUtils.logi("BHADataPrefetch request param: ", param.toJSONString());
            networkHandler.asyncRequest(param, new IBHADataCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject data) {
                    // A null reply returns early: the key stays pending, no counters change and
                    // complete is not called.
                    if (data == null) {
                        return;
                    }

                    // The reply is stored before invokeCallbacks runs; in the other order, queued
                    // callbacks would receive onFail.
                    prefetchData.put(key, data);
                    prefetchStatus.remove(key);
                    invokeCallbacks(key);
                    // Counted as success even when msgCode later marks the reply as failed.
                    dataPrefetchSuccessCount++;

                    // 对返回的数据进行分析
                    boolean requestSuccess = true;
                    if (data.containsKey("msgCode")) {
                        String msgCode = data.getString("msgCode");
                        // Reduces to msgCode being non-null and equal to "fail" ignoring case;
                        // such replies are neither cached nor merged.
                        if (msgCode != null && (msgCode == null || msgCode.equalsIgnoreCase("fail"))) { //请求失败
                            requestSuccess = false;
                        }
                    }

                    JSONObject resultData = data;
                    // If "model" is present but null, resultData becomes null and nothing is
                    // cached.
                    if (data.containsKey("model")) { // 优先取data中的model
                        resultData = data.getJSONObject("model");
                    }
                    if (resultData != null && requestSuccess) {
                        diskCacheManager.putContentToDiskCache(model.getCachedKey(), resultData.toJSONString());
                        contextData.put(key, resultData); // 更新数据到当前上下文
                        // 获取背景图地址，提前加载
                        JSONObject extraInfo = resultData.getJSONObject("extraInfo");
                        if (extraInfo != null) {
                            JSONObject background = extraInfo.getJSONObject("background");
                            if (background != null) {
                                String image = background.getString("image");
                                if (image != null) {
                                    completeCallback.handleImageLoader(image);
                                } else {
                                    completeCallback.handleImageLoader(null);
                                }
                            } else {
                                completeCallback.handleImageLoader(null);
                            }
                        } else {
                            completeCallback.handleImageLoader(null);
                        }
                    }
                    // True once a request has been started for every model, not once every reply
                    // has arrived. With three non-null models whose replies come after the loop,
                    // each call passes true; with one null entry among three, the count stays at
                    // two and each call passes false.
                    completeCallback.complete(prefetchModels.size() == dataPrefetchCount);
                }

                @Override
                public void onFail(String error) {
                    // No data is stored for the key on failure, so queued callbacks get onFail,
                    // unless an older undelivered reply is still held.
                    dataPrefetchFailCount++;
                    prefetchStatus.remove(key);
                    invokeCallbacks(key);
                    completeCallback.complete(prefetchModels.size() == dataPrefetchCount);
                    // Runs after complete, whereas on success handleImageLoader runs before
                    // complete.
                    completeCallback.handleImageLoader(null);
                    BHALogUtils.loge("BHADataPrefetch", "data prefetch failed: " + error);
                }
            });
        }
    }

    /**
     * Replaces top-level values that are a whole "${name}" with contextData's value. "${cid}" and
     * "${devId}" first try versionId and deviceId, then the literal name. For example,
     * {"id":"${devId}"} with context {"deviceId":"D1"} becomes {"id":"D1"}. Unmatched placeholders
     * stay as they are.
     */
    private void resolvePlaceholders(JSONObject args) {
        try {
            Map<String, Object> map = args.getInnerMap();
            // Keys are copied first so the loop does not iterate the live key set while values are
            // written.
            String[] keys = map.keySet().toArray(new String[0]);
            for (String key : keys) {
                String value = args.getString(key);
                if (value != null && value.startsWith("${") && value.endsWith("}")) { //占位符，则尝试在contextData中找对应的数据
                    // Removes every "${" and "}" in the value, not only the outer pair.
                    value = value.replaceAll("\\$\\{", "").replaceAll("\\}", "");
                    String name = null;
                    if (value.equalsIgnoreCase("cid")) {
                        name = "versionId";
                    }
                    if (value.equalsIgnoreCase("devId")) {
                        name = "deviceId";
                    }
                    if (name != null && contextData.containsKey(name)) {
                        args.put(key, contextData.getString(name));
                    } else if (value != null) {
                        if (contextData.containsKey(value)) {
                            args.put(key, contextData.getString(value));
                        }
                    }
                }
            }
        } catch (Exception e) {
            BHALogUtils.loge("BHADataPrefetch", e.getLocalizedMessage());
        }
    }

    /**
     * Each non-null queued callback gets the stored reply, or onFail if there is none. The reply
     * is then removed and the list cleared, so each callback fires at most once.
     */
    private void invokeCallbacks(String key) {
        List<IBHADataCallback<JSONObject>> datas = pendingCallbacks.get(key);
        if (datas != null) {
            JSONObject data = prefetchData.get(key);
            for (IBHADataCallback<JSONObject> callback : datas) {
                if (callback == null) {
                    continue;
                }
                if (data == null) { //回调执行失败
                    callback.onFail("The key(" + key + ") has no prefetched data.");
                } else {
                    callback.onSuccess(data);
                }
            }

            prefetchData.remove(key);
            datas.clear();
        }
    }

}
