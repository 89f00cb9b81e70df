package com.aliyun.iot.aep.sdk.apiclient.callback;

import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;

/**
 * The answer of an API call: onResponse with the cloud's code, message and data, or onFailure
 * when the cloud was not reached. Called on the client's network thread.
 */
public interface IoTCallback {
    void onFailure(IoTRequest request, Exception e);

    void onResponse(IoTRequest request, IoTResponse response);
}
