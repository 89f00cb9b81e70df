package com.aliyun.iot.ilop.page.device.bean.response;

import com.aliyun.iot.ilop.page.device.module.base.PresenterResponse;

/**
 * The cloud's answer to TurnOnDeviceRequest; it carries no data.
 */
public class TurnOnDeviceResponse extends PresenterResponse {
}
