package com.aliyun.iot.modules.api.intelligence.request;

import com.aliyun.iot.channel.apiclient.RequestApiInfo;

/**
 * Lists a home's automations (group "1"), a page at a time.
 */
public class GetAutomationListRequest extends AbstractRequest {
    {
        API_PATH = RequestApiInfo.PATH_GET_SCENE_LIST;
        API_VERSION = RequestApiInfo.APIVERSION_GET_SCENE_LIST;
    }

    public String groupId = "1";
    public String homeId;
    public int pageNo;
    public int pageSize;
}
