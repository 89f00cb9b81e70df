package com.aliyun.iot.ilop.page.device.home.data;

import com.aliyun.iot.ilop.page.device.bean.DeviceData;

/**
 * One row of a home's sectioned device list: a section header ("SHARED", "DEVICE") with the
 * section's device count, or a device.
 */
public class HomeDeviceSectionData {
    public boolean isHeader;
    public String header;
    public DeviceData t;
    public int deviceCnt;

    public HomeDeviceSectionData(DeviceData t) {
        this.t = t;
    }

    public int getDeviceCnt() {
        return deviceCnt;
    }

    public void setDeviceCnt(int deviceCnt) {
        this.deviceCnt = deviceCnt;
    }
}
