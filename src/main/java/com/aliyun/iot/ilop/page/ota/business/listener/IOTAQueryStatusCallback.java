package com.aliyun.iot.ilop.page.ota.business.listener;

import com.aliyun.iot.ilop.page.ota.bean.OTADeviceInfo;

/**
 * Hears what a device's firmware is and how far its update is, or why that could not be read.
 */
public interface IOTAQueryStatusCallback {
    void onResponse(OTADeviceInfo otaDeviceInfo);

    void onFailure(String message);
}
