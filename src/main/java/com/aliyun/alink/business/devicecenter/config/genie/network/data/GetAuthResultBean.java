/*
 * Serializable holder for one device's identity: two integer ids plus type, MAC, name and uuid. It
 * is the model carried by GetAuthResultData. Every getter and setter reads or writes its public
 * field directly, so the fields and accessors are interchangeable.
 */
package com.aliyun.alink.business.devicecenter.config.genie.network.data;

import java.io.Serializable;

public class GetAuthResultBean implements Serializable {

    /**
     * Unset int fields read as 0 and unset String fields as null; nothing here validates or
     * normalises them.
     */
    public int deviceProductId ;
    public int deviceSubModelId ;
    public String deviceType ;
    public String mac ;
    public String name ;
    public String uuid ;

    public int getDeviceProductId() {
        return deviceProductId;
    }

    public int getDeviceSubModelId() {
        return deviceSubModelId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public String getUuid() {
        return uuid;
    }

    public void setDeviceProductId(int deviceProductId) {
        this.deviceProductId = deviceProductId;
    }

    public void setDeviceSubModelId(int deviceSubModelId) {
        this.deviceSubModelId = deviceSubModelId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
