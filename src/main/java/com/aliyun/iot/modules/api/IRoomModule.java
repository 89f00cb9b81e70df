package com.aliyun.iot.modules.api;

import com.aliyun.alink.linksdk.connectsdk.ApiCallBack;
import com.aliyun.iot.modules.api.model.BaseDeviceModel;
import com.aliyun.iot.modules.api.room.response.RoomListQueryResponse;

import java.util.List;

/**
 * The rooms of a home and the devices in them. Queries take a DataManager strategy.
 */
public interface IRoomModule extends IBaseModule {

    /** Every room of the home (one page that holds them all). */
    void getAllRoomListInfo(int strategy, String homeId, ApiCallBack<RoomListQueryResponse> callBack);

    /** Moves the devices (by iotId) into the home and, when roomId is given, into that room. */
    void updateDeviceHomeAndRoomInfo(String homeId, String roomId, List<BaseDeviceModel> devices, ApiCallBack callBack);
}
