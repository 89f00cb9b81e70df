package com.aliyun.iot.ilop.page.device.bean.response;

import com.aliyun.iot.ilop.page.device.module.base.PresenterResponse;

/**
 * The cloud's answer to TurnOffDeviceRequest; it carries no data.
 */
public class TurnOffDeviceResponse extends PresenterResponse {
}
