/*
 * One page of scene run logs, with the total, pageNo and pageSize that the answer reports next to
 * the logs.
 */
package com.aliyun.iot.modules.api.intelligence.response;

import com.aliyun.alink.linksdk.connectsdk.BaseApiResponse;

import java.util.List;

/**
 * A page of scene runs.
 */
public class SceneLogList extends BaseApiResponse {
    public int total;
    public int pageNo;
    public int pageSize;
    public List<SceneLog> logs;
}
