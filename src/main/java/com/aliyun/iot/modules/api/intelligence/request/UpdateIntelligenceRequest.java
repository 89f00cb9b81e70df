/*
 * Carries a full rewrite of an existing scene or automation, keyed by sceneId. It has the create
 * request's content fields but no homeId, and an initializer sets the update endpoint and version.
 */
package com.aliyun.iot.modules.api.intelligence.request;

import com.aliyun.iot.channel.apiclient.RequestApiInfo;

import java.util.List;
import java.util.Map;

/**
 * Rewrites a scene or automation; reBind asks the cloud to bind its devices anew.
 */
public class UpdateIntelligenceRequest extends AbstractRequest {
    {
        API_PATH = RequestApiInfo.PATH_UPDATE_SCENE;
        API_VERSION = RequestApiInfo.APIVERSION_UPDATE_SCENE;
    }

    public String sceneId;
    public boolean enable;
    public String name;
    public String icon;
    public String iconColor;
    public String catalogId;
    public List<Map<String, Object>> caConditions;
    public String mode;
    public String sceneType;
    public String description;
    public Map<String, Object> triggers;
    public Map<String, Object> conditions;
    public List<Map<String, Object>> actions;
    /**
     * A Java boolean field, so it stays false unless the caller sets it.
     */
    public boolean reBind;
}
