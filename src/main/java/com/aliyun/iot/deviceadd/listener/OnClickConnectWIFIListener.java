package com.aliyun.iot.deviceadd.listener;

/**
 * Hears the user start the Wi-Fi connection of a device, with the network's name and password.
 */
public interface OnClickConnectWIFIListener {
    void startConnectWIFI(String wifiName, String wifiPassword);
}
