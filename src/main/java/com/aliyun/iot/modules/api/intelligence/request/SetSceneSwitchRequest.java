/*
 * Carries an automation's sceneId and its new on/off state; an initializer points every instance
 * at the switch-update endpoint.
 */
package com.aliyun.iot.modules.api.intelligence.request;

import com.aliyun.iot.channel.apiclient.RequestApiInfo;

/**
 * Turns an automation on or off.
 */
public class SetSceneSwitchRequest extends AbstractRequest {
    {
        API_PATH = RequestApiInfo.PATH_UPDATE_SCENE_SWITCH;
        API_VERSION = RequestApiInfo.APIVERSION_UPDATE_SCENE_SWITCH;
    }

    public String sceneId;
    public boolean enable;
}
