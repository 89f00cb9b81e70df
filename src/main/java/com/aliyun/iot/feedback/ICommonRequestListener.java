package com.aliyun.iot.feedback;

/**
 * Answer of a feedback request: the data, or the cloud's error code and message.
 */
public interface ICommonRequestListener<T> {

    void onSuccess(T realData);

    void onFail(String errorCode, String errorMsg);
}
