/*
 * Serializable device record that fastjson fills from the binding list API or from the locally
 * authorised device list, with public fields and bean accessors. Two records are equal when their
 * iotId strings match; otherwise equality falls back to Object identity.
 */
package com.aliyun.iot.aep.page.debug.performance;

import java.io.Serializable;

public class DeviceData implements Serializable {

    public String iotId;

    public String productKey;

    public String deviceName;

    public int owned;

    public String productName;

    public String nickName;

    public String netType;

    /**
     * Compared against 1 elsewhere to select the devices that receive profiler commands; devices
     * with any other value are skipped.
     */
    public int status;

    public String nodeType;

    public String thingType;

    public String categoryImage;

    /**
     * 重写equals, 根据IOT_ID判断是否是同一个设备
     */
    @Override
    public boolean equals(Object objects) {
        // Calls equals on the other record's iotId, so that id must be non-null whenever a
        // DeviceData is compared. This record's own iotId may be null; that gives false and moves
        // on to the identity check.
        if(objects instanceof DeviceData){
            DeviceData deviceData = (DeviceData) objects;
            if(deviceData.getIotId().equals(this.getIotId())){
                return true;
            }
        }
        // Reached when the ids differ or the argument is not a DeviceData, and true only for the
        // same instance.
        return super.equals(objects);
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getIotId() {
        return iotId;
    }

    public String getNetType() {
        return netType;
    }

    public String getNickName() {
        return nickName;
    }

    public String getNodeType() {
        return nodeType;
    }

    public int getOwned() {
        return owned;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getProductName() {
        return productName;
    }

    public int getStatus() {
        return status;
    }

    public String getThingType() {
        return thingType;
    }

    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public void setOwned(int owned) {
        this.owned = owned;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setThingType(String thingType) {
        this.thingType = thingType;
    }
}
