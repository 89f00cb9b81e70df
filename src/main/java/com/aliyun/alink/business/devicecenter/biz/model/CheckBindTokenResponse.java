package com.aliyun.alink.business.devicecenter.biz.model;

import java.io.Serializable;

/**
 * One device's bind token, as the token check answers it.
 */
public class CheckBindTokenResponse implements Serializable {
    public String productKey;
    public String deviceName;
    public String token;

    @Override
    public String toString() {
        return "CheckBindTokenResponse{productKey=" + productKey + ", deviceName=" + deviceName + ", token=" + token + "}";
    }
}
