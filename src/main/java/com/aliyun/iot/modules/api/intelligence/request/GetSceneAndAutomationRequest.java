package com.aliyun.iot.modules.api.intelligence.request;

import com.aliyun.iot.channel.apiclient.RequestApiInfo;

/**
 * Lists a home's scenes and automations together, a page at a time.
 */
public class GetSceneAndAutomationRequest extends AbstractRequest {
    {
        API_PATH = RequestApiInfo.PATH_GET_ALL_SCENES;
        API_VERSION = RequestApiInfo.APIVERSION_GET_ALL_SCENES;
    }

    public String homeId;
    public int pageNo;
    public int pageSize;
}
