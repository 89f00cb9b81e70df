/*
 * Carries one device's upgrade state as serializable fields, all text except needConfirm.
 * OTADeviceInfo.convert fills iotId, desc, step, needConfirm and upgradeStatus, but it leaves pk
 * and dn unset.
 */
package com.aliyun.iot.ilop.page.ota.bean;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class OTAStatusInfo implements Serializable {

    /**
     * 当前OTA步骤
     */
    public String step ;
    /**
     * OTA步骤内容描述
     */
    public String desc ;
    /**
     * 	设备在该云实例下的唯一标识
     */
    public String iotId ;
    /**
     * 当该OTA状态下是否需要手动进行确认
     */
    public boolean needConfirm ;
    /**
     * 升级状态：0：待升级　1：升级中　3：升级失败　4：升级成功
     */
    public String upgradeStatus ;
    /**
     * 设备productKey
     */
    public String pk;

    /**
     * 设备name
     */
    public String dn;

    @NonNull
    @Override
    public String toString() {
        // Leaves out pk and dn, so log lines built from this never show the product key or device
        // name.
        return "OTAStatusInfo{" +
                "iotId='" + iotId + '\'' +
                ", step='" + step + '\'' +
                ", desc='" + desc + '\'' +
                ", needConfirm=" + needConfirm +
                ", upgradeStatus='" + upgradeStatus + '\'' +
                '}';
    }
}
