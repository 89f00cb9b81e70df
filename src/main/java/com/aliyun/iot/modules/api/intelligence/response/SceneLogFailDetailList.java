package com.aliyun.iot.modules.api.intelligence.response;

import com.aliyun.alink.linksdk.connectsdk.BaseApiResponse;

import java.util.List;

/**
 * A page of the failed actions of a scene run.
 */
public class SceneLogFailDetailList extends BaseApiResponse {
    public int total;
    public int pageNo;
    public int pageSize;
    public List<SceneLogFailDetail> details;
}
