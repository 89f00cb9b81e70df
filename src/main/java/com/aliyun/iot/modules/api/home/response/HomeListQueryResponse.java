/*
 * Holds one page of homes decoded from the cloud. data starts as an empty list, not null, so
 * callers can iterate it at once.
 */
package com.aliyun.iot.modules.api.home.response;

import com.aliyun.iot.datamanager.NewDataReponse;
import com.aliyun.iot.modules.api.model.HomeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the account's homes.
 */
public class HomeListQueryResponse extends NewDataReponse {
    public int total;
    public int pageNo;
    public int pageSize;
    public List<HomeModel> data = new ArrayList<>();

    public int getTotal() {
        return total;
    }

    public List<HomeModel> getData() {
        return data;
    }
}
