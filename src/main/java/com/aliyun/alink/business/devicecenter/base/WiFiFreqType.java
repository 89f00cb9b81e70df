package com.aliyun.alink.business.devicecenter.base;

/**
 * The band of the Wi-Fi the phone is on (AddDeviceBiz.getWifiType).
 */
public enum WiFiFreqType {
    WIFI_2_4G("2.4G"),
    WIFI_5G("5G");

    private final String value;

    WiFiFreqType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
