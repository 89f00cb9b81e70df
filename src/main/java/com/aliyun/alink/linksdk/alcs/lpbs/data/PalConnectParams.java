package com.aliyun.alink.linksdk.alcs.lpbs.data;

/** What a local connection is opened with: the device, how long it is kept, and the bridge's own params. */
public class PalConnectParams {
    public PalDeviceInfo deviceInfo;
    public int connectKeepStrategy = com.aliyun.alink.linksdk.alcs.lpbs.api.AlcsPalConst.CONNECT_KEEP_TYPE_DYNAMIC;
    public Object extraConnectParams;
}
