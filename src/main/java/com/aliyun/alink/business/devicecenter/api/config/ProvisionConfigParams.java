package com.aliyun.alink.business.devicecenter.api.config;

/**
 * How provisioning behaves: whether the phone goes back to its own Wi-Fi after a device-hotspot
 * provisioning, and whether the bind token is looked up in the cloud of every region.
 */
public class ProvisionConfigParams {
    public boolean ignoreSoftAPRecoverWiFi = false;
    public boolean enableGlobalCloudToken = false;

    @Override
    public String toString() {
        return "ProvisionConfigParams{ignoreSoftAPRecoverWiFi=" + ignoreSoftAPRecoverWiFi
                + ", enableGlobalCloudToken=" + enableGlobalCloudToken + "}";
    }
}
