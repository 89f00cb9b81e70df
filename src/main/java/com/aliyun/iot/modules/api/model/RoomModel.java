/*
 * Holds one room record with public fields and bean accessors, extending BaseModel. The record has
 * an id, a name, a background image, a creation time, a sort order and device counts.
 */
package com.aliyun.iot.modules.api.model;

public class RoomModel extends BaseModel{
    public String roomId;
    public String name;
    /**
     * Spelled backgroudImage. The field and accessor names share this spelling, so any name-based
     * mapping uses that spelling as well.
     */
    public String backgroudImage;
    public long createMillis;
    public int order;
    /**
     * The total is a long while deviceOnlineCnt is an int. Nothing here checks that the online
     * count stays at or below the total.
     */
    public long deviceCnt;
    public int deviceOnlineCnt;

    public String getBackgroudImage() {
        return backgroudImage;
    }

    public long getCreateMillis() {
        return createMillis;
    }

    public long getDeviceCnt() {
        return deviceCnt;
    }

    public int getDeviceOnlineCnt() {
        return deviceOnlineCnt;
    }

    public String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setBackgroudImage(String backgroudImage) {
        this.backgroudImage = backgroudImage;
    }

    public void setCreateMillis(long createMillis) {
        this.createMillis = createMillis;
    }

    public void setDeviceCnt(long deviceCnt) {
        this.deviceCnt = deviceCnt;
    }

    public void setDeviceOnlineCnt(int deviceOnlineCnt) {
        this.deviceOnlineCnt = deviceOnlineCnt;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
