package com.aliyun.iot.ilop.page.device.bean.response;

import com.aliyun.iot.ilop.page.device.module.base.PresenterResponse;

/**
 * 删除分组响应
 */
public class DeleteGroupResponse extends PresenterResponse {
}
