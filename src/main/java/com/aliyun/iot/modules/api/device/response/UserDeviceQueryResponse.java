package com.aliyun.iot.modules.api.device.response;

import com.aliyun.iot.modules.api.model.BaseDeviceModel;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the devices bound to the account; total counts them all.
 */
public class UserDeviceQueryResponse implements Serializable {
    public int total;
    public int pageNo;
    public int pageSize;
    public List<BaseDeviceModel> data;

    public int getTotal() {
        return total;
    }

    public List<BaseDeviceModel> getDeviceDataList() {
        return data;
    }
}
