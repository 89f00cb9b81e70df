/*
 * Wraps a combined response holding a list of ability entries and a device thing specification.
 * fastjson fills them from the JSON keys simplifyAbilityDTOs and abilityDsl.
 */
package com.aliyun.iot.modules.api.intelligence.response;

import com.alibaba.fastjson.annotation.JSONField;
import com.aliyun.alink.linksdk.connectsdk.BaseApiResponse;

import java.util.List;

public class ThingAbilityWithTslResponse extends BaseApiResponse {

    /**
     * The JSONField name, not the Java field name, must match the JSON key, and toString labels
     * these parts with yet other names.
     */
    @JSONField(name = "simplifyAbilityDTOs")
    public List<ThingAbilityResponse> thingAbilities;

    @JSONField(name = "abilityDsl")
    public DeviceTslResponse deviceTslResponse;

    public DeviceTslResponse getDeviceTslResponse() {
        return deviceTslResponse;
    }

    public List<ThingAbilityResponse> getThingAbilities() {
        return thingAbilities;
    }

    public void setDeviceTslResponse(DeviceTslResponse deviceTslResponse) {
        this.deviceTslResponse = deviceTslResponse;
    }

    public void setThingAbilities(List<ThingAbilityResponse> thingAbilities) {
        this.thingAbilities = thingAbilities;
    }

    @Override
    public String toString() {
        return "ThingAbilityWithTsl{" +
                "thingAbilities=" + thingAbilities +
                ", deviceTSL=" + deviceTslResponse +
                '}';
    }
}
