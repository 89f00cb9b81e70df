/*
 * Lazily creates one shared holder using double-checked locking on a volatile field; the holder
 * builds its LogCacheStore once, so every getStore call returns that same store.
 */
package com.alibaba.analytics.core.cache;

public class LogStoreHolder {
    public static volatile LogStoreHolder instance;

    public LogStore store = new LogCacheStore();

    public static LogStoreHolder getInstance() {
        if (instance == null) {
            synchronized (LogStoreHolder.class) {
                if (instance == null) {
                    instance = new LogStoreHolder();
                }
            }
        }
        return instance;
    }

    public LogStore getStore() {
        return store;
    }

}
