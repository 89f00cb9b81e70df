/*
 * Describes one device as a bean with public fields and plain getters and setters, plus a selected
 * flag kept alongside the device data. The fields are strings, Byte values and one boolean, so the
 * object can be serialized as a whole through Java serialization. The selected flag lets a list of
 * devices track which entries are chosen. toString prints only the identifiers and the selection
 * so that logs stay short.
 */
package com.aliyun.iot.ilop.page.share.pojo;

import java.io.Serializable;

public class ShareDevice implements Serializable {
    public String categoryImage;
    public String description;  //描述
    public String deviceName;
    public String identityAlias;
    public String identityId;
    public String iotId;
    public String netType;
    public String nickName;
    public String nodeType;
    /**
     * A wrapper Byte, so it can be null when the value is absent, and unboxing it then would
     * throw.
     */
    public Byte   owned;
    public String productImage;
    public String productKey;
    public String productModel;
    public String productName;
    /**
     * Also a nullable Byte, so a null check is needed before comparing it to a primitive value.
     */
    public Byte   status;
    public String thingType;


    /**
     * A primitive that starts as false on each new instance until setSelected is called.
     */
    public boolean selected;
    public String getCategoryImage() {
        return categoryImage;
    }

    public String getDescription() {
        return description;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getIdentityAlias() {
        return identityAlias;
    }

    public String getIdentityId() {
        return identityId;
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

    public Byte getOwned() {
        return owned;
    }

    public String getProductImage() {
        return productImage;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getProductModel() {
        return productModel;
    }

    public String getProductName() {
        return productName;
    }

    /**
     * Uses the get prefix rather than is for this boolean, so code that looks up accessors by name
     * must expect getSelected.
     */
    public boolean getSelected() {
        return selected;
    }

    public Byte getStatus() {
        return status;
    }

    public String getThingType() {
        return thingType;
    }

    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setIdentityAlias(String identityAlias) {
        this.identityAlias = identityAlias;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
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

    public void setOwned(Byte owned) {
        this.owned = owned;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setStatus(Byte status) {
        this.status = status;
    }

    public void setThingType(String thingType) {
        this.thingType = thingType;
    }

    /**
     * Leaves out names, images and product fields, so two devices that differ only in those print
     * the same text.
     */
    @Override
    public String toString() {
        // 精简设备信息的打印
        return "ShareDevice{" +
                "identityId='" + identityId + '\'' +
                ", iotId='" + iotId + '\'' +
                ", selected=" + selected +
                '}';
    }
}
