package com.aliyun.iot.modules.api.controlgroup.response;

import com.aliyun.iot.modules.api.model.ProductInfoModel;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the products of a home that a control group can be made of.
 */
public class ControlGroupPKListQueryResponse implements Serializable {
    public int total;
    public int pageNo;
    public int pageSize;
    public List<ProductInfoModel> data;

    public int getTotal() {
        return total;
    }

    public List<ProductInfoModel> getProductInfoModelList() {
        return data;
    }
}
