package com.aliyun.alink.linksdk.logextra.utils;

/** The outcome of a log job's cloud request: its data, or the code and message of the failure. */
public interface DataCallBack<T> {
    void onSuccess(T data);

    void onFail(int code, String message);
}
