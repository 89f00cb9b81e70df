/*
 * Sends room requests for a home (create, delete, sort, list) to the RoomManagerModel singleton
 * and reflects the results in the attached room-manager view. Each request shows loading first.
 * Its callback then hides loading and either toasts the failure message or updates the view.
 * Callbacks re-read mPresenterView when they fire, so a result that arrives after the view is
 * detached is dropped silently. Every list query shares one lazily created RoomDataListCallBack,
 * whose roomList is replaced on each success and handed to the view.
 */
package com.aliyun.iot.ilop.page.device.room.manager.presenter;

import com.aliyun.alink.linksdk.connectsdk.ApiCallBack;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.ilop.page.device.module.base.IBaseView;
import com.aliyun.iot.ilop.page.device.room.data.RoomData;
import com.aliyun.iot.ilop.page.device.room.manager.view.IRoomManagerView;
import com.aliyun.iot.ilop.page.device.room.model.RoomManagerModel;
import com.aliyun.iot.modules.api.model.RoomModel;
import com.aliyun.iot.modules.api.room.response.RoomListQueryResponse;

import java.util.ArrayList;
import java.util.List;

public class RoomManagerPresenter extends IRoomManagerPresenter {
    public RoomDataListCallBack roomDataListCallBack = null;

    /**
     * Passes the cursor straight through; getRoomListInfo always uses 0, so this class only ever
     * asks for that first position.
     */
    private void getRoomListData(String homeId, RoomDataListCallBack callBack, int last_doc_cursor) {
        RoomManagerModel.getInstance().getRoomListInfo(homeId, callBack, last_doc_cursor);
    }

    @Override
    public void createRoom(String homeId,final String name) {
        // The pre-call check uses a local copy, while the anonymous callbacks below check
        // mPresenterView again because the view may be gone by the time the network answers.
        IBaseView presenterView = mPresenterView;
        if (null != presenterView){
            ((IRoomManagerView) presenterView).showLoading();
        }
        // Every room created here gets the fixed string "room_card_img_default" as its third
        // argument.
        RoomManagerModel.getInstance().createRoom(homeId, name, "room_card_img_default", new ApiCallBack(){
            @Override
            public void onFail(int code, String msg) {
                if (null != mPresenterView){
                    ((IRoomManagerView) mPresenterView).hideLoading();
                    ((IRoomManagerView) mPresenterView).showToast(msg);
                }
            }

            @Override
            public void onSuccess(Object response) {
                if (null != mPresenterView){
                    ((IRoomManagerView) mPresenterView).hideLoading();
                    if (null != response) {
                        // The new room id is taken from the response's toString; the view gets a
                        // RoomData holding only the captured name and this id, and nothing is
                        // added if the response is null.
                        String roomId = response.toString();
                        RoomData roomData = new RoomData();
                        roomData.setName(name);
                        roomData.setRoomId(roomId);
                        ((IRoomManagerView) mPresenterView).addRoomInfo(roomData);
                    }
                }
            }
        });
    }

    @Override
    public void deleteRoom(String homeId,final String roomId) {
        IBaseView presenterView = mPresenterView;
        if (null != presenterView){
            ((IRoomManagerView) presenterView).showLoading();
        }
        RoomManagerModel.getInstance().deleteRoom(homeId, roomId, new ApiCallBack(){
            @Override
            public void onFail(int code, String msg) {
                if (null != mPresenterView){
                    ((IRoomManagerView) mPresenterView).hideLoading();
                    ((IRoomManagerView) mPresenterView).showToast(msg);
                }
            }
            @Override
            public void onSuccess(Object response) {
                if (null != mPresenterView){
                    ((IRoomManagerView) mPresenterView).hideLoading();
                    ((IRoomManagerView) mPresenterView).deleteRoomInfo(roomId);
                }
            }
        });
    }

    @Override
    public void getRoomListInfo(String homeId) {
        IBaseView presenterView = mPresenterView;
        if (null != presenterView){
            ((IRoomManagerView) presenterView).showLoading();
        }
        // Created once and reused, so roomList persists across calls and overlapping queries write
        // into the same list.
        if (null == roomDataListCallBack) {
            roomDataListCallBack = new RoomDataListCallBack();
        }
        getRoomListData(homeId, roomDataListCallBack , 0);
    }

    @Override
    public void sortRoom(String homeId, List<String> sortIds) {
        IBaseView presenterView = mPresenterView;
        if (null != presenterView){
            ((IRoomManagerView) presenterView).showLoading();
        }
        RoomManagerModel.getInstance().sortRoom(homeId, sortIds, new ApiCallBack() {
            @Override
            public void onFail(int code, String msg) {
                if (null != mPresenterView){
                    ((IRoomManagerView) mPresenterView).hideLoading();
                    ((IRoomManagerView) mPresenterView).showToast(msg);
                }
            }

            @Override
            public void onSuccess(Object response) {
                if (null != mPresenterView){
                    ((IRoomManagerView) mPresenterView).hideLoading();
                    ((IRoomManagerView) mPresenterView).sortRoomSuccess();
                }
            }
        });
    }

    /**
     * Inner (non-static) class so its callbacks can reach the presenter's mPresenterView.
     */
    public class RoomDataListCallBack extends ApiCallBack<RoomListQueryResponse> {

        public List<RoomData> roomList = new ArrayList<>();
        public boolean isFirst = true;

        private RoomDataListCallBack() {
        }

        @Override
        public void onSuccess(RoomListQueryResponse roomListQueryResponse) {
            ALog.d("[PageDevice]AbstractPresenter", "数据请求成功");
            if (null != roomListQueryResponse) {
                List<RoomModel> filterItems = roomListQueryResponse.getItems();
                // A null item list and an empty one are treated the same: the cached list is
                // cleared.
                boolean noData = (filterItems == null || filterItems.isEmpty());
                if (!noData) {
                    // Converts every item first, then clears and refills, so the list is replaced
                    // rather than appended; 5 cached rooms followed by a 3-item response leave 3.
                    List<RoomData> tempList = new ArrayList<>();
                    for (RoomModel room : filterItems) {
                        RoomData roomDataInfo = new RoomData(room);
                        tempList.add(roomDataInfo);
                    }
                    //先清空
                    roomList.clear();
                    //添加这次的数据
                    roomList.addAll(tempList);
                } else {
                    //没有数据，清空
                    roomList.clear();
                }

                if (null != mPresenterView){
                    ((IRoomManagerView) mPresenterView).hideLoading();
                    if (null != roomListQueryResponse) {
                        ((IRoomManagerView) mPresenterView).showRoomList(roomList);
                    }
                }
            } else {
                // A null response is routed to the failure path with code 0 and an empty message,
                // so loading is hidden and an empty toast is shown.
                onFail(0, "");
            }

        }

        @Override
        public void onFail(int code, String msg) {
            if (null != mPresenterView){
                ((IRoomManagerView) mPresenterView).hideLoading();
                ((IRoomManagerView) mPresenterView).showToast(msg);
            }
        }
    }

}
