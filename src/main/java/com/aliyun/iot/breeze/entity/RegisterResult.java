package com.aliyun.iot.breeze.entity;

import java.util.List;

/**
 * The gateway's answer to a Breeze device's register request: {code, data: [{deviceSecret, ...}]}.
 */
public class RegisterResult {
    public int code;
    public List<DeviceSecret> data;

    public static class DeviceSecret {
        public String productKey;
        public String deviceName;
        public String deviceSecret;
    }
}
