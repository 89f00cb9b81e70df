package com.aliyun.alink.linksdk.channel.gateway.api.subdevice;

/** A sub-device of the gateway: its product key and name, and "0" in resetFlag when it was reset. */
public class SubDeviceInfo {
    public String productKey;
    public String deviceName;
    public String resetFlag;
}
