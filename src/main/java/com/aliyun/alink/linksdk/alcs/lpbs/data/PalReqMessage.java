package com.aliyun.alink.linksdk.alcs.lpbs.data;

/** A request to a locally connected device: its payload, options and the bridge's own data. */
public class PalReqMessage {
    public String topic;
    public byte[] payload;
    public Object palOptions;
    public Object extraReqData;
}
