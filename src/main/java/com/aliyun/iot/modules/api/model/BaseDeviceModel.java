/*
 * Holds one device record as public fields with matching getters and setters, extending BaseModel,
 * along with the device's property readings in propertyList. Fastjson fills deviceName from either
 * a "deviceName" or a "name" key. Strings and the list stay null until they are set. status stays
 * 0 and needUpdate stays false until set.
 */
package com.aliyun.iot.modules.api.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class BaseDeviceModel extends BaseModel{
    public String iotId;
    /**
     * Because of alternateNames, fastjson parsing {"name":"lamp"} sets deviceName to "lamp". When
     * fastjson writes this object out, the key is always "deviceName".
     */
    @JSONField(name = "deviceName", alternateNames = {"name"})
    public String deviceName;
    public String productKey;
    public String productName;
    public String productImage;
    public String categoryImage;
    public String panelPageRouterUrl;
    public String nickName;
    public String netType;
    public String thingType;
    public String nodeType;
    /**
     * A plain int, so a record whose status was never set reads 0. No meaning is given here to
     * particular values.
     */
    public int status;
    public String protocol;
    public boolean needUpdate;

    /**
     * Null until a setter or the parser fills it. The getter and setter pass the same list object
     * in and out, so changes a caller makes to that list show up in this model.
     */
    public List<BaseDevicePropertyModel> propertyList;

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

    public String getPanelPageRouterUrl() {
        return panelPageRouterUrl;
    }

    public String getProductImage() {
        return productImage;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getProductName() {
        return productName;
    }

    public List<BaseDevicePropertyModel> getPropertyList() {
        return propertyList;
    }

    public String getProtocol() {
        return protocol;
    }

    public int getStatus() {
        return status;
    }

    public String getThingType() {
        return thingType;
    }

    /**
     * The boolean getter uses the "is" prefix, so bean-style tools see the property as needUpdate.
     */
    public boolean isNeedUpdate() {
        return needUpdate;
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

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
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

    public void setPanelPageRouterUrl(String panelPageRouterUrl) {
        this.panelPageRouterUrl = panelPageRouterUrl;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setPropertyList(List<BaseDevicePropertyModel> propertyList) {
        this.propertyList = propertyList;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setThingType(String thingType) {
        this.thingType = thingType;
    }

    @Override
    public String toString() {
        // Built by concatenation. Strings are wrapped in single quotes but status and needUpdate
        // are not. propertyList prints through List.toString, which calls each element's toString,
        // and a null list prints as "null".
        return "BaseDeviceModel{" +
                "iotId='" + iotId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", productKey='" + productKey + '\'' +
                ", productName='" + productName + '\'' +
                ", productImage='" + productImage + '\'' +
                ", categoryImage='" + categoryImage + '\'' +
                ", panelPageRouterUrl='" + panelPageRouterUrl + '\'' +
                ", nickName='" + nickName + '\'' +
                ", netType='" + netType + '\'' +
                ", thingType='" + thingType + '\'' +
                ", nodeType='" + nodeType + '\'' +
                ", status=" + status +
                ", protocol='" + protocol + '\'' +
                ", needUpdate=" + needUpdate +
                ", propertyList=" + propertyList +
                '}';
    }
}
