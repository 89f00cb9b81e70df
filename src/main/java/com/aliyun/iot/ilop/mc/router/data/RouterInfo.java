package com.aliyun.iot.ilop.mc.router.data;

/**
 * The page a product's (or device's) router code resolves to, as /open/app/mobile/ilop/router/*
 * answers it.
 */
public class RouterInfo {
    public String productKey;
    public String deviceId;
    public String url;

    @Override
    public String toString() {
        return "RouterInfo{productKey=" + productKey + ", deviceId=" + deviceId + ", url=" + url + "}";
    }
}
