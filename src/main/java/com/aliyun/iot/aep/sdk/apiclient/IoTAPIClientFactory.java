package com.aliyun.iot.aep.sdk.apiclient;

/**
 * Hands out the program's API client.
 */
public class IoTAPIClientFactory {

    public IoTAPIClient getClient() {
        return IoTAPIClientImpl.getInstance();
    }
}
