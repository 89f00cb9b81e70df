/*
 * Request for creating a device group. The constructor fixes the API path, the version and the
 * class the response is parsed into, while groupName carries the name.
 */
package com.aliyun.iot.ilop.page.device.bean.request;

import android.text.TextUtils;

import com.aliyun.iot.ilop.page.device.bean.response.CreateGroupResponse;
import com.aliyun.iot.ilop.page.device.module.base.PresenterRequest;

/**
 * 创建分组请求
 */
public class CreateGroupRequest extends PresenterRequest {
    public CreateGroupRequest() {
        path = "/living/devicegroup/group/create";
        version = "1.0.1";
        responseClass = CreateGroupResponse.class;
    }

    /**
     * group的名称
     */
    public String groupName;

    @Override
    public String toString() {
        // Both a null and an empty name print as "null", so the two cases look the same in this
        // string.
        return "groupName:" + (TextUtils.isEmpty(groupName) ? "null" : groupName);
    }
}
