package com.aliyun.sdk.lighter.bridge;

/**
 * Hands a bridge call's failure (JSON text) back to the page.
 */
public interface IBHAJsApiFailedCallBack {
    void fail(String reason);
}
