package com.aliyun.iot.modules.api.intelligence.response;

import com.aliyun.alink.linksdk.connectsdk.BaseApiResponse;

/**
 * One thing a device can do in a scene: a property, event or service of its thing model, by identifier;
 * type 1 is a property.
 */
public class ThingAbilityResponse extends BaseApiResponse {
    public String identifier;
    public String iotId;
    public String name;
    public int type;

    public String getIdentifier() {
        return identifier;
    }

    public int getType() {
        return type;
    }
}
