/*
 * Request for renaming a device group, carrying the group id and the new name.
 */
package com.aliyun.iot.ilop.page.device.bean.request;

import com.aliyun.iot.ilop.page.device.bean.response.UpdateGroupResponse;
import com.aliyun.iot.ilop.page.device.module.base.PresenterRequest;

/**
 * 分组名称更新请求
 */
public class UpdateGroupRequest extends PresenterRequest {
    /**
     * Fixes the group update path, version 1.0.1 and the response class.
     */
    public UpdateGroupRequest() {
        path = "/living/devicegroup/group/update";
        version = "1.0.1";
        responseClass = UpdateGroupResponse.class;
    }

    /**
     * group的id
     */
    public String groupId;
    /**
     * group的名称
     */
    public String groupName;
}
