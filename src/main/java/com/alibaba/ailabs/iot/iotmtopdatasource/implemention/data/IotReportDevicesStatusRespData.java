/*
 * Holds a reply as a two-level tree. The top object carries one OnlineRespModel, which pairs an
 * otaFlag with an optional OtaInfo describing a firmware package: version, size, url, product key
 * and a verify method and value pair. Every level is made of plain public fields with pass-through
 * accessors. Both inner classes override toString, so printing the model also prints its nested
 * OtaInfo in one call.
 */
package com.alibaba.ailabs.iot.iotmtopdatasource.implemention.data;

import com.alibaba.ailabs.tg.mtop.data.BaseDataBean;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class IotReportDevicesStatusRespData extends BaseDataBean implements IMTOPDataObject {

    public OnlineRespModel getModel() {
        return model;
    }

    public void setModel(OnlineRespModel model) {
        this.model = model;
    }

    /**
     * Null unless set, so getModel can return null and callers must check before reading the flag
     * or package details.
     */
    public OnlineRespModel model;

    public static class OnlineRespModel {
        public OtaInfo getOtaInfo() {
            return otaInfo;
        }

        public void setOtaInfo(OtaInfo otaInfo) {
            this.otaInfo = otaInfo;
        }

        public boolean isOtaFlag() {
            return otaFlag;
        }

        public void setOtaFlag(boolean otaFlag) {
            this.otaFlag = otaFlag;
        }

        /**
         * Set independently of otaFlag, so it can be null even when the flag is true, and present
         * when the flag is false.
         */
        public OtaInfo otaInfo;
        public boolean otaFlag;

        @Override
        public String toString() {
            // The concatenation calls otaInfo's own toString, or prints null when it is absent. A
            // fresh instance gives OnlineRespModel{otaInfo=null, otaFlag=false}.
            return "OnlineRespModel{" +
                    "otaInfo=" + otaInfo +
                    ", otaFlag=" + otaFlag +
                    '}';
        }
    }

    public static class OtaInfo {

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * The product key is an int here, while DeviceControlResult, IotDevice and the request
         * classes hold it as a String. Values moving between them need a conversion.
         */
        public int getProductKey() {
            return productKey;
        }

        public void setProductKey(int productKey) {
            this.productKey = productKey;
        }

        public String getVerifyMethod() {
            return verifyMethod;
        }

        public void setVerifyMethod(String verifyMethod) {
            this.verifyMethod = verifyMethod;
        }

        public String getVerifyValue() {
            return verifyValue;
        }

        public void setVerifyValue(String verifyValue) {
            this.verifyValue = verifyValue;
        }

        public String version;
        public int size;
        public String url;
        public int productKey;
        public String verifyMethod;
        public String verifyValue;

        @Override
        public String toString() {
            // String fields are wrapped in single quotes and ints are not. A fresh instance prints
            // OtaInfo{version='null', size=0, url='null', productKey=0, verifyMethod='null',
            // verifyValue='null'}.
            return "OtaInfo{" +
                    "version='" + version + '\'' +
                    ", size=" + size +
                    ", url='" + url + '\'' +
                    ", productKey=" + productKey +
                    ", verifyMethod='" + verifyMethod + '\'' +
                    ", verifyValue='" + verifyValue + '\'' +
                    '}';
        }
    }
}
