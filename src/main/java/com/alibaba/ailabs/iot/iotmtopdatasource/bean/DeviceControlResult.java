/*
 * Plain holder for four strings tied to one device: a MAC, a data payload, a message id and a
 * product key. Every field is public and each setter only assigns, so whatever is written through
 * either path is what the matching getter returns, and an unset field stays null.
 */
package com.alibaba.ailabs.iot.iotmtopdatasource.bean;

public class DeviceControlResult {
    public String mac;
    public String data;
    public String messageId;
    public String productKey;

    public String getData() {
        return data;
    }

    public String getMac() {
        return mac;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }
}
