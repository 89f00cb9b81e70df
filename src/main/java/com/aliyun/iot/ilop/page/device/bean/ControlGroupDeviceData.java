/*
 * Holds one device's identity, display and connection fields, either copied from a BaseDeviceModel
 * when it is built or filled in field by field after the no-argument constructor. The fields are
 * public and can be changed directly; the getters only read them.
 */
package com.aliyun.iot.ilop.page.device.bean;

import com.aliyun.iot.modules.api.model.BaseDeviceModel;

/**
 * A device of a home that a control group can hold: who it is, how it is shown and how it is reached.
 */
public class ControlGroupDeviceData {
    public String iotId;
    public String productKey;
    public String deviceName;
    public String productName;
    public String productImage;
    public String categoryImage;
    public String nickName;
    public String netType;
    public String protocol;
    /**
     * Stays 0 when the no-argument constructor is used and no value is assigned.
     */
    public int status;

    public ControlGroupDeviceData() {
    }

    /**
     * Copies each value once from the model, so later changes to the model do not show up here;
     * the model must not be null.
     */
    public ControlGroupDeviceData(BaseDeviceModel device) {
        iotId = device.getIotId();
        productKey = device.getProductKey();
        deviceName = device.getDeviceName();
        productName = device.getProductName();
        productImage = device.getProductImage();
        categoryImage = device.getCategoryImage();
        nickName = device.getNickName();
        netType = device.getNetType();
        protocol = device.getProtocol();
        status = device.getStatus();
    }

    public String getIotId() {
        return iotId;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductImage() {
        return productImage;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    public String getNickName() {
        return nickName;
    }

    public String getNetType() {
        return netType;
    }

    public String getProtocol() {
        return protocol;
    }

    public int getStatus() {
        return status;
    }
}
