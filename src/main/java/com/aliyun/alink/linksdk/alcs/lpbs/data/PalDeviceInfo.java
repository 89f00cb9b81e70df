package com.aliyun.alink.linksdk.alcs.lpbs.data;

/**
 * A device as a bridge plugin knows it: its product model and id (for Bluetooth, model id and MAC),
 * and once mapped, the product key and device name it has in the cloud.
 */
public class PalDeviceInfo {
    public String productModel;
    public String deviceId;
    public String productKey;
    public String deviceName;
    public String mac;
    public String pluginId;

    public PalDeviceInfo() {
    }

    public PalDeviceInfo(String productModel, String deviceId, String productKey, String mac) {
        this.productModel = productModel;
        this.deviceId = deviceId;
        this.productKey = productKey;
        this.mac = mac;
    }

    @Override
    public String toString() {
        return "PalDeviceInfo{productModel=" + productModel + ", deviceId=" + deviceId + ", productKey=" + productKey
                + ", deviceName=" + deviceName + ", mac=" + mac + ", pluginId=" + pluginId + "}";
    }
}
