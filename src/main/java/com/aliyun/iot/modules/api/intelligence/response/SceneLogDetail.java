package com.aliyun.iot.modules.api.intelligence.response;

import com.aliyun.alink.linksdk.connectsdk.BaseApiResponse;

/**
 * One line of a scene run's detail: the device (or action) it is about and what happened.
 */
public class SceneLogDetail extends BaseApiResponse {
    public String aliasName;
    public String productKey;
    public String deviceName;
    public String detail;
    public String icon;
    public String iconColor;
}
