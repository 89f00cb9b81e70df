package com.aliyun.sdk.lighter.bridge;

/**
 * Hands a bridge call's answer (JSON text) back to the page.
 */
public interface IBHAJsApiSucceedCallBack {
    void succeed(String result);
}
