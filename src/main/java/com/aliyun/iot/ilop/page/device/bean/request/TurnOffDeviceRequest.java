package com.aliyun.iot.ilop.page.device.bean.request;

import com.aliyun.iot.ilop.page.device.bean.response.TurnOffDeviceResponse;

/**
 * Switches a device off through its switch property.
 */
public class TurnOffDeviceRequest extends IotIdPresenterRequest {
    public TurnOffDeviceRequest() {
        responseClass = TurnOffDeviceResponse.class;
    }
}
