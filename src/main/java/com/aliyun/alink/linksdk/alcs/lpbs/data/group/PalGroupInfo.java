package com.aliyun.alink.linksdk.alcs.lpbs.data.group;

import com.aliyun.alink.linksdk.alcs.lpbs.data.PalDeviceInfo;

import java.util.List;

/** A local control group: its id and devices. */
public class PalGroupInfo {
    public String groupId;
    public List<PalDeviceInfo> devices;
}
