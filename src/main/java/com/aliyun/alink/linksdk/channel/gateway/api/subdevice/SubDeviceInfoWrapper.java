/*
 * Pairs a sub-device's info with its connect listener, so both travel as one value.
 */
package com.aliyun.alink.linksdk.channel.gateway.api.subdevice;

/**
 * 子设备信息封装
 */
public class SubDeviceInfoWrapper {
    public SubDeviceInfo deviceInfo = null;
    public ISubDeviceConnectListener connectListener = null;

    /**
     * Stores both references as given, without checks, so either may be null.
     */
    public SubDeviceInfoWrapper(SubDeviceInfo deviceInfo, ISubDeviceConnectListener connectListener) {
        this.deviceInfo = deviceInfo;
        this.connectListener = connectListener;
    }
}
