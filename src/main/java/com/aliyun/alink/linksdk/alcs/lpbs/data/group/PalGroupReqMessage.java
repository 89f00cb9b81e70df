package com.aliyun.alink.linksdk.alcs.lpbs.data.group;

/** A request to every device of a local group. */
public class PalGroupReqMessage {
    public String topic;
    public byte[] payload;
}
