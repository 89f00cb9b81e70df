/*
 * Names the scene or automation to delete by sceneId; an initializer points every instance at the
 * delete endpoint.
 */
package com.aliyun.iot.modules.api.intelligence.request;

import com.aliyun.iot.channel.apiclient.RequestApiInfo;

/**
 * Deletes a scene or automation.
 */
public class DeleteIntelligenceRequest extends AbstractRequest {
    {
        API_PATH = RequestApiInfo.PATH_DELETE_SCENE;
        API_VERSION = RequestApiInfo.APIVERSION_DELETE_SCENE;
    }

    public String sceneId;
}
