/*
 * Describes one device as a flat set of values: devId, uuid and userId, an identifySign, MAC,
 * source and platform strings, a unicast address and a product key. Each accessor reads or writes
 * exactly one public field with no validation. Callers may therefore skip the setters entirely,
 * and an instance can be left only partly filled.
 */
package com.alibaba.ailabs.iot.iotmtopdatasource.bean;

public class IotDevice {
    public String devId;
    public String identifySign;
    public String uuid;
    public String userId;
    public String mac;
    public String source;
    public String platform;
    /**
     * The only int field, so it defaults to 0 when unset while every other field defaults to null.
     * No range check is applied to the address here.
     */
    public int unicastAddress;
    public String productKey;

    public String getDevId() {
        return devId;
    }

    public String getIdentifySign() {
        return identifySign;
    }

    public String getMac() {
        return mac;
    }

    public String getPlatform() {
        return platform;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getSource() {
        return source;
    }

    public int getUnicastAddress() {
        return unicastAddress;
    }

    public String getUserId() {
        return userId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setIdentifySign(String identifySign) {
        this.identifySign = identifySign;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setUnicastAddress(int unicastAddress) {
        this.unicastAddress = unicastAddress;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}
