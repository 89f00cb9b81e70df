/*
 * Gathers in one object what an offline firmware upgrade needs: the device's productKey,
 * deviceName and SSID; the firmware's version, size, md5, sign, signMethod and digestSign; the
 * Android Context; and the OtaOffLineUpgradeHelper start listener. Every field is public and has a
 * plain getter and setter, so values can be set either way. Nothing is validated or defaulted, and
 * unset fields stay null.
 */
package com.aliyun.iot.link.ota.offline.bean;

import android.content.Context;

import com.aliyun.iot.link.ota.offline.sdk.OtaOffLineUpgradeHelper;

public class OtaBean {
    public String productKey;
    public String deviceName;
    public String md5;
    public String signMethod;
    public String sign;
    public String version;
    /**
     * size is kept as text, the same type as OtaFirmwareQueryApi.Response.size, so it can be
     * copied across without conversion.
     */
    public String size;
    public String deviceSSID;
    public String digestSign;
    /**
     * The Context is held by a strong reference for as long as this object is reachable.
     */
    public Context context;

    /**
     * The listener is only stored here; this class never calls it.
     */
    public OtaOffLineUpgradeHelper.IOtaStartUpdateListener iOtaStartUpdateListener;

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }


    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getSignMethod() {
        return signMethod;
    }

    public void setSignMethod(String signMethod) {
        this.signMethod = signMethod;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getDeviceSSID() {
        return deviceSSID;
    }

    public void setDeviceSSID(String deviceSSID) {
        this.deviceSSID = deviceSSID;
    }

    public String getDigestSign() {
        return digestSign;
    }

    public void setDigestSign(String digestSign) {
        this.digestSign = digestSign;
    }

    public OtaOffLineUpgradeHelper.IOtaStartUpdateListener getiOtaStartUpdateListener() {
        return iOtaStartUpdateListener;
    }

    public void setiOtaStartUpdateListener(OtaOffLineUpgradeHelper.IOtaStartUpdateListener iOtaStartUpdateListener) {
        this.iOtaStartUpdateListener = iOtaStartUpdateListener;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
