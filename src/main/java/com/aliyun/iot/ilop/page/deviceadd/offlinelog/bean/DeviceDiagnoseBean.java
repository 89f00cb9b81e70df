/*
 * Mutable holder for a device's SSID, pk and dn strings, three capability flags and an OTA version
 * string, readable through public fields or the matching getters and setters.
 */
package com.aliyun.iot.ilop.page.deviceadd.offlinelog.bean;

/**
 * Setters store values unchecked; until they are set, the strings are null and the flags false.
 */
public class DeviceDiagnoseBean {
    public String deviceSSID;
    public String pk;
    public String dn;
    public boolean supperLog;//是否支持日志上报
    public boolean supperOta;//是否支持ota升级
    public boolean supperError;//是否支持错误上报
    public String otaVersion;//当前的ota版本

    public String getDeviceSSID() {
        return deviceSSID;
    }

    public void setDeviceSSID(String deviceSSID) {
        this.deviceSSID = deviceSSID;
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public String getDn() {
        return dn;
    }

    public void setDn(String dn) {
        this.dn = dn;
    }

    /**
     * Boolean getters use the is prefix that JavaBean tools expect.
     */
    public boolean isSupperLog() {
        return supperLog;
    }

    public void setSupperLog(boolean supperLog) {
        this.supperLog = supperLog;
    }

    public boolean isSupperOta() {
        return supperOta;
    }

    public void setSupperOta(boolean supperOta) {
        this.supperOta = supperOta;
    }

    public boolean isSupperError() {
        return supperError;
    }

    public void setSupperError(boolean supperError) {
        this.supperError = supperError;
    }

    public String getOtaVersion() {
        return otaVersion;
    }

    public void setOtaVersion(String otaVersion) {
        this.otaVersion = otaVersion;
    }
}
