package com.aliyun.alink.business.devicecenter.api.discovery;

/**
 * The bind token a provisioned device reported to the cloud, with the device's name; bindResult 1 means the device is
 * already bound (iotId, pageRouterUrl), 2 that binding failed (errorCode, localizedMsg).
 */
public class GetTokenResult {
    public String token;
    public String deviceName;
    public int bindResult;
    public String iotId;
    public String pageRouterUrl;
    public String errorCode;
    public String localizedMsg;
}
