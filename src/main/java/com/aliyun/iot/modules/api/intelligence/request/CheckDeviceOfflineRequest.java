package com.aliyun.iot.modules.api.intelligence.request;

/**
 * Asks which devices of a scene are offline. The code names no API path for it, so it sets none:
 * ApiHelper reports the request as failed.
 */
public class CheckDeviceOfflineRequest extends AbstractRequest {
    public String sceneId;
}
