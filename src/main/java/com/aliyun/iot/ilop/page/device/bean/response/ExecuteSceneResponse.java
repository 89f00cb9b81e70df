package com.aliyun.iot.ilop.page.device.bean.response;

import com.aliyun.iot.ilop.page.device.module.base.PresenterResponse;

/**
 * 执行场景响应
 */
public class ExecuteSceneResponse extends PresenterResponse {

}
