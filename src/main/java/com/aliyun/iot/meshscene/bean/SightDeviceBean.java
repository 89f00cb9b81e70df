/*
 * Plain holder for one candidate device: its iotId, nickname, product name and status, each stored
 * and returned unchanged.
 */
package com.aliyun.iot.meshscene.bean;

/**
 * A device a mesh scene task can be set on.
 */
public class SightDeviceBean {
    private String iotId;
    private String nickName;
    private String productName;
    /**
     * Status is kept as a free string; no set of values is checked here, and it is null until set.
     */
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

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
