package com.aliyun.iot.ilop.mc.router.data;

/**
 * A device whose route the cache keeps (key: productKey + "_" + deviceId).
 */
public class DeviceInfo {
    public String productKey;
    public String deviceId;

    public DeviceInfo() {
    }

    public DeviceInfo(String productKey, String deviceId) {
        this.productKey = productKey;
        this.deviceId = deviceId;
    }
}
