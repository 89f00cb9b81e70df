package com.aliyun.iot.channel.apiclient;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;

/**
 * Sends single IoTRequests, built by the caller, through the app's API client.
 */
public class TransitoryClient {
    private static final TransitoryClient INSTANCE = new TransitoryClient();

    public static TransitoryClient getInstance() {
        return INSTANCE;
    }

    public void asynRequest(IoTRequest request, IoTCallback callback) {
        new IoTAPIClientFactory().getClient().send(request, callback);
    }
}
