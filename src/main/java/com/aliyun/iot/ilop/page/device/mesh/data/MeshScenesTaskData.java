/*
 * Plain getters and setters with no checks; every list field starts null and stays so until set.
 * MeshScenesLocalDataManage keeps these rows in page order, where rows from index 2 on are tasks,
 * and reads deviceDataList to mark the items on the picking page that another task already uses.
 */
package com.aliyun.iot.ilop.page.device.mesh.data;

import com.aliyun.iot.meshscene.bean.DisplayDeviceItemBean;
import com.aliyun.iot.meshscene.bean.ObjRelDetailItemBean;
import com.aliyun.iot.meshscene.bean.TaskTaskactionBean;
import java.util.List;

/**
 * A row of the mesh scene page: the title (key -1001), the tips (key -1002) or a task: its category, the
 * devices, rooms or groups it is set on (objRelType) and the properties it sets them to.
 */
public class MeshScenesTaskData {
    private int key;
    /**
     * Passed on as the taskId extra when the devices of an existing task are opened again.
     */
    private String taskId;
    private String taskName;
    private String categoryKey;
    private String productName;
    private String taskIconUrl;
    /**
     * A number set apart from deviceDataList; nothing here keeps it equal to that list's size.
     */
    private int deviceCount;
    /**
     * Passed on as the objRelType extra; a null or empty value is sent as DEVICE.
     */
    private String objRelType;
    /**
     * Each entry's deviceid is compared with the ids on the picking page; a null list or a null
     * entry is skipped, so the task then marks nothing.
     */
    private List<MeshScenesDeviceData> deviceDataList;
    /**
     * The properties as the page shows them, each with its value and display text; actionList
     * holds the mesh scene library's property beans instead.
     */
    private List<MeshScenesTaskProperData> properDataList;
    private List<TaskTaskactionBean> actionList;
    private List<DisplayDeviceItemBean> displayDeviceInfos;
    private List<ObjRelDetailItemBean> objRelDetailList;

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getCategoryKey() {
        return categoryKey;
    }

    public void setCategoryKey(String categoryKey) {
        this.categoryKey = categoryKey;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getTaskIconUrl() {
        return taskIconUrl;
    }

    public void setTaskIconUrl(String taskIconUrl) {
        this.taskIconUrl = taskIconUrl;
    }

    public int getDeviceCount() {
        return deviceCount;
    }

    public void setDeviceCount(int deviceCount) {
        this.deviceCount = deviceCount;
    }

    public String getObjRelType() {
        return objRelType;
    }

    public void setObjRelType(String objRelType) {
        this.objRelType = objRelType;
    }

    public List<MeshScenesDeviceData> getDeviceDataList() {
        return deviceDataList;
    }

    public void setDeviceDataList(List<MeshScenesDeviceData> deviceDataList) {
        this.deviceDataList = deviceDataList;
    }

    public List<MeshScenesTaskProperData> getProperDataList() {
        return properDataList;
    }

    public void setProperDataList(List<MeshScenesTaskProperData> properDataList) {
        this.properDataList = properDataList;
    }

    public List<TaskTaskactionBean> getActionList() {
        return actionList;
    }

    public void setActionList(List<TaskTaskactionBean> actionList) {
        this.actionList = actionList;
    }

    public List<DisplayDeviceItemBean> getDisplayDeviceInfos() {
        return displayDeviceInfos;
    }

    public void setDisplayDeviceInfos(List<DisplayDeviceItemBean> displayDeviceInfos) {
        this.displayDeviceInfos = displayDeviceInfos;
    }

    public List<ObjRelDetailItemBean> getObjRelDetailList() {
        return objRelDetailList;
    }

    public void setObjRelDetailList(List<ObjRelDetailItemBean> objRelDetailList) {
        this.objRelDetailList = objRelDetailList;
    }
}
