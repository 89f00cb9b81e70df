/*
 * Plain holder for a control group: its id, name, device count, selection flag and the devices
 * shown under it, with no logic beyond getters and setters.
 */
package com.aliyun.iot.meshscene.bean;

import java.util.List;

/**
 * A control group a mesh scene task can be set on; selected is 1 when the task is set on it.
 */
public class SightGroupBean {
    private String groupId;
    private String groupName;
    /**
     * deviceCount is stored separately from displayDeviceInfoList, so nothing keeps it equal to
     * that list's size.
     */
    private int deviceCount;
    /**
     * An int that reads 0 until set, so a new bean starts as not selected.
     */
    private int selected;
    private List<DisplayDeviceItemBean> displayDeviceInfoList;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getDeviceCount() {
        return deviceCount;
    }

    public void setDeviceCount(int deviceCount) {
        this.deviceCount = deviceCount;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public List<DisplayDeviceItemBean> getDisplayDeviceInfoList() {
        return displayDeviceInfoList;
    }

    public void setDisplayDeviceInfoList(List<DisplayDeviceItemBean> displayDeviceInfoList) {
        this.displayDeviceInfoList = displayDeviceInfoList;
    }
}
