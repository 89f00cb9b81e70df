/*
 * Process-wide LRU cache of property lists, reached through getsInstance, which creates the one
 * shared instance lazily with double-checked locking on a volatile field. get, put and remove turn
 * the two strings into the same int key, so a list stored with a pair is found again only with
 * that same pair.
 */
package com.aliyun.iot.ilop.page.mine.appwidget.rest;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.LruCache;

import com.aliyun.iot.ilop.page.mine.appwidget.bean.PropertyBean;

import java.util.ArrayList;

/**
 * 属性列表缓存
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class PropertyResponseCache {

    public static volatile PropertyResponseCache sInstance;

    // 缓存
    public LruCache<Integer, ArrayList<PropertyBean>> cache;

    public PropertyResponseCache() {
        // LruCache counts each entry as size 1 by default, so at most 10 lists are kept and the
        // least recently used is evicted first.
        cache = new LruCache<>(10);
    }

    public static PropertyResponseCache getsInstance() {
        if (sInstance == null) {
            synchronized (PropertyResponseCache.class) {
                if (sInstance == null) {
                    sInstance = new PropertyResponseCache();
                }
            }
        }
        return sInstance;
    }

    /**
     * 清空缓存
     */
    public void clear() {
        cache.evictAll();
    }

    public ArrayList<PropertyBean> get(String key, String val) {
        // Example: key "a" (hash 97) and val "b" (hash 98) give 97 + 98 * 31 = 3135.
        int keyLong = key.hashCode() + val.hashCode() * 31;
        // Returns null when nothing is stored under the key.
        if (cache.get(keyLong) != null) {
            return cache.get(keyLong);
        }
        return null;
    }

    public ArrayList<PropertyBean> put(String key, String val, ArrayList<PropertyBean> map) {
        int keyLong = key.hashCode() + val.hashCode() * 31;
        return cache.put(keyLong, map);
    }

    public ArrayList<PropertyBean> remove(String key, String val) {
        int keyLong = key.hashCode() + val.hashCode() * 31;
        return cache.remove(keyLong);
    }
}
