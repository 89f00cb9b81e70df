/*
 * A page of rooms read through the data layer: total, pageNo and pageSize place the page, and
 * items holds its rooms. Only total and items have getters.
 */
package com.aliyun.iot.modules.api.room.response;

import com.aliyun.iot.datamanager.NewDataReponse;
import com.aliyun.iot.modules.api.model.RoomModel;

import java.util.List;

/**
 * A page of a home's rooms.
 */
public class RoomListQueryResponse extends NewDataReponse {
    public int total;
    public int pageNo;
    public int pageSize;
    public List<RoomModel> items;

    public int getTotal() {
        return total;
    }

    public List<RoomModel> getItems() {
        return items;
    }
}
