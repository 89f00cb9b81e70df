package com.aliyun.iot.modules.api.intelligence.response;

import com.aliyun.alink.linksdk.connectsdk.BaseApiResponse;

/**
 * One thing a device can do in a scene: a property, event or service of its thing model, by identifier.
 */
public class ThingAbilityResponse extends BaseApiResponse {
    public String identifier;
    public String iotId;
    public String name;
}
