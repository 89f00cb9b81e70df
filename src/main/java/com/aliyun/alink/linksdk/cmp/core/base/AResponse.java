package com.aliyun.alink.linksdk.cmp.core.base;

/** The answer to a request: the whole answer as JSON text ({"code":..,"data":..,"message":..}). */
public class AResponse {
    public Object data;

    public Object getData() {
        return data;
    }
}
