package com.aliyun.iot.modules.home.request;

import com.aliyun.alink.linksdk.connectsdk.BaseApiRequest;

/**
 * A home API request: each subclass points API_PATH and API_VERSION at its endpoint.
 */
public class HomeBaseRequest extends BaseApiRequest {
    public String API_PATH;
    public String API_VERSION;
}
