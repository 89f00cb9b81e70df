package com.aliyun.sdk.lighter.protocol;

/**
 * One monitor (of the data prefetch or of the resource cache).
 */
public interface IBHAMonitorHandler {
}
