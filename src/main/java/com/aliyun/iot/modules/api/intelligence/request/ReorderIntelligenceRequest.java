package com.aliyun.iot.modules.api.intelligence.request;

import com.aliyun.iot.channel.apiclient.RequestApiInfo;

/**
 * Moves a scene (groupId "0") or automation (groupId "1") to targetOrder in its home's list.
 */
public class ReorderIntelligenceRequest extends AbstractRequest {
    {
        API_PATH = RequestApiInfo.PATH_REORDER_SCENE;
        API_VERSION = RequestApiInfo.APIVERSION_REORDER_SCENE;
    }

    public String groupId;
    public String homeId;
    public String sceneId;
    public int targetOrder;
}
