package com.aliyun.alink.linksdk.alcs.lpbs.listener;

import com.aliyun.alink.linksdk.alcs.lpbs.data.PalDeviceInfo;

import java.util.Map;

/** The outcome of opening a local connection: 0 connected, other codes failed. */
public interface PalConnectListener {
    void onLoad(int code, Map<String, Object> data, PalDeviceInfo deviceInfo);
}
