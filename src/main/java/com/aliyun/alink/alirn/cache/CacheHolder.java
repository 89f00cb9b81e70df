/*
 * Keeps an optional Cache; getCache returns a new DefaultCache on each call while none is set.
 */
package com.aliyun.alink.alirn.cache;

import com.aliyun.alink.sdk.alirn.DefaultCache;

public final class CacheHolder {
    public Cache cache;

    public void setCache(Cache cache) {
        this.cache = cache;
    }

    public Cache getCache() {
        if (cache == null) {
            return new DefaultCache();
        }
        return cache;
    }
}
