/*
 * Sends the room calls of the home API: the room list goes through the DataManager with the
 * caller's strategy, while moving devices goes straight to the ApiHelper. Each call fills a
 * request object whose API_PATH and API_VERSION pick the endpoint. Both paths turn an exception
 * thrown while handing the request over into onFail(-1, message) on the callback. isInit only
 * records that initModule was called.
 */
package com.aliyun.iot.modules.room;

import com.aliyun.alink.linksdk.connectsdk.ApiCallBack;
import com.aliyun.alink.linksdk.connectsdk.ApiHelper;
import com.aliyun.alink.linksdk.connectsdk.BaseApiRequest;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.datamanager.DataManager;
import com.aliyun.iot.modules.api.IRoomModule;
import com.aliyun.iot.modules.api.model.BaseDeviceModel;
import com.aliyun.iot.modules.api.room.response.RoomListQueryResponse;
import com.aliyun.iot.modules.home.request.HomeBaseRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements IRoomModule: each call is a request to the home API, sent through the ApiHelper.
 */
public class RoomModule implements IRoomModule {
    public static final String TAG = "RoomModule";
    /** The page size that holds every room of a home. */
    public static final int ALL_PAGE_SIZE = 100;

    /**
     * Asks for the rooms of homeId as the first page of up to 100 rooms.
     */
    public static class RoomListQueryRequest extends HomeBaseRequest {
        public String homeId;
        public int pageNo = 1;
        public int pageSize = ALL_PAGE_SIZE;

        public RoomListQueryRequest() {
            API_PATH = "/living/home/room/list";
            API_VERSION = "1.0.0";
        }
    }

    /**
     * Moves the devices, listed by iotId, into roomId of homeId; the list starts empty so the
     * update call can add to it without a null check.
     */
    public static class DeviceHomeRoomUpdateRequest extends HomeBaseRequest {
        public String homeId;
        public String roomId;
        public List<String> iotIdList = new ArrayList<>();

        public DeviceHomeRoomUpdateRequest() {
            API_PATH = "/living/home/room/device/update";
            API_VERSION = "1.0.0";
        }
    }

    @Override
    public void getAllRoomListInfo(int strategy, String homeId, ApiCallBack<RoomListQueryResponse> callBack) {
        RoomListQueryRequest request = new RoomListQueryRequest();
        // homeId is passed on as given, null included; the strategy only decides where the
        // DataManager answers from.
        request.homeId = homeId;
        query(request, callBack, strategy);
    }

    @Override
    public void updateDeviceHomeAndRoomInfo(String homeId, String roomId, List<BaseDeviceModel> devices, ApiCallBack callBack) {
        DeviceHomeRoomUpdateRequest request = new DeviceHomeRoomUpdateRequest();
        request.homeId = homeId;
        request.roomId = roomId;
        // A null device list sends an empty iotIdList; otherwise each device's iotId is added in
        // list order, duplicates kept.
        if (devices != null) {
            for (BaseDeviceModel device : devices) {
                request.iotIdList.add(device.getIotId());
            }
        }
        // Device moves skip the DataManager, so no cache strategy applies to them.
        send(request, callBack);
    }

    /**
     * Only initModule sets this and nothing in this class clears it; the atomic makes the flag
     * visible across threads.
     */
    public AtomicBoolean isInit = new AtomicBoolean(false);

    @Override
    public void initModule() {
        isInit.set(true);
    }

    @Override
    public boolean isModuleInitialized() {
        return isInit.get();
    }

    /** Sends the request; a request that cannot go out fails with -1. */
    private static void send(BaseApiRequest request, ApiCallBack callBack) {
        try {
            ApiHelper.getInstance().send(request, callBack);
        } catch (Exception e) {
            ALog.e(TAG, e.getMessage());
            if (callBack != null) {
                callBack.onFail(-1, e.getLocalizedMessage());
            }
        }
    }

    /** Asks through the DataManager, which answers from the cloud or its cache as the strategy says. */
    private static void query(BaseApiRequest request, ApiCallBack callBack, int strategy) {
        try {
            DataManager.get(request, callBack, strategy);
        } catch (Exception e) {
            ALog.e(TAG, e.getMessage());
            if (callBack != null) {
                callBack.onFail(-1, e.getLocalizedMessage());
            }
        }
    }
}
