package com.aliyun.iot.ilop.page.device.room.manager.view;

import com.aliyun.iot.ilop.page.device.module.base.IBaseView;
import com.aliyun.iot.ilop.page.device.room.data.RoomData;

import java.util.List;

/**
 * A page that manages the rooms of a home: it lists them and shows the ones added, deleted or sorted.
 */
public interface IRoomManagerView extends IBaseView {
    void showRoomList(List<RoomData> roomList);

    void addRoomInfo(RoomData roomData);

    void deleteRoomInfo(String roomId);

    void sortRoomSuccess();
}
