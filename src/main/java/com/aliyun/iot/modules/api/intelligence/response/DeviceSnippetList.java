package com.aliyun.iot.modules.api.intelligence.response;

import com.aliyun.alink.linksdk.connectsdk.BaseApiResponse;

import java.util.List;

/**
 * A page of the devices a scene can use.
 */
public class DeviceSnippetList extends BaseApiResponse {
    public int total;
    public int pageNum;
    public int pageSize;
    public List<DeviceSnippet> data;
}
