package com.aliyun.alink.apiclient.model;

/** The identity a device authenticates with: product key, device name and secret. */
public class DeviceAuthInfo {
    public String productKey;
    public String deviceName;
    public String deviceSecret;
}
