package com.aliyun.alink.business.devicecenter.api.hotspot;

import com.aliyun.alink.business.devicecenter.api.add.AwssVersion;

/**
 * A device on the phone's hotspot, as it tells the phone about itself: its identity, its address on the hotspot,
 * and the random and cipher it takes the router's Wi-Fi with.
 */
public class LocalDevice {
    public String productKey;
    public String deviceName;
    public String type;
    public String token;
    public String random;
    public String cipherType;
    public String ip;
    public AwssVersion awssVer;

    @Override
    public String toString() {
        return "LocalDevice{productKey=" + productKey + ", deviceName=" + deviceName + ", ip=" + ip + ", type=" + type + "}";
    }
}
