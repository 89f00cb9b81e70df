package com.aliyun.iot.modules.api.intelligence.request;

import com.aliyun.iot.channel.apiclient.RequestApiInfo;

/**
 * Lists a home's devices a scene can use, for a flow type (trigger, condition or action), a page at a time.
 */
public class FetchIntelligenceThingListRequest extends AbstractRequest {
    {
        API_PATH = RequestApiInfo.PATH_GET_SCENE_THING_LIST;
        API_VERSION = RequestApiInfo.APIVERSION_GET_SCENE_THING_LIST;
    }

    public String homeId;
    public int flowType;
    public String sceneType;
    public int pageNum;
    public int pageSize;
}
