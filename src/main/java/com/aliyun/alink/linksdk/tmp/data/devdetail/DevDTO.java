package com.aliyun.alink.linksdk.tmp.data.devdetail;

/** A device found on the local network: its identity and status (1 online). */
public class DevDTO {
    public String iotId;
    public String productKey;
    public String deviceName;
    public int status;
}
