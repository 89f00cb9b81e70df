package com.aliyun.iot.aep.page.debug.performance;

import java.util.List;

/**
 * The account's device list as the device-list API answers it (one page of devices).
 */
public class DeviceListResponseDTO {
    public List<DeviceData> data;

    public List<DeviceData> getData() {
        return data;
    }
}
