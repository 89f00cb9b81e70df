/*
 * Callback that delivers either a typed result or an error code with a message.
 */
package com.aliyun.iot.base;

// 数据响应回调
public interface DataCallBack<T> {
    void onSuccess(T result);

    void onFail(int errorCode, String errorMsg);
}
