package com.aliyun.sdk.lighter.bridge;

/**
 * A success callback that can also answer while keeping the page's callback for more answers.
 */
public interface IBHAExtJsApiSuccessCallBack extends IBHAJsApiSucceedCallBack {
    void successAndKeepAlive(String result);
}
