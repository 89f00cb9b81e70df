package com.aliyun.sdk.lighter.protocol;

/**
 * The monitors of the data prefetch and of the resource cache.
 */
public interface IBHAMonitor {
    IBHAMonitorHandler getPrefetchDataMonitor();

    IBHAMonitorHandler getResCacheMonitor();
}
