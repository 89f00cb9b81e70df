/*
 * Request for unbinding a device from the account; it adds no fields to its inherited device-id
 * request.
 */
package com.aliyun.iot.ilop.page.device.bean.request;

import com.aliyun.iot.ilop.page.device.bean.response.UnbindDeviceResponse;

/**
 * 设备解绑请求
 */
public class UnbindDeviceRequest extends IotIdPresenterRequest {
    /**
     * Fixes the unbind path, version 1.0.2 and the response class.
     */
    public UnbindDeviceRequest() {
        path = "/uc/unbindAccountAndDev";
        version = "1.0.2";
        responseClass = UnbindDeviceResponse.class;
    }
}
