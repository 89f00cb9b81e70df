package com.aliyun.alink.linksdk.alcs.lpbs.listener;

import com.aliyun.alink.linksdk.alcs.lpbs.data.PalDeviceInfo;

/** Hears a device's local connection state: 1 connected, 0 not. */
public interface PalDeviceStateListener {
    void onDeviceStateChange(PalDeviceInfo deviceInfo, int state);
}
