package com.aliyun.alink.linksdk.alcs.lpbs.data.cloud;

/** A Bluetooth mesh message to convert between the device's and the cloud's form. */
public class TgMeshConvertParams {
    public String iotId;
    public String productKey;
    public String method;
    public String msgId;
    public Object params;
}
