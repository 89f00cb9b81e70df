package com.aliyun.sdk.lighter.runtime;

/**
 * A host that knows its status bar height in pixels (handed to the page's environment).
 */
public interface IBHAStatusBarHeight {
    int getStatusBarHeight();
}
