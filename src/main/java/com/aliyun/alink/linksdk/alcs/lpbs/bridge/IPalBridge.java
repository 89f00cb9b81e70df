package com.aliyun.alink.linksdk.alcs.lpbs.bridge;

import com.aliyun.alink.linksdk.alcs.lpbs.data.PalDeviceInfo;
import com.aliyun.alink.linksdk.alcs.lpbs.data.PalInitData;
import com.aliyun.alink.linksdk.alcs.lpbs.data.group.PalGroupInfo;

/** What a bridge plugin offers: discovery, probing, auth, and connections to devices and groups. */
public interface IPalBridge {
    void initBridge(PalInitData initData);

    void deInitBridge();

    IPalDiscovery getPalDiscovery();

    IPalProbe getPalProbe();

    IPalAuthRegister getPalAuthRegister();

    IPalConnect getPalConnect(PalDeviceInfo deviceInfo);

    IPalGroupConnect getGroupConnect(PalGroupInfo groupInfo);
}
