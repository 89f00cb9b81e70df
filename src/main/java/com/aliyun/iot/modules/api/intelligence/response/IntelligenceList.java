package com.aliyun.iot.modules.api.intelligence.response;

import com.aliyun.alink.linksdk.connectsdk.BaseApiResponse;

import java.util.List;

/**
 * A page of a home's scenes or automations.
 */
public class IntelligenceList extends BaseApiResponse {
    public int total;
    public int pageNo;
    public int pageSize;
    public List<Intelligence> scenes;
}
