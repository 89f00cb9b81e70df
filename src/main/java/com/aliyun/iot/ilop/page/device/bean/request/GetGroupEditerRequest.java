/*
 * Request holding a current group id and an all-devices group id, aimed at the device query path.
 */
package com.aliyun.iot.ilop.page.device.bean.request;

import com.aliyun.iot.ilop.page.device.bean.response.GetGroupEditerResponse;
import com.aliyun.iot.ilop.page.device.module.base.PresenterRequest;

public class GetGroupEditerRequest extends PresenterRequest{

    /**
     * Shares its path with the device list query but sets no version, unlike the other group
     * requests.
     */
    public GetGroupEditerRequest() {
        path = "/living/devicegroup/devices/query";
        responseClass = GetGroupEditerResponse.class;
    }

    public String curGroupId;

    public String allDeviceGroupId;
}
