package com.aliyun.alink.linksdk.alcs.lpbs.data;

/** A locally connected device's answer: code 0 for success, and the payload. */
public class PalRspMessage {
    public int code;
    public byte[] payload;

    public PalRspMessage() {
    }

    public PalRspMessage(int code) {
        this.code = code;
    }
}
