package com.aliyun.iot.aep.page.debug.performance;

import java.util.ArrayList;

/**
 * The account's device list as the device-list API answers it (one page of devices).
 */
public class DeviceListResponseDTO {
    public ArrayList<DeviceData> data;

    public ArrayList<DeviceData> getData() {
        return data;
    }
}
