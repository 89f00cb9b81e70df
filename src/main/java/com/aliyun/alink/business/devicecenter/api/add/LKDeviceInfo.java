package com.aliyun.alink.business.devicecenter.api.add;

/**
 * A device's identity in the cloud: its product and its name within the product.
 */
public class LKDeviceInfo {
    public String productKey;
    public String deviceName;
}
