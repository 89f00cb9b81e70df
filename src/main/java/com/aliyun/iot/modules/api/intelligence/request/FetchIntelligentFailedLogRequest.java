package com.aliyun.iot.modules.api.intelligence.request;

import com.aliyun.iot.channel.apiclient.RequestApiInfo;

/**
 * Lists the actions that failed in one run (logId) of a scene.
 */
public class FetchIntelligentFailedLogRequest extends AbstractRequest {
    {
        API_PATH = RequestApiInfo.PATH_GET_SCENE_FAIL_LOG_DETAIL;
        API_VERSION = RequestApiInfo.APIVERSION_GET_SCENE_FAIL_LOG_DETAIL;
    }

    public String logId;
    public String sceneId;
    public long time;
    public int pageNo;
    public int pageSize;
}
