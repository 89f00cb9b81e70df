package com.aliyun.iot.modules.api.intelligence.response;

import com.aliyun.alink.linksdk.connectsdk.BaseApiResponse;

import java.util.List;
import java.util.Map;

/**
 * A whole scene (catalogId "0": actions only) or automation (catalogId "1": its triggers, conditions
 * or caConditions, mode and actions) as it is read, created and updated.
 */
public class IntelligenceInfo extends BaseApiResponse {
    public String sceneId;
    public boolean enable;
    public String name;
    public String icon;
    public String iconColor;
    public String catalogId;
    public String description;
    public String mode;
    public String sceneType;
    public List<Map<String, Object>> caConditions;
    public Map<String, Object> triggers;
    public Map<String, Object> conditions;
    public List<Map<String, Object>> actions;
    /** On update: bind the devices of the scene anew. */
    public boolean reBind;
}
