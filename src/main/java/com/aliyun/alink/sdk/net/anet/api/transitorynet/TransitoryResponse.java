package com.aliyun.alink.sdk.net.anet.api.transitorynet;

/**
 * The cloud's answer to a TransitoryRequest: its data (the callers read text).
 */
public class TransitoryResponse {
    public Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
