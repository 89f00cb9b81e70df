package com.aliyun.iot.aep.sdk.apiclient;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;

/**
 * Sends API requests to the cloud.
 */
public interface IoTAPIClient {
    void send(IoTRequest request, IoTCallback callback);
}
