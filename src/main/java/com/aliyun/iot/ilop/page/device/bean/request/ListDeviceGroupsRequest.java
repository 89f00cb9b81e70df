/*
 * Request for listing device groups; it has no parameters of its own, only a fixed path, version
 * and response class.
 */
package com.aliyun.iot.ilop.page.device.bean.request;

import com.aliyun.iot.ilop.page.device.bean.response.ListDeviceGroupsResponse;
import com.aliyun.iot.ilop.page.device.module.base.PresenterRequest;

/**
 * 拉取分组列表请求
 */
public class ListDeviceGroupsRequest extends PresenterRequest {
    /**
     * Each instance targets the same group list endpoint, so callers need only construct it.
     */
    public ListDeviceGroupsRequest() {
        path = "/living/devicegroup/group/list";
        version = "1.0.1";
        responseClass = ListDeviceGroupsResponse.class;
    }
}
