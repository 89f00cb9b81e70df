package com.aliyun.iot.breeze.impl;

/**
 * The end of an action that either succeeds with a result or fails with a code.
 */
public interface ICommonActionListener {
    void onSuccess(Object result);

    void onError(int code);
}
