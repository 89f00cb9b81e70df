/*
 * Request for deleting a device group, identified by groupId, with path, version and response
 * class fixed in the constructor.
 */
package com.aliyun.iot.ilop.page.device.bean.request;

import com.aliyun.iot.ilop.page.device.bean.response.DeleteGroupResponse;
import com.aliyun.iot.ilop.page.device.module.base.PresenterRequest;

/**
 * 删除分组请求
 */
public class DeleteGroupRequest extends PresenterRequest {
    public DeleteGroupRequest() {
        path = "/living/devicegroup/group/delete";
        version = "1.0.1";
        responseClass = DeleteGroupResponse.class;
    }

    /**
     * group的id
     */
    public String groupId;
}
