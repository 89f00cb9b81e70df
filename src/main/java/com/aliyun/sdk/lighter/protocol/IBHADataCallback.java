package com.aliyun.sdk.lighter.protocol;

/**
 * The answer of an asynchronous request: its data or the reason it failed.
 */
public interface IBHADataCallback<T> {
    void onSuccess(T data);

    void onFail(String msg);
}
