/*
 * Holder for the iotId of a device, with getter and setter.
 */
package com.aliyun.iot.ilop.page.share.pojo;

public class AddShareUser {
    public String iotId;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }
}
