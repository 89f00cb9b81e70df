/*
 * Serializable record of one scanned device, with ten String fields read and written either
 * directly or through plain getters and setters. Its toString gives a compact single-line form,
 * which GetSilentDeviceData.toString uses when printing its list.
 */
package com.aliyun.alink.business.devicecenter.config.genie.network.model;

import android.support.annotation.NonNull;

import java.io.Serializable;

public class ScanDeviceInfo implements Serializable {

    /**
     * Every field is a String, timeTmp included, and defaults to null; no field is validated or
     * parsed here.
     */
    public String userId;
    public String devId;
    public String devType;
    public String icon;
    public String brand;
    public String productKey;
    public String deviceName;
    public String platform;
    public String flowId;
    public String timeTmp;

    public String getBrand() {
        return brand;
    }

    public String getDevId() {
        return devId;
    }

    public String getDevType() {
        return devType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getFlowId() {
        return flowId;
    }

    public String getIcon() {
        return icon;
    }

    public String getPlatform() {
        return platform;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getTimeTmp() {
        return timeTmp;
    }

    public String getUserId() {
        return userId;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setTimeTmp(String timeTmp) {
        this.timeTmp = timeTmp;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * String concatenation always yields a String, so the result is never null even when every
     * field is null.
     */
    @NonNull
    @Override
    public String toString() {
        // Fields appear in declaration order as key:value pairs joined by ';' with none after the
        // last, inside braces; null fields print as "null". With userId "u1", devId "d1" and the
        // rest unset, the output begins "{userId:u1;devId:d1;devType:null;".
        return "{"+
                "userId:" + userId + ";" +
                "devId:" + devId + ";" +
                "devType:"  + devType + ";" +
                "icon:"  + icon + ";" +
                "brand:"  + brand + ";" +
                "productKey:"  + productKey + ";" +
                "deviceName:"  + deviceName + ";" +
                "platform:"  + platform + ";" +
                "flowId:"  + flowId + ";" +
                "timeTmp:"  + timeTmp +
                '}';
    }
}
