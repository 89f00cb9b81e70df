package com.aliyun.alink.linksdk.alcs.coap;

import java.nio.charset.StandardCharsets;

/** A CoAP answer: its response code (class * 100 + detail, e.g. 205) and payload; empty when none came. */
public class AlcsCoAPResponse {
    private final int code;
    private final byte[] payload;

    public AlcsCoAPResponse(int code, byte[] payload) {
        this.code = code;
        this.payload = payload == null ? new byte[0] : payload;
    }

    public int getCode() {
        return code;
    }

    public byte[] getPayload() {
        return payload;
    }

    public String getPayloadString() {
        return new String(payload, StandardCharsets.UTF_8);
    }
}
