package com.aliyun.iot.breeze.entity;

/**
 * The gateway's answer to an enhanced session-key request: {code, data: {secret}}.
 */
public class EnhancedCipherResult {
    public int code;
    public Data data;

    public static class Data {
        public String secret;
    }
}
