package com.aliyun.iot.meshscene.bean;

/**
 * A device a mesh scene is sent to: its id, name and Bluetooth address.
 */
public class SightGroupTaskConfigDeviceBean {
    private String iotId;
    private String nickName;
    private String mac;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
