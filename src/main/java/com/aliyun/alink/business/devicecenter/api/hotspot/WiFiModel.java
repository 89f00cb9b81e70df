package com.aliyun.alink.business.devicecenter.api.hotspot;

/**
 * A Wi-Fi network a device on the hotspot sees, as the deprecated Wi-Fi list answered it (no caller reads one).
 */
public class WiFiModel {
}
