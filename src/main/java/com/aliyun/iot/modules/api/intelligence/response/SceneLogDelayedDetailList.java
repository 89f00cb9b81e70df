package com.aliyun.iot.modules.api.intelligence.response;

import com.aliyun.alink.linksdk.connectsdk.BaseApiResponse;

import java.util.List;

/**
 * A page of the delayed actions of a scene run.
 */
public class SceneLogDelayedDetailList extends BaseApiResponse {
    public int total;
    public int pageNo;
    public int pageSize;
    public List<SceneLogDelayedDetail> details;
}
