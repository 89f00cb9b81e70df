package com.aliyun.sdk.lighter.runtime;

import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.sdk.lighter.context.BHAGlobal;
import com.aliyun.sdk.lighter.protocol.IBHAContainerConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The manifests fetched, by URL, each valid for the container config's manifest expire time
 * (milliseconds; one day when there is no config or it gives none).
 */
public class BHAManifestCacheManager {
    public static final long DEFAULT_EXPIRE_TIME = 24L * 60 * 60 * 1000;

    public static final BHAManifestCacheManager instance = new BHAManifestCacheManager();

    public final Map<String, Item> items = new ConcurrentHashMap<String, Item>();

    public static class Item {
        public final String content;
        public final long time;
        public final int source;

        public Item(String content, long time, int source) {
            this.content = content;
            this.time = time;
            this.source = source;
        }
    }

    public static BHAManifestCacheManager getInstance() {
        return instance;
    }

    /**
     * Keeps the manifest of the URL; source says where it came from (1: fetched).
     */
    public void putItem(Uri uri, JSONObject manifest, int source) {
        if (uri == null || manifest == null) {
            return;
        }
        items.put(uri.toString(), new Item(manifest.toJSONString(), System.currentTimeMillis(), source));
    }

    /**
     * The manifest kept for the URL while it is valid; null otherwise (an expired one is dropped).
     */
    public String getValidCachedContent(Uri uri) {
        if (uri == null) {
            return null;
        }
        Item item = items.get(uri.toString());
        if (item == null) {
            return null;
        }
        if (System.currentTimeMillis() - item.time > expireTime()) {
            items.remove(uri.toString());
            return null;
        }
        return item.content;
    }

    public long expireTime() {
        IBHAContainerConfig config = BHAGlobal.instance().containerConfig();
        long time = config != null ? config.manifestExpireTime() : 0;
        return time > 0 ? time : DEFAULT_EXPIRE_TIME;
    }
}
