package com.aliyun.iot.ilop.page.ota.business.listener;

/**
 * Hears the Bluetooth address of a mesh device, or why it is not known.
 */
public interface IOTAMacCallBack {
    void onSuccess(String macAddress);

    void onFailure(String message);
}
