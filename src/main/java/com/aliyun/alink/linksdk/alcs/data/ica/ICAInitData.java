/*
 * Holds startup data: a device built from product key and name with no IP, plus an integer role.
 */
package com.aliyun.alink.linksdk.alcs.data.ica;

public class ICAInitData {

    public ICADeviceInfo deviceInfo;
    public int role;

    public ICAInitData(String productKey, String deviceName, int role) {
        this.deviceInfo = new ICADeviceInfo(productKey, deviceName);
        this.role = role;
    }
}
