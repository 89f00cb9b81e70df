package com.aliyun.alink.linksdk.alcs.lpbs.data;

/** A subscription to a topic of a locally connected device. */
public class PalSubMessage {
    public String topic;
    public byte[] payload;
}
