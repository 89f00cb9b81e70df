package com.aliyun.alink.linksdk.alcs.lpbs.listener;

import com.aliyun.alink.linksdk.alcs.lpbs.data.PalDiscoveryDeviceInfo;

/** Hears each device a discovery finds. */
public interface PalDiscoveryListener {
    void onDiscoveryDevice(PalDiscoveryDeviceInfo info);
}
