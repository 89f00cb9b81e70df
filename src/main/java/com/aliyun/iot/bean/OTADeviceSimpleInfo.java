/*
 * Serializable record of one device's over-the-air upgrade data: device identity, status, network
 * type, image, current and offered version, and download details such as url, size, md5 and
 * signatures. Four fields carry fastjson JSONField annotations, so a payload can use either of two
 * key names for them while output always uses the primary name. Every other field binds by its own
 * name. All fields are public, and every field except moduleName also has a getter and setter.
 */
package com.aliyun.iot.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class OTADeviceSimpleInfo implements Serializable {

    /**
     * fastjson fills status from either the "status" key or the "deviceStatus" key and writes it
     * back as "status". If neither key is present, the int keeps its default of 0.
     */
    @JSONField(alternateNames = "deviceStatus", name = "status")
    public int status;
    public String catetoryKey;
    /**
     * Accepts "netType" or "deviceNetType" on input and always writes "netType".
     */
    @JSONField(alternateNames = "deviceNetType", name = "netType")
    public String netType;
    public String iotId;
    //productKey
    public String pk;
    /**
     * Accepts "image" or "deviceIcon" on input and always writes "image".
     */
    @JSONField(alternateNames = "deviceIcon", name = "image")
    public String image;
    public String currentVersion;
    public String desc;
    /**
     * Accepts "deviceName" or "deviceDisplayName" on input and always writes "deviceName". This is
     * independent of the separate dn and name fields.
     */
    @JSONField(alternateNames = "deviceDisplayName", name = "deviceName")
    public String deviceName;
    public String deviceSSID;
    public String digestSign;
    public String dn;
    public String md5;
    public String name;
    public String signMethod;
    public String size;
    public String sign;
    public String url;
    public String version;
    public String moduleName;


    /**
     * The no-argument constructor lets fastjson create an empty instance and then fill its fields
     * from the parsed keys.
     */
    public OTADeviceSimpleInfo() {
    }

    public String getCatetoryKey() {
        return catetoryKey;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public String getDesc() {
        return desc;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceSSID() {
        return deviceSSID;
    }

    public String getDigestSign() {
        return digestSign;
    }

    public String getDn() {
        return dn;
    }

    public String getImage() {
        return image;
    }

    public String getIotId() {
        return iotId;
    }

    public String getMd5() {
        return md5;
    }

    public String getName() {
        return name;
    }

    public String getNetType() {
        return netType;
    }

    public String getPk() {
        return pk;
    }

    public String getSign() {
        return sign;
    }

    public String getSignMethod() {
        return signMethod;
    }

    public String getSize() {
        return size;
    }

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    public void setCatetoryKey(String catetoryKey) {
        this.catetoryKey = catetoryKey;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceSSID(String deviceSSID) {
        this.deviceSSID = deviceSSID;
    }

    public void setDigestSign(String digestSign) {
        this.digestSign = digestSign;
    }

    public void setDn(String dn) {
        this.dn = dn;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setSignMethod(String signMethod) {
        this.signMethod = signMethod;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
