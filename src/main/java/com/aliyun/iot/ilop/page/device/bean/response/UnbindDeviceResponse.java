package com.aliyun.iot.ilop.page.device.bean.response;

import com.aliyun.iot.ilop.page.device.module.base.PresenterResponse;

/**
 * The cloud's answer to UnbindDeviceRequest; it carries no data.
 */
public class UnbindDeviceResponse extends PresenterResponse {
}
