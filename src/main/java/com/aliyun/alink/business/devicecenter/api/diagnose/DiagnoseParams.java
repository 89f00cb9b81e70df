package com.aliyun.alink.business.devicecenter.api.diagnose;

/**
 * The device to diagnose after a failed provisioning: its identity and the hotspot it opened.
 */
public class DiagnoseParams {
    public String productKey;
    public String deviceName;
    public String deviceSSID;

    @Override
    public String toString() {
        return "DiagnoseParams{productKey=" + productKey + ", deviceName=" + deviceName + ", deviceSSID=" + deviceSSID + "}";
    }
}
