package com.aliyun.iot.base;

/**
 * Answer of one cloud request. Subclasses name the response type as their type argument: the API
 * client reads it from the generic superclass to parse the data.
 */
public abstract class ApiDataCallBack<T> {

    public abstract void onSuccess(T data);

    public abstract void onFail(int code, String message);
}
