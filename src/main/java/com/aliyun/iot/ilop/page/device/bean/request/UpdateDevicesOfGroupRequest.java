/*
 * Request for replacing the devices of a group: groupId names the group, and devices lists one
 * wrapper per device id.
 */
package com.aliyun.iot.ilop.page.device.bean.request;

import com.aliyun.iot.ilop.page.device.bean.response.UpdateDevicesOfGroupResponse;
import com.aliyun.iot.ilop.page.device.module.base.PresenterRequest;

import java.util.List;

/**
 * 分组下设备更新请求
 */
public class UpdateDevicesOfGroupRequest extends PresenterRequest {
    /**
     * Sets path and response class but no version, so the inherited version applies.
     */
    public UpdateDevicesOfGroupRequest() {
        path = "/living/devicegroup/devices/update";
        responseClass = UpdateDevicesOfGroupResponse.class;
    }

    /**
     * group的id
     */
    public String groupId;
    public List<DeviceAddingRequest> devices;

    @Override
    public String toString() {
        // The nested element type does not override toString, so the devices part shows object
        // identities, not iotId values.
        return "groupid:" + groupId + "devices:" + devices;
    }

    /**
     * Wraps a single device id so each list element maps to an object with an iotId field.
     */
    public static class DeviceAddingRequest {
        public String iotId;
    }
}
