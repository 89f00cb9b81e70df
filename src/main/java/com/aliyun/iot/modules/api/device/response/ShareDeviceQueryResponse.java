package com.aliyun.iot.modules.api.device.response;

import com.aliyun.iot.datamanager.NewDataReponse;
import com.aliyun.iot.modules.api.model.ShareDeviceModue;

import java.util.List;

/**
 * A page of the devices others share with the account; kept by the DataManager.
 */
public class ShareDeviceQueryResponse extends NewDataReponse {
    public int total;
    public int pageNo;
    public int pageSize;
    public List<ShareDeviceModue> data;

    public int getTotal() {
        return total;
    }

    public List<ShareDeviceModue> getDeviceList() {
        return data;
    }

    public void setDeviceList(List<ShareDeviceModue> deviceList) {
        this.data = deviceList;
    }
}
