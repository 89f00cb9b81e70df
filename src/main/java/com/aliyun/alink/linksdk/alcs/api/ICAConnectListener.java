package com.aliyun.alink.linksdk.alcs.api;

import com.aliyun.alink.linksdk.alcs.data.ica.ICADeviceInfo;

/** The outcome of a local connection to a device: code 200 for success, else the failure. */
public interface ICAConnectListener {
    void onLoad(int resultCode, String resultMsg, ICADeviceInfo deviceInfo);
}
