/*
 * Plain bean for one device entry. It is the element type that RhythmCache writes to JSON and
 * parses back, so its property names are the stored JSON keys.
 */
package com.aliyun.alink.linksdk.rhythm.bean;

import androidx.annotation.NonNull;

public class DeviceData {

    public String iotId;
    public String productKey;
    public String deviceName;
    public String syncStatus;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getIotId() {
        return iotId;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getSyncStatus() {
        return syncStatus;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setSyncStatus(String syncStatus) {
        this.syncStatus = syncStatus;
    }

    @NonNull
    @Override
    public String toString() {
        // Only iotId is printed, so logs leave out productKey, deviceName and syncStatus.
        return "iotId=" + iotId;
    }
}
