/*
 * Holds the inputs for fetching a token: product key and device name, both null until set, plus a
 * timeout and a polling interval in milliseconds, defaulting to 45000 and 5000.
 */
package com.aliyun.alink.business.devicecenter.api.discovery;

/**
 * 输入参数类
 */
public class GetTokenParams {
    /**
     * 产品key
     */
    public String productKey = null;

    /**
     * 设备名.
     */
    public String deviceName = null;

    /**
     * 超时时长,默认45s.
     */
    public int timeout = 45 * 1000;

    /**
     * 轮询间隔
     */
    public int interval = 5 * 1000;

    @Override
    public String toString() {
        // Pairs are joined with no separator, so the defaults print as timeout:45000interval:5000.
        return "{"
                + "productKey:" + productKey
                + "deviceName:" + deviceName
                + "timeout:" + timeout
                + "interval:" + interval
                + '}';
    }
}
