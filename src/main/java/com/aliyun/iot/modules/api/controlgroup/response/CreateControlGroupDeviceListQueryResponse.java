package com.aliyun.iot.modules.api.controlgroup.response;

import com.aliyun.iot.modules.api.model.BaseDeviceModel;

import java.io.Serializable;
import java.util.List;

/**
 * The devices of one product in a home that a new control group can take.
 */
public class CreateControlGroupDeviceListQueryResponse implements Serializable {
    public int total;
    public List<BaseDeviceModel> data;

    public int getTotal() {
        return total;
    }

    public List<BaseDeviceModel> getDeviceDataList() {
        return data;
    }
}
