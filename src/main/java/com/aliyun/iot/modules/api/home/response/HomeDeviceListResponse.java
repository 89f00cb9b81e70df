package com.aliyun.iot.modules.api.home.response;

import com.aliyun.iot.datamanager.NewDataReponse;
import com.aliyun.iot.modules.api.model.HomeDeviceModel;

import java.util.List;

/**
 * A page of a home's devices; kept by the DataManager, so a page the app changes is stored again.
 */
public class HomeDeviceListResponse extends NewDataReponse {
    public int total;
    public int pageNo;
    public int pageSize;
    public List<HomeDeviceModel> items;

    public int getTotal() {
        return total;
    }

    public List<HomeDeviceModel> getItems() {
        return items;
    }

    public void setItems(List<HomeDeviceModel> items) {
        this.items = items;
    }
}
