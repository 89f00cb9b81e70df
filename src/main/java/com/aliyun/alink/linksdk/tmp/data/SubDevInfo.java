package com.aliyun.alink.linksdk.tmp.data;

import com.aliyun.alink.linksdk.tmp.utils.TmpEnum;

/** A device the app has just bound, and whether it has been given the Wi-Fi network. */
public class SubDevInfo {
    public String iotId;
    public String productKey;
    public String deviceName;
    public TmpEnum.DeviceWifiStatus deviceWifiStatus;
}
