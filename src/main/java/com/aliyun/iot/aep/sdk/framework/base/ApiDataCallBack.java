package com.aliyun.iot.aep.sdk.framework.base;

/**
 * The answer of a framework call: its data, or a code and message.
 */
public interface ApiDataCallBack<T> {
    void onSuccess(T t);

    void onFail(int code, String message);
}
