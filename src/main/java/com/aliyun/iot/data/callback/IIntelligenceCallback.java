package com.aliyun.iot.data.callback;

import com.aliyun.iot.data.ResponseModel;

/**
 * The answer of a scene and automation call: the cloud's answer, or the failure that kept it.
 */
public interface IIntelligenceCallback {
    void onSuccess(ResponseModel responseModel);

    void onFail(Exception e);
}
