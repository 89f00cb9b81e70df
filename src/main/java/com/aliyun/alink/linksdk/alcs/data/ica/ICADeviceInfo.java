/*
 * Identifies a device by product key and device name, with an optional IP address, and derives a
 * combined device id from them.
 */
package com.aliyun.alink.linksdk.alcs.data.ica;

import android.text.TextUtils;

public class ICADeviceInfo {

    public String productKey;
    public String deviceName;
    public String ip;

    public ICADeviceInfo(String productKey, String deviceName) {
        this(productKey, deviceName, null);
    }

    public ICADeviceInfo(String productKey, String deviceName, String ip) {
        this.productKey = productKey;
        this.deviceName = deviceName;
        this.ip = ip;
    }

    public String getDevId() {
        // A null or empty product key yields the device name alone; otherwise product key "pk" and
        // device name "dn" give "pkdn".
        return TextUtils.isEmpty(productKey) ? deviceName : (productKey + deviceName);
    }

    @Override
    public String toString() {
        // Unlike getDevId, this always concatenates, so a null product key appears as text, e.g.
        // "nulldn".
        return productKey + deviceName;
    }

}
