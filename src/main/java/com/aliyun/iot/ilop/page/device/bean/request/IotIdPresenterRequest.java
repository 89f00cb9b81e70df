package com.aliyun.iot.ilop.page.device.bean.request;

import com.aliyun.iot.ilop.page.device.module.base.PresenterRequest;

/**
 * A request about one device, named by its iotId.
 */
public class IotIdPresenterRequest extends PresenterRequest {
    public String iotId;

    @Override
    public String toString() {
        return "iotId:" + iotId + " " + super.toString();
    }
}
