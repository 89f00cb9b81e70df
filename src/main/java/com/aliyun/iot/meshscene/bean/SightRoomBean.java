/*
 * Plain holder for a room: its id, name, device count and the devices listed under it, with no
 * logic beyond getters and setters.
 */
package com.aliyun.iot.meshscene.bean;

import java.util.List;

/**
 * A room a mesh scene task can be set on, with its devices of the category.
 */
public class SightRoomBean {
    private String roomId;
    private String roomName;
    /**
     * Set independently of displayDeviceInfoList; nothing here keeps the count equal to the list's
     * size.
     */
    private int deviceCount;
    /**
     * Null until set; the setter keeps the caller's list reference.
     */
    private List<DisplayDeviceItemBean> displayDeviceInfoList;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public int getDeviceCount() {
        return deviceCount;
    }

    public void setDeviceCount(int deviceCount) {
        this.deviceCount = deviceCount;
    }

    public List<DisplayDeviceItemBean> getDisplayDeviceInfoList() {
        return displayDeviceInfoList;
    }

    public void setDisplayDeviceInfoList(List<DisplayDeviceItemBean> displayDeviceInfoList) {
        this.displayDeviceInfoList = displayDeviceInfoList;
    }
}
