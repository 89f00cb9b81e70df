package com.aliyun.iot.ilop.page.device.home.event;

import com.aliyun.iot.ilop.page.device.bean.DeviceData;

/**
 * A change the device centre saw on one device. type: 1 status, 2 property, 3 all data, 5 local
 * status, 6 Bluetooth scan, 7 combo device type, 8 property refresh.
 */
public class DeviceCenterMessage {
    public int type;
    public DeviceData deviceData;

    public DeviceCenterMessage(int type, DeviceData deviceData) {
        this.type = type;
        this.deviceData = deviceData;
    }
}
