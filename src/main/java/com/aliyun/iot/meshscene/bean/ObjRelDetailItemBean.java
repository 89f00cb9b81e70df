package com.aliyun.iot.meshscene.bean;

import java.util.List;

/**
 * A room or group a mesh scene task is set on, with the devices it holds.
 */
public class ObjRelDetailItemBean {
    private String objId;
    private String objName;
    private List<DisplayDeviceItemBean> displayDeviceInfos;

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public String getObjName() {
        return objName;
    }

    public void setObjName(String objName) {
        this.objName = objName;
    }

    public List<DisplayDeviceItemBean> getDisplayDeviceInfos() {
        return displayDeviceInfos;
    }

    public void setDisplayDeviceInfos(List<DisplayDeviceItemBean> displayDeviceInfos) {
        this.displayDeviceInfos = displayDeviceInfos;
    }
}
