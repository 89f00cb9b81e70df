/*
 * Fires a scene by its sceneId; an initializer points every instance at the fire-scene endpoint
 * and version.
 */
package com.aliyun.iot.modules.api.intelligence.request;

import com.aliyun.iot.channel.apiclient.RequestApiInfo;

/**
 * Runs a scene's actions now.
 */
public class ExecuteSceneRequest extends AbstractRequest {
    {
        API_PATH = RequestApiInfo.PATH_FIRE_SCENE;
        API_VERSION = RequestApiInfo.APIVERSION_FIRE_SCENE;
    }

    public String sceneId;
}
