package com.aliyun.iot.modules.api.intelligence.request;

import com.aliyun.iot.channel.apiclient.RequestApiInfo;

/**
 * Lists a home's scenes (group "0"), a page at a time.
 */
public class GetSceneListRequest extends AbstractRequest {
    {
        API_PATH = RequestApiInfo.PATH_GET_SCENE_LIST;
        API_VERSION = RequestApiInfo.APIVERSION_GET_SCENE_LIST;
    }

    public String groupId = "0";
    public String homeId;
    public int pageNo;
    public int pageSize;
}
