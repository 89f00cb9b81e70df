/*
 * Builds a create request. The instance initializer points the inherited API path and version at
 * the scene-creation endpoint, and the public fields carry the new scene's or automation's name,
 * look, home and rules.
 */
package com.aliyun.iot.modules.api.intelligence.request;

import com.aliyun.iot.channel.apiclient.RequestApiInfo;

import java.util.List;
import java.util.Map;

/**
 * Creates a scene (catalogId "0") or an automation (catalogId "1") in a home.
 */
public class CreateIntelligenceRequest extends AbstractRequest {
    {
        // Set in an initializer so every instance targets the create endpoint, whichever
        // constructor runs.
        API_PATH = RequestApiInfo.PATH_CREATE_SCENE;
        API_VERSION = RequestApiInfo.APIVERSION_CREATE_SCENE;
    }

    public boolean enable;
    public String name;
    public String icon;
    public String iconColor;
    public String catalogId;
    public String homeId;
    public List<Map<String, Object>> caConditions;
    public String mode;
    public String sceneType;
    public String description;
    public Map<String, Object> triggers;
    public Map<String, Object> conditions;
    public List<Map<String, Object>> actions;
}
