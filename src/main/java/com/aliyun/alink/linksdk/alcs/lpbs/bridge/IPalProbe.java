package com.aliyun.alink.linksdk.alcs.lpbs.bridge;

import com.aliyun.alink.linksdk.alcs.lpbs.data.PalDeviceInfo;
import com.aliyun.alink.linksdk.alcs.lpbs.listener.PalProbeListener;

/** Asks whether a bridge can handle a device. */
public interface IPalProbe {
    void probeDevice(PalDeviceInfo deviceInfo, PalProbeListener listener);
}
