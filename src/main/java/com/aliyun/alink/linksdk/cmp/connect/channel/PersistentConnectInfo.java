package com.aliyun.alink.linksdk.cmp.connect.channel;

import com.aliyun.alink.linksdk.cmp.core.base.AConnectInfo;

/** The persistent connection: the identity (product key, device name) the app holds it under. */
public class PersistentConnectInfo extends AConnectInfo {
    public String productKey;
    public String deviceName;
}
