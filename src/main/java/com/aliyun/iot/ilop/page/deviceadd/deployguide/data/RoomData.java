/*
 * Serializable copy of a RoomModel, built by copying its background image, device counts, name,
 * order and room ID through the setters; a null model throws NullPointerException.
 */
package com.aliyun.iot.ilop.page.deviceadd.deployguide.data;

import com.aliyun.iot.modules.api.model.RoomModel;

import java.io.Serializable;

public class RoomData extends RoomModel implements Serializable {
    public RoomData() {
    }

    public RoomData(RoomModel roomModel) {
        this.setBackgroudImage(roomModel.getBackgroudImage());
        this.setDeviceCnt(roomModel.getDeviceCnt());
        this.setDeviceOnlineCnt(roomModel.getDeviceOnlineCnt());
        this.setName(roomModel.getName());
        this.setOrder(roomModel.getOrder());
        this.setRoomId(roomModel.getRoomId());
    }
}
