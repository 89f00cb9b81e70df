/*
 * Carries the result of creating a group; its payload holds only the new group's identifier.
 */
package com.aliyun.iot.ilop.page.device.bean.response;

import com.aliyun.iot.ilop.page.device.module.base.PresenterResponse;

/**
 * 创建分组响应
 */
public class CreateGroupResponse extends PresenterResponse<CreateGroupResponse.CreateGroupData> {

    public static class CreateGroupData {
        public String groupId;
    }
}
