package com.aliyun.iot.ilop.page.device.bean.request;

import com.aliyun.iot.ilop.page.device.bean.response.TurnOnDeviceResponse;

/**
 * Switches a device on through its switch property.
 */
public class TurnOnDeviceRequest extends IotIdPresenterRequest {
    public TurnOnDeviceRequest() {
        responseClass = TurnOnDeviceResponse.class;
    }
}
