package com.aliyun.alink.linksdk.alcs.lpbs.listener;

import com.aliyun.alink.linksdk.alcs.lpbs.data.PalDeviceInfo;
import com.aliyun.alink.linksdk.alcs.lpbs.data.PalProbeResult;

/** Hears whether a bridge can handle a probed device. */
public interface PalProbeListener {
    void onComplete(PalDeviceInfo deviceInfo, PalProbeResult result);
}
