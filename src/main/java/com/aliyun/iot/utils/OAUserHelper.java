package com.aliyun.iot.utils;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;

/**
 * The signed-in user's account in the account service: closing it for good.
 */
public class OAUserHelper {
    public static final String PATH_UNREGISTER = "/account/unregister";

    /** Closes the signed-in account; the answer comes to the callback on the API client's thread. */
    public static void unRegisterAccount(IoTCallback callback) {
        IoTRequest request = new IoTRequestBuilder()
                .setPath(PATH_UNREGISTER)
                .setApiVersion("1.0.0")
                .setAuthType("iotAuth")
                .build();
        new IoTAPIClientFactory().getClient().send(request, callback);
    }
}
