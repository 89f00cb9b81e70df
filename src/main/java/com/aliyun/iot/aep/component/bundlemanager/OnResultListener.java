package com.aliyun.iot.aep.component.bundlemanager;

import com.aliyun.iot.aep.component.bundlemanager.bean.Result;

/**
 * Told the outcome of an asynchronous bundle step.
 */
public interface OnResultListener<T> {
    void onResult(Result<T> result);
}
