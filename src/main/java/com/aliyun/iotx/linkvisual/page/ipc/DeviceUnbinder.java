/*
 * Sends a single unbind request for one iotId and leaves its answer entirely to the caller.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;

/**
 * Unbinds a camera from the signed-in account.
 */
public class DeviceUnbinder {

    public static void unbind(String iotId, IoTCallback callback) {
        // Uses the same version and auth type as DevicePropertyManager; nothing here reads the
        // reply.
        new IoTAPIClientFactory().getClient().send(new IoTRequestBuilder()
                .setPath("/uc/unbindAccountAndDev")
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .addParam("iotId", iotId)
                .build(), callback);
    }
}
