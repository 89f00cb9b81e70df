/*
 * Wraps the home's room operations behind one shared instance. The room list goes through the room
 * module that ModuleManager supplies. Create, delete and reorder each fill a HomeBaseRequest
 * subclass and hand it to the private send; each subclass's constructor sets its API path and
 * version. A missing room module and an exception thrown while sending are both reported through
 * onFail with code -1 rather than thrown to the caller.
 */
package com.aliyun.iot.ilop.page.device.room.model;

import com.aliyun.alink.linksdk.connectsdk.ApiCallBack;
import com.aliyun.alink.linksdk.connectsdk.ApiHelper;
import com.aliyun.iot.datamanager.DataManager;
import com.aliyun.iot.modules.api.IRoomModule;
import com.aliyun.iot.modules.api.room.response.RoomListQueryResponse;
import com.aliyun.iot.modules.base.ModuleManager;
import com.aliyun.iot.modules.home.request.HomeBaseRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The rooms of a home in the cloud: listed through the room module; created, deleted and sorted by the
 * home's room requests.
 */
public class RoomManagerModel {
    /**
     * Built eagerly. The class has no instance fields, so every caller shares the same stateless
     * object.
     */
    private static final RoomManagerModel INSTANCE = new RoomManagerModel();

    public static RoomManagerModel getInstance() {
        return INSTANCE;
    }

    public static class RoomCreateRequest extends HomeBaseRequest {
        public String homeId;
        public String name;
        public String backgroudImage;

        public RoomCreateRequest() {
            // The constructor sets the endpoint path and version, so a new request only needs its
            // own fields filled before it is sent.
            API_PATH = "/living/home/room/create";
            API_VERSION = "1.0.0";
        }
    }

    public static class RoomDeleteRequest extends HomeBaseRequest {
        public String homeId;
        public String roomId;

        public RoomDeleteRequest() {
            API_PATH = "/living/home/room/delete";
            API_VERSION = "1.0.0";
        }
    }

    public static class RoomReorderRequest extends HomeBaseRequest {
        public String homeId;
        /**
         * Starts as an empty list rather than null, so sortRoom can call addAll without a check,
         * and a null sortIds still sends an empty list.
         */
        public List<String> roomIdList = new ArrayList<>();

        public RoomReorderRequest() {
            API_PATH = "/living/home/room/reorder";
            API_VERSION = "1.0.0";
        }
    }

    /**
     * All the rooms of the home (the cursor is where a page of them starts; the room module answers them
     * all at once).
     */
    public void getRoomListInfo(String homeId, ApiCallBack<RoomListQueryResponse> callBack, int lastDocCursor) {
        IRoomModule roomModule = ModuleManager.getInstance().getModule(IRoomModule.class);
        // Without the module no request is made, but the caller still gets an answer through
        // onFail(-1, ...).
        if (roomModule == null) {
            callBack.onFail(-1, "no room module");
            return;
        }
        // STRATEGY_REMOTE_PREFER selects DataManager's remote-preferring strategy; homeId and the
        // callback are passed straight through.
        roomModule.getAllRoomListInfo(DataManager.STRATEGY_REMOTE_PREFER, homeId, callBack);
    }

    /**
     * The answer is the new room's id.
     */
    public void createRoom(String homeId, String name, String backgroudImage, ApiCallBack callBack) {
        RoomCreateRequest request = new RoomCreateRequest();
        request.homeId = homeId;
        request.name = name;
        request.backgroudImage = backgroudImage;
        send(request, callBack);
    }

    public void deleteRoom(String homeId, String roomId, ApiCallBack callBack) {
        RoomDeleteRequest request = new RoomDeleteRequest();
        request.homeId = homeId;
        request.roomId = roomId;
        send(request, callBack);
    }

    public void sortRoom(String homeId, List<String> sortIds, ApiCallBack callBack) {
        RoomReorderRequest request = new RoomReorderRequest();
        request.homeId = homeId;
        // A null list is accepted: the reorder request then goes out with an empty roomIdList.
        if (sortIds != null) {
            request.roomIdList.addAll(sortIds);
        }
        send(request, callBack);
    }

    /**
     * Shared by create, delete and reorder. ApiHelper makes the call and invokes the callback;
     * this method only turns a thrown exception into onFail.
     */
    private static void send(HomeBaseRequest request, ApiCallBack callBack) {
        try {
            ApiHelper.getInstance().send(request, callBack);
        } catch (Exception e) {
            // A null callback is allowed, and an exception is then dropped with no report.
            if (callBack != null) {
                callBack.onFail(-1, e.getLocalizedMessage());
            }
        }
    }
}
