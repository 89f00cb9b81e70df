package com.aliyun.iot.modules.api.intelligence.request;

import com.aliyun.iot.channel.apiclient.RequestApiInfo;

/**
 * Lists the scene run logs up to nowTime, a page at a time.
 */
public class FetchIntelligentLogListRequest extends AbstractRequest {
    {
        API_PATH = RequestApiInfo.PATH_GET_SCENE_LOG_LIST;
        API_VERSION = RequestApiInfo.APIVERSION_GET_SCENE_LOG_LIST;
    }

    public int pageNo;
    public int pageSize;
    public long nowTime;
}
