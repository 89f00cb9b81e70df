package com.aliyun.alink.linksdk.alcs.data.ica;

/** The credentials a device checks local connections against. */
public class ICAAuthServerParams {
    public String authCode;
    public String authSecret;
}
