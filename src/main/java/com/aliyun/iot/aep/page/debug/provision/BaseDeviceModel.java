/*
 * Holds one device entry as public fields, each with a JavaBean getter and setter, on top of
 * BaseModel, so JSON tools can fill it through either path. fastjson fills deviceName from a
 * "deviceName" key or from a "name" key. The nested SimpleDeviceData adds two display flags on top
 * of the library's own BaseDeviceModel.
 */
package com.aliyun.iot.aep.page.debug.provision;

import com.alibaba.fastjson.annotation.JSONField;
import com.aliyun.iot.modules.api.model.BaseDevicePropertyModel;
import com.aliyun.iot.modules.api.model.BaseModel;

import java.util.List;

public class BaseDeviceModel extends BaseModel {

    /**
     * Extends the library class by its fully qualified name because the simple name
     * BaseDeviceModel resolves to the enclosing class here.
     */
    public static class SimpleDeviceData extends com.aliyun.iot.modules.api.model.BaseDeviceModel {
        /**
         * showDivided starts as true, while isAdded starts as false until something sets it.
         */
        public boolean showDivided = true;
        public boolean isAdded;
    }

    public String categoryImage;
    /**
     * Applies to the deviceName field below despite the blank line. When reading JSON, fastjson
     * accepts either "deviceName" or "name"; when writing, it uses "deviceName".
     */
    @JSONField(name = "deviceName", alternateNames = "name")

    public String deviceName;
    public String iotId;
    public boolean needUpdate;
    public String netType;
    public String nickName;
    public String nodeType;
    public String panelPageRouterUrl;
    public String productImage;
    public String productKey;
    public String productName;
    /**
     * Stays null until it is set or deserialized. The getter and setter pass the same list
     * reference through without copying it.
     */
    public List<BaseDevicePropertyModel> propertyList;
    public String protocol;
    public int status;
    public String thingType;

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
     * The boolean getter uses the "is" prefix, so bean tools see the property as "needUpdate",
     * which matches the field name.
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
}
