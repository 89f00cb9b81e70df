/*
 * Holds one scene task as MeshSceneHelper.save uses it: a task without a taskId is created in the
 * cloud and one with a taskId is updated, and its name, category, targetProperties and
 * sightRelObjDTOList go to those requests unchanged.
 */
package com.aliyun.iot.meshscene.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * A task of a mesh scene: the devices, rooms or groups it is set on (sightRelObjDTOList: objRelType and
 * objRelList) and the properties it sets them to (targetProperties).
 */
public class SightTaskBean {
    /**
     * Null or empty marks a task not yet created; after a successful create, save writes the id
     * from the reply into this same object, so the next save updates it instead.
     */
    private String taskId;
    private String taskName;
    private String homeId;
    private String sightId;
    private int sightNumber;
    private String categoryKey;
    /**
     * Stored only; save neither sends nor reads this count.
     */
    private int deviceCount;
    /**
     * Raw fastjson values kept as received, so their shape is not checked here; save passes both
     * to the create and update requests as they are.
     */
    private JSONArray sightRelObjDTOList;
    private JSONObject targetProperties;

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

    public String getHomeId() {
        return homeId;
    }

    public void setHomeId(String homeId) {
        this.homeId = homeId;
    }

    public String getSightId() {
        return sightId;
    }

    public void setSightId(String sightId) {
        this.sightId = sightId;
    }

    public int getSightNumber() {
        return sightNumber;
    }

    public void setSightNumber(int sightNumber) {
        this.sightNumber = sightNumber;
    }

    public String getCategoryKey() {
        return categoryKey;
    }

    public void setCategoryKey(String categoryKey) {
        this.categoryKey = categoryKey;
    }

    public int getDeviceCount() {
        return deviceCount;
    }

    public void setDeviceCount(int deviceCount) {
        this.deviceCount = deviceCount;
    }

    public JSONArray getSightRelObjDTOList() {
        return sightRelObjDTOList;
    }

    public void setSightRelObjDTOList(JSONArray sightRelObjDTOList) {
        this.sightRelObjDTOList = sightRelObjDTOList;
    }

    public JSONObject getTargetProperties() {
        return targetProperties;
    }

    public void setTargetProperties(JSONObject targetProperties) {
        this.targetProperties = targetProperties;
    }
}
