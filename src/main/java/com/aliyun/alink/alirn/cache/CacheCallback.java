package com.aliyun.alink.alirn.cache;

/**
 * Told the answer of an asynchronous cache step: a file path or a plugin spec, empty when it failed.
 */
public interface CacheCallback {
    void onFileReady(String result);
}
