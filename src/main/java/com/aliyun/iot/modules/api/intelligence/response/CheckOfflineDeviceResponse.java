package com.aliyun.iot.modules.api.intelligence.response;

import com.aliyun.alink.linksdk.connectsdk.BaseApiResponse;

import java.util.List;

/**
 * The devices of a scene that are offline.
 */
public class CheckOfflineDeviceResponse extends BaseApiResponse {
    public List<DeviceSnippet> offlineDevices;
}
