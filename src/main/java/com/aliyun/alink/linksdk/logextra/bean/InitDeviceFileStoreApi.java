/*
 * Plain data holders for the file-create call. Request lists the fields of a create request, and
 * Reponse holds the grant values that InitDeviceFileStore copies out of the reply. Both expose
 * public fields alongside getters and setters, so a value can be set or read either way, and
 * neither path checks it.
 */
package com.aliyun.alink.linksdk.logextra.bean;

import java.io.Serializable;

public class InitDeviceFileStoreApi implements Serializable {
    /**
     * Boxed Long and Integer let fileSize and signSecretType stay null when unset, unlike the
     * primitive long and int that InitDeviceFileStore.get takes.
     */
    public static class Request {
        public String productKey;
        public String deviceName;
        public String sign;
        public String iotId;
        public String fileName;
        public Long fileSize;
        public Integer signSecretType;

        public String getProductKey() {
            return productKey;
        }

        /**
         * Setters only assign, so null or empty values are accepted as given.
         */
        public void setProductKey(String productKey) {
            this.productKey = productKey;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public String getIotId() {
            return iotId;
        }

        public void setIotId(String iotId) {
            this.iotId = iotId;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public Long getFileSize() {
            return fileSize;
        }

        public void setFileSize(Long fileSize) {
            this.fileSize = fileSize;
        }

        public Integer getSignSecretType() {
            return signSecretType;
        }

        public void setSignSecretType(Integer signSecretType) {
            this.signSecretType = signSecretType;
        }
    }

    /**
     * Every field is a String, including expire, so values are kept in the form fastjson getString
     * returns and any parsing is left to the reader.
     */
    public static class Reponse implements Serializable {
        /**
         * Identifier of the upload slot; UpdateDeviceFileStoreStatus sends a fileStoreId back
         * under the same key name.
         */
        public String fileStoreId;
        public String accessKey;
        public String dir;
        public String expire;
        public String host;
        public String signature;
        public String policy;

        public String getAccessKey() {
            return accessKey;
        }

        public void setAccessKey(String accessKey) {
            this.accessKey = accessKey;
        }

        public String getDir() {
            return dir;
        }

        public void setDir(String dir) {
            this.dir = dir;
        }

        public String getExpire() {
            return expire;
        }

        public void setExpire(String expire) {
            this.expire = expire;
        }

        public String getFileStoreId() {
            return fileStoreId;
        }

        public void setFileStoreId(String fileStoreId) {
            this.fileStoreId = fileStoreId;
        }

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public String getPolicy() {
            return policy;
        }

        public void setPolicy(String policy) {
            this.policy = policy;
        }

        public String getSignature() {
            return signature;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }


    }
}
