package com.aliyun.iot.ilop.page.device.bean.response;

import com.aliyun.iot.ilop.page.device.module.base.PresenterResponse;

/**
 * 更新分组请响应
 */
public class UpdateGroupResponse extends PresenterResponse {

}
