/*
 * A plain holder for one device's basic data. The field stays null until setBasicData is called.
 */
package com.aliyun.alink.linksdk.tmp.config;

import com.aliyun.alink.linksdk.tmp.api.DeviceBasicData;

/** What DeviceManager makes a device from. */
public class DeviceConfig {
    private DeviceBasicData basicData;

    public DeviceBasicData getBasicData() {
        return basicData;
    }

    public void setBasicData(DeviceBasicData basicData) {
        this.basicData = basicData;
    }
}
