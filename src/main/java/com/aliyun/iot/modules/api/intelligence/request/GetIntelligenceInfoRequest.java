/*
 * Fetches one scene or automation by sceneId, with catalogId telling which kind; an initializer
 * sets the scene-info endpoint and version.
 */
package com.aliyun.iot.modules.api.intelligence.request;

import com.aliyun.iot.channel.apiclient.RequestApiInfo;

/**
 * Reads one scene (catalogId "0") or automation (catalogId "1").
 */
public class GetIntelligenceInfoRequest extends AbstractRequest {
    {
        API_PATH = RequestApiInfo.PATH_GET_SCENE_INFO;
        API_VERSION = RequestApiInfo.APIVERSION_GET_SCENE_INFO;
    }

    public String sceneId;
    public String catalogId;
}
