package com.aliyun.iot.meshscene.bean;

/**
 * A device of a mesh scene task as the scene shows it: its name and its state in the scene (normal, adding,
 * deleting: a device added or removed since the scene was last sent to the devices).
 */
public class DisplayDeviceItemBean {
    private String iotId;
    private String nickName;
    private String status;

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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
