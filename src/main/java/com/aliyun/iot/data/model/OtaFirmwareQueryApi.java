/*
 * Groups the request and response shapes for a firmware query about one device. Request extends
 * BaseRequest and names the device either by iotId alone or by the productKey and deviceName pair,
 * through its two argument constructors; the no-argument constructor plus setters allows either.
 * Response only carries the returned data: firmware name, description, current and offered
 * versions, download url, size, md5, signature fields and a timestamp. Neither class checks that
 * its fields are filled or agree with each other.
 */
package com.aliyun.iot.data.model;

import com.aliyun.iot.network.BaseRequest;

import java.io.Serializable;
import java.util.Date;

public class OtaFirmwareQueryApi implements Serializable {

    public static class Request extends BaseRequest {
        public String iotId;

        public String productKey;

        public String deviceName;

        /**
         * Declared explicitly because adding the argument constructors removes the implicit
         * no-argument one.
         */
        public Request() {
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getIotId() {
            return iotId;
        }

        public String getProductKey() {
            return productKey;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public void setIotId(String iotId) {
            this.iotId = iotId;
        }

        public void setProductKey(String productKey) {
            this.productKey = productKey;
        }

        /**
         * Leaves productKey and deviceName null.
         */
        public Request(String iotId) {
            this.iotId = iotId;
        }

        /**
         * Leaves iotId null; nothing here stops a caller from also setting it through setIotId.
         */
        public Request(String productKey, String deviceName) {
            this.productKey = productKey;
            this.deviceName = deviceName;
        }

    }

    public static class Response implements Serializable {
        public String digestSign;

        public String desc;

        public String currentVersion;

        public String name;

        /**
         * Kept as the text received; this class neither computes nor compares it.
         */
        public String md5;

        public String signMethod;

        /**
         * size is a String, not a number, so callers must parse it before any arithmetic.
         */
        public String size;

        public String url;

        public String version;

        /**
         * The only Date field in Response; every other field is a String.
         */
        public Date timestamp;

        public String sign;

        public String getCurrentVersion() {
            return currentVersion;
        }

        public String getDesc() {
            return desc;
        }

        public String getDigestSign() {
            return digestSign;
        }

        public String getMd5() {
            return md5;
        }

        public String getName() {
            return name;
        }

        public String getSign() {
            return sign;
        }

        public String getSignMethod() {
            return signMethod;
        }

        public String getSize() {
            return size;
        }

        public Date getTimestamp() {
            return timestamp;
        }

        public String getUrl() {
            return url;
        }

        public String getVersion() {
            return version;
        }

        public void setCurrentVersion(String currentVersion) {
            this.currentVersion = currentVersion;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setDigestSign(String digestSign) {
            this.digestSign = digestSign;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public void setSignMethod(String signMethod) {
            this.signMethod = signMethod;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public void setTimestamp(Date timestamp) {
            this.timestamp = timestamp;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}
