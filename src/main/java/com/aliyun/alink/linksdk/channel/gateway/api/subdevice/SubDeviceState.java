/*
 * The three states a gateway sub-device can be in: enabled, disabled or deleted.
 */
package com.aliyun.alink.linksdk.channel.gateway.api.subdevice;

public enum SubDeviceState {
    ENABLED,
    DISABLED,
    DELETED,
    ;
}
