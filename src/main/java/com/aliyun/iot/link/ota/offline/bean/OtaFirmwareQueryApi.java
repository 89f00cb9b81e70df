/*
 * Pairs the request and response of a firmware query as two static nested classes. Request extends
 * OtaBaseRequest and names the device either by iotId or by productKey plus deviceName. Response
 * carries the new firmware's description, name, timestamp, size, sign, signMethod, md5, download
 * url and version, along with the device's current version. All fields are public with plain
 * accessors, and nothing checks which fields are set.
 */
package com.aliyun.iot.link.ota.offline.bean;

import com.aliyun.iot.link.ota.offline.utils.OtaBaseRequest;

import java.io.Serializable;
import java.util.Date;

/**
 * The outer class has no fields of its own and only groups the two types.
 */
public class OtaFirmwareQueryApi implements Serializable {
    /**
     * 固件查询request
     */
    public static class Request extends OtaBaseRequest {
        public String iotId;
        public String productKey;
        public String deviceName;

        /**
         * Leaves all three ids null, to be filled in through setters or the public fields.
         */
        public Request(){
            super();
        }
        /**
         * Identifies the device by iotId alone; productKey and deviceName stay null.
         */
        public Request(String iotId){
            super();
            this.iotId = iotId;
        }
        /**
         * Identifies the device by productKey and deviceName; iotId stays null.
         */
        public Request(String productKey, String deviceName){
            super();
            this.productKey = productKey;
            this.deviceName = deviceName;
        }

        public String getIotId() {
            return iotId;
        }

        public void setIotId(String iotId) {
            this.iotId = iotId;
        }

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
    }

    /**
     * 固件查询respond
     */
    public static class Response implements Serializable {
        public String desc;            // 固件描述信息
        public String name;            // 固件名字
        /**
         * java.util.Date is Serializable, so Response serializes with all its fields.
         */
        public Date timestamp;         // 时间戳
        /**
         * Size is kept as text, not a number; any parsing is up to the code that reads it.
         */
        public String size;            // 固件大小
        public String sign;            // sign验签
        public String signMethod;      // 验签方法
        public String md5;             // md5值
        public String url;             // 升级新固件地址
        /**
         * version is the new firmware's and currentVersion the device's; this class does not
         * compare them.
         */
        public String version;         // 升级新固件版本
        public String currentVersion;  // 设备当前版本

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Date getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(Date timestamp) {
            this.timestamp = timestamp;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public String getSignMethod() {
            return signMethod;
        }

        public void setSignMethod(String signMethod) {
            this.signMethod = signMethod;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getCurrentVersion() {
            return currentVersion;
        }

        public void setCurrentVersion(String currentVersion) {
            this.currentVersion = currentVersion;
        }
    }
}
