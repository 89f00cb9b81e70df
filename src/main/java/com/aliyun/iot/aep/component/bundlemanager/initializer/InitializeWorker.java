package com.aliyun.iot.aep.component.bundlemanager.initializer;

/**
 * A step the plugin cache runs when it starts (restoring local plugins, updating the cache).
 */
public interface InitializeWorker {
    void onInitialize();
}
