package com.aliyun.iot.modules.api.home.response;

import com.aliyun.alink.linksdk.connectsdk.BaseApiResponse;

/**
 * A place the weather of a scene condition is taken from.
 */
public class LocationInfoResponse extends BaseApiResponse {
    public String city;
    public String cityId;
}
