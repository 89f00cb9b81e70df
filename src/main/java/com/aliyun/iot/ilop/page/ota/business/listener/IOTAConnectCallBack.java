package com.aliyun.iot.ilop.page.ota.business.listener;

/**
 * Hears when the link to a Bluetooth device that is being updated is lost or back.
 */
public interface IOTAConnectCallBack {
    void onConnect(boolean isConnect);
}
