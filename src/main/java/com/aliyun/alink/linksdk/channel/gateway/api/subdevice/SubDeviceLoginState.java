package com.aliyun.alink.linksdk.channel.gateway.api.subdevice;

/**
 * 子设备登录状态
 */
public enum SubDeviceLoginState {
    // 在线
    ONLINE,
    // 离线
    OFFLINE;
}
