package com.aliyun.iot.modules.api.controlgroup.response;

import com.aliyun.iot.datamanager.NewDataReponse;
import com.aliyun.iot.modules.api.model.ControlGroupModel;

import java.util.List;

/**
 * A page of a home's control groups; total counts them all.
 */
public class HomeControlGroupQueryResponse extends NewDataReponse {
    public int total;
    public int pageNo;
    public int pageSize;
    public List<ControlGroupModel> data;

    public int getTotal() {
        return total;
    }

    public List<ControlGroupModel> getControlGroupModels() {
        return data;
    }
}
