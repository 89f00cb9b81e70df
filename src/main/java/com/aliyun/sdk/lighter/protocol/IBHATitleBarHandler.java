package com.aliyun.sdk.lighter.protocol;

/**
 * The host's title bar of the container pages.
 */
public interface IBHATitleBarHandler {
}
