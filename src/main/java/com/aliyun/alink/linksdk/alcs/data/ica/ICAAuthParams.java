package com.aliyun.alink.linksdk.alcs.data.ica;

/** The credentials the app presents to a device on a local connection. */
public class ICAAuthParams {
    public String accessKey;
    public String accessToken;
}
