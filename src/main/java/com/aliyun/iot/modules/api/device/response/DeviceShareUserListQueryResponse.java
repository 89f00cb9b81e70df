package com.aliyun.iot.modules.api.device.response;

import com.aliyun.iot.modules.api.model.DeviceShareUserModel;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the users a device is bound to or shared with.
 */
public class DeviceShareUserListQueryResponse implements Serializable {
    public int total;
    public int pageNo;
    public int pageSize;
    public List<DeviceShareUserModel> data;

    public int getTotal() {
        return total;
    }

    public List<DeviceShareUserModel> getDeviceShareUserModels() {
        return data;
    }
}
