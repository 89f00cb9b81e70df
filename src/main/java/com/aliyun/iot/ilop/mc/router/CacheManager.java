/*
 * Keeps an in-memory router cache (a map keyed by productKey_deviceId) and a set of device keys,
 * and mirrors both into a private SharedPreferences file as JSON strings. init must run first: it
 * either wipes everything when the stored timestamp is at least 30 days old, or loads both
 * collections on two background tasks. A shared counter notifies the listener, if one is set, when
 * the second of those tasks finishes. Update methods change the in-memory collection and, when
 * something changed, write the whole collection back with an asynchronous apply.
 */
package com.aliyun.iot.ilop.mc.router;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.ilop.mc.router.data.DeviceInfo;
import com.aliyun.iot.ilop.mc.router.data.RouterInfo;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

public class CacheManager {
    public static final String CACHE_NAME = "RouterCache";
    /**
     * 保存路由缓存或设备列表缓存的最大时长
     */
    public static final long MAX_SAVE_TIME = 30L * 24 * 60 * 60 * 1000; // 30天

    /**
     * 设备列表缓存本地存储key
     */
    public static final String SP_DEVICE_LIST_NAME = "mc_device_cache";
    /**
     * 路由数据缓存本地存储key
     */
    public static final String SP_ROUTER_CACHE_NAME = "mc_router_cache";
    /**
     * 路由缓存保存更新的时间戳key
     */
    public static final String SP_ROUTER_CACHE_TIME = "mc_router_cache_time";
    /**
     * 日志TAG
     */
    public static final String TAG = "router-service";
    /**
     * context
     */
    public Context context;
    /**
     * sp
     */
    public SharedPreferences sp;

    /**
     * 设备列表缓存，元素为productKey + "_" + deviceId
     */
    public Set<String> deviceList = new CopyOnWriteArraySet<>();
    /**
     * 缓存路由数据的map， key为{@link Utils#convertRouterInfoToKey(RouterInfo)}
     */
    public Map<String, RouterInfo> routerInfoMap = new ConcurrentHashMap<>();
    /**
     * Counts finished load tasks from readCacheFromFile. Whichever task increments it to 2
     * notifies the listener, then resets it to 0.
     */
    public volatile AtomicInteger loadCount = new AtomicInteger(0);
    /**
     * 监听器
     */
    public ICacheManagerListener listener;

    /**
     * Returns the live set itself, not a copy. A load from file assigns a new set to the field.
     */
    public Set<String> getDeviceList() {
        return deviceList;
    }

    public CacheManager() {
    }

    /**
     * Must run before any other method that reaches getSp, because getSp dereferences context. The
     * timestamp is written in the expiry branch and when none is stored yet, so the 30-day age
     * counts from the last clear or first run, not from the last cache write.
     */
    public void init(Context context) {
        // Must be assigned before getLastSaveTime, because getSp builds the preferences from this
        // context.
        this.context = context;
        long t = getLastSaveTime();
        // Example: a timestamp stored 31 days ago gives a difference of 2,678,400,000 ms, which is
        // at least MAX_SAVE_TIME, so the cache is cleared. On a first run getLastSaveTime has just
        // stored the current time, so the difference is about 0 and the read branch runs on empty
        // defaults.
        if (System.currentTimeMillis() - t >= MAX_SAVE_TIME) {
            ALog.i(TAG, "检测到路由缓存时间超过30天，执行清理");
            clearCache();
            // Written after clearCache, because clear removes every key in the file, including
            // this timestamp.
            saveLastTime();
        } else {
            readCacheFromFile();
        }
    }

    public interface ICacheManagerListener {
        void onLoadCacheFromFileSuccess();
    }

    public void setListener(ICacheManagerListener listener) {
        this.listener = listener;
    }

    /**
     * 从文件中读取路由缓存以及设备列表缓存
     */
    private void readCacheFromFile() {
        ALog.i(TAG, "开始触发从文件中去读路由以及设备列表缓存数据");
        // 读取路由缓存信息
        ThreadTools.submitTask(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp = getSp();
                // The default "{}" gives an empty map when nothing has been stored yet.
                String cache = sp.getString(SP_ROUTER_CACHE_NAME, "{}");
                try {
                    // The parsed map replaces the field as a whole rather than being merged into
                    // it.
                    routerInfoMap = JSON.parseObject(cache, new TypeReference<ConcurrentHashMap<String, RouterInfo>>() {
                    });
                    // The empty string written by the catch block after an earlier parse error
                    // parses to null in fastjson, so the map falls back to an empty one.
                    if (routerInfoMap == null) {
                        routerInfoMap = new ConcurrentHashMap<>();
                    }
                    ALog.i(TAG, "缓存中路由数据共计：" + routerInfoMap.size());
                } catch (Exception e) {
                    ALog.i(TAG, "路由服务初始化异常，解析缓存路由数据出错，将不再使用缓存数据");
                    // The in-memory map keeps its previous value. Only the stored string is
                    // blanked, so the next start loads an empty cache.
                    sp.edit().putString(SP_ROUTER_CACHE_NAME, "").apply();
                }

                // Runs whether parsing succeeded or failed, so a bad cache still counts toward the
                // two completions.
                int ret = loadCount.incrementAndGet();
                if (listener != null && ret == 2) {
                    listener.onLoadCacheFromFileSuccess();
                    loadCount.set(0);
                }
            }
        }, false);

        // 读取设备列表缓存信息
        ThreadTools.submitTask(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp = getSp();
                try {
                    String cache = sp.getString(SP_DEVICE_LIST_NAME, "[]");
                    // The default "[]" yields an empty set. The catch below blanks the key on a
                    // parse error, as for routes.
                    deviceList = JSON.parseObject(cache, new TypeReference<CopyOnWriteArraySet<String>>() {
                    });
                    if (deviceList == null) {
                        deviceList = new CopyOnWriteArraySet<>();
                    }
                    ALog.i(TAG, "缓存中设备列表数据共计：" + deviceList.size());
                } catch (Exception e) {
                    ALog.i(TAG, "路由服务初始化异常，解析缓存设备列表出错，将不再使用缓存数据");
                    sp.edit().putString(SP_DEVICE_LIST_NAME, "").apply();
                }

                int ret = loadCount.incrementAndGet();
                if (listener != null && ret == 2) {
                    listener.onLoadCacheFromFileSuccess();
                    loadCount.set(0);
                }
            }
        }, false);
    }

    /**
     * 获取当前缓存文件的更新时间
     */
    private long getLastSaveTime() {
        SharedPreferences sp = getSp();
        // On a first run the current time is stored. apply updates the in-memory preferences at
        // once, so the getLong below reads that value.
        if (!sp.contains(SP_ROUTER_CACHE_TIME)) {
            saveLastTime();
        }
        return sp.getLong(SP_ROUTER_CACHE_TIME, System.currentTimeMillis());
    }

    private SharedPreferences getSp() {
        // Opened lazily and reused by callers and by both background load tasks.
        if (sp == null) {
            sp = context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
        }
        return sp;
    }

    /**
     * 获取路由缓存
     */
    public RouterInfo getRouter(String key) {
        if (routerInfoMap == null) {
            return null;
        }
        RouterInfo info = routerInfoMap.get(key);
        return info;
    }

    /**
     * 移除路由缓存
     */
    public void removeRouterInfo(RouterInfo info) {
        String key = Utils.convertRouterInfoToKey(info);
        // The file is rewritten only when a key was actually present and removed.
        if (routerInfoMap.remove(key) != null) {
            saveRouterCacheToFile();
        }
    }

    /**
     * Device keys are built from router infos in the same productKey_deviceId form. Example: with
     * two infos of which one key is already known, one key is added and the file is saved once.
     */
    public void updateDeviceListFromRouterInfoList(List<RouterInfo> deviceInfoList) {
        boolean needSave = false;
        for (RouterInfo info : deviceInfoList) {
            String key = info.productKey + "_" + info.deviceId;
            if (!deviceList.contains(key)) {
                deviceList.add(info.productKey + "_" + info.deviceId);
                needSave = true;
            }
        }
        if (needSave) {
            saveDeviceCacheToFile();
        }
    }

    /**
     * 批量更新设备列表缓存
     */
    public void updateDeviceList(List<DeviceInfo> infoList) {
        // The file is saved once after the loop, and only if at least one new key was added.
        boolean needSave = false;
        for (DeviceInfo info : infoList) {
            String key = info.productKey + "_" + info.deviceId;
            if (!deviceList.contains(key)) {
                deviceList.add(info.productKey + "_" + info.deviceId);
                needSave = true;
            }
        }
        if (needSave) {
            saveDeviceCacheToFile();
        }
    }

    /**
     * 更新单个设备的设备列表缓存
     */
    public void updateDeviceList(DeviceInfo info) {
        if (!deviceList.contains(info.productKey + "_" + info.deviceId)) {
            deviceList.add(info.productKey + "_" + info.deviceId);
            saveDeviceCacheToFile();
        }
    }

    /**
     * 清理所有缓存
     */
    public void clearCache() {
        // Empties both in-memory collections and every key of the preferences file, including the
        // save timestamp.
        routerInfoMap.clear();
        deviceList.clear();
        SharedPreferences sp = getSp();
        sp.edit().clear().apply();
    }

    /**
     * 更新缓存信息
     */
    public void updateRouterInfo(RouterInfo info, boolean save) {
        String key = Utils.convertRouterInfoToKey(info);
        if (routerInfoMap == null) {
            routerInfoMap = new ConcurrentHashMap<>();
        }
        routerInfoMap.put(key, info);
        // Passing false lets batch callers defer the write; updateRouterInfoList saves once after
        // its loop.
        if (save) {
            saveRouterCacheToFile();
        }
    }

    /**
     * 批量更新路由缓存
     */
    public void updateRouterInfoList(List<RouterInfo> list) {
        ALog.i(TAG, "缓存更新批量路由信息");
        if (list == null || list.isEmpty()) {
            ALog.i(TAG, "停止更新路由缓存，参数list为空");
            return;
        }

        for (RouterInfo info : list) {
            updateRouterInfo(info, false);
        }
        // One write for the whole batch instead of one per entry.
        saveRouterCacheToFile();
    }

    private void saveDeviceCacheToFile() {
        ALog.i(TAG, "将缓存中的设备数据保存到文件中");
        SharedPreferences sp = getSp();
        // The whole set is serialized on every save, not only the new keys.
        sp.edit().putString(SP_DEVICE_LIST_NAME, JSON.toJSONString(deviceList)).apply();
    }

    private void saveLastTime() {
        SharedPreferences sp = getSp();
        sp.edit().putLong(SP_ROUTER_CACHE_TIME, System.currentTimeMillis()).apply();
    }

    private void saveRouterCacheToFile() {
        ALog.i(TAG, "将缓存中的路由数据保存到文件中");
        SharedPreferences sp = getSp();
        sp.edit().putString(SP_ROUTER_CACHE_NAME, JSON.toJSONString(routerInfoMap)).apply();
    }
}
