package com.aliyun.alink.linksdk.alcs.coap;

import java.nio.charset.StandardCharsets;

/**
 * A CoAP answer: its response code (class * 100 + detail, e.g. 205), payload and the address it came from; empty
 * when none came.
 */
public class AlcsCoAPResponse {
    private final int code;
    private final byte[] payload;
    private String address;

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

    /** The address the answer came from (e.g. "192.168.1.20"), or null when none came. */
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPayloadString() {
        return new String(payload, StandardCharsets.UTF_8);
    }
}
