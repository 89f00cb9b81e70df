package com.aliyun.iot.ilop.page.device.mesh.data;

import java.util.List;

/**
 * What a mesh scene task is set on as the cloud takes it: the kind (DEVICE, ROOM, DEVICE_CONTROL_GROUP) and
 * their ids.
 */
public class SightRelObjDTO {
    private String objRelType;
    private List<String> objRelList;

    public String getObjRelType() {
        return objRelType;
    }

    public void setObjRelType(String objRelType) {
        this.objRelType = objRelType;
    }

    public List<String> getObjRelList() {
        return objRelList;
    }

    public void setObjRelList(List<String> objRelList) {
        this.objRelList = objRelList;
    }
}
