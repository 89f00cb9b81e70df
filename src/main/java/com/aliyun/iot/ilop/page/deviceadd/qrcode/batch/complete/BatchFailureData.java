package com.aliyun.iot.ilop.page.deviceadd.qrcode.batch.complete;

/**
 * A row of the batch-add failure page: the header (type 1: the failure text in the name, "success/total" in the mac)
 * or a device that failed, with its name, address, error code and message.
 */
public class BatchFailureData {
    public int type;
    public String dviceName;
    public String mac;
    public String errorCode;
    public String errorMessage;
    public String name;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDviceName() {
        return dviceName;
    }

    public void setDviceName(String dviceName) {
        this.dviceName = dviceName;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
