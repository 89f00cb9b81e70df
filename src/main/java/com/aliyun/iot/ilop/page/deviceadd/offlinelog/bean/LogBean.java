/*
 * Serializable holder of text fields (token, logName, dn, pk, logNameSign, sign, data, otaVersion,
 * filePath) and int fields (signSecretType, fragmentCount, index, logSize, size, logMode). Each is
 * exposed as a public field plus a getter and setter that store values unchecked.
 */
package com.aliyun.iot.ilop.page.deviceadd.offlinelog.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape; adding, removing or
 * retyping a field changes it, and older serialized instances then fail to deserialize.
 */
public class LogBean implements Serializable
{
    public String token;
    public String logName;
    public String dn;
    public String pk;
    public String logNameSign;
    public String sign;
    public int signSecretType;
    /**
     * fragmentCount, index, logSize and size are independent ints. No accessor checks them against
     * each other, so any relation among them is up to the code that fills the bean.
     */
    public int fragmentCount;
    public int index;
    public int logSize;
    public int size;
    public String data;
    public String otaVersion;
    public String filePath;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getOtaVersion() {
        return otaVersion;
    }

    public void setOtaVersion(String otaVersion) {
        this.otaVersion = otaVersion;
    }

    public String getLogName() {
        return logName;
    }

    public void setLogName(String logName) {
        this.logName = logName;
    }

    public String getDn() {
        return dn;
    }

    public void setDn(String dn) {
        this.dn = dn;
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public String getLogNameSign() {
        return logNameSign;
    }

    public void setLogNameSign(String logNameSign) {
        this.logNameSign = logNameSign;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getSignSecretType() {
        return signSecretType;
    }

    public void setSignSecretType(int signSecretType) {
        this.signSecretType = signSecretType;
    }

    public int getFragmentCount() {
        return fragmentCount;
    }

    public void setFragmentCount(int fragmentCount) {
        this.fragmentCount = fragmentCount;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getLogSize() {
        return logSize;
    }

    public void setLogSize(int logSize) {
        this.logSize = logSize;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Declared below the accessors but serialized like every other field, and it is 0 until set.
     */
    public int logMode;
    public int getLogMode()
    {
        return logMode;
    }
    public void setLogMode(int logMode)
    {
        this.logMode = logMode;
    }

}
