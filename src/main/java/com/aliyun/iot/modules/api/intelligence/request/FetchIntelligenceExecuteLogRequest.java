package com.aliyun.iot.modules.api.intelligence.request;

import com.aliyun.iot.channel.apiclient.RequestApiInfo;

/**
 * Reads the detail of one run (logId) of a scene, a page at a time; the run is looked up by its log id
 * like the failed-log detail.
 */
public class FetchIntelligenceExecuteLogRequest extends AbstractRequest {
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
