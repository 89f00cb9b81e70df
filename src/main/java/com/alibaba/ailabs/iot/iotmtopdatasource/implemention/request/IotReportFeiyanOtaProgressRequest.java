/*
 * Describes a POST to an OTA progress-report path, built on BaseApiRequest. It carries iotId,
 * productKey and deviceName, a module name, a firmware version, and a step with a description. Two
 * constructors fill it: the full one sets all seven payload fields, and the short one sets only
 * iotId, firmwareVersion and step. Every field has a setter, so values can still change after
 * construction.
 */
package com.alibaba.ailabs.iot.iotmtopdatasource.implemention.request;

import com.aliyun.alink.linksdk.connectsdk.BaseApiRequest;

public class IotReportFeiyanOtaProgressRequest extends BaseApiRequest {
    /**
     * The method, path and API version are instance fields with setters rather than constants, so
     * one instance can be pointed elsewhere without affecting the others.
     */
    public String REQUEST_METHOD = "POST";
    public String API_PATH = "/living/ota/progress/report";
    public String API_VERSION = "1.0.0";
    /**
     * Every payload field starts as an empty string. Field initializers run before either
     * constructor body, so anything a constructor does not assign keeps the empty value rather
     * than null.
     */
    public String iotId = "";
    public String productKey = "";
    public String deviceName = "";
    public String moduleName = "";
    public String firmwareVersion = "";
    public String step = "";
    public String desc = "";

    /**
     * Assigns all seven arguments as given, so passing null replaces the empty-string default with
     * null.
     */
    public IotReportFeiyanOtaProgressRequest(String iotId, String productKey, String deviceName, String moduleName,
                                             String firmwareVersion, String step, String desc) {
        this.iotId = iotId;
        this.productKey = productKey;
        this.deviceName = deviceName;
        this.moduleName = moduleName;
        this.firmwareVersion = firmwareVersion;
        this.step = step;
        this.desc = desc;
    }


    public String getAPI_PATH() {
        return API_PATH;
    }

    public String getAPI_VERSION() {
        return API_VERSION;
    }

    public String getDesc() {
        return desc;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getIotId() {
        return iotId;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getREQUEST_METHOD() {
        return REQUEST_METHOD;
    }

    public String getStep() {
        return step;
    }

    public void setAPI_PATH(String API_PATH) {
        this.API_PATH = API_PATH;
    }

    public void setAPI_VERSION(String API_VERSION) {
        this.API_VERSION = API_VERSION;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setREQUEST_METHOD(String REQUEST_METHOD) {
        this.REQUEST_METHOD = REQUEST_METHOD;
    }

    public void setStep(String step) {
        this.step = step;
    }

    /**
     * Leaves productKey, deviceName, moduleName and desc at their empty defaults; for example,
     * constructing with (id, fw, step) and then calling getDeviceName returns an empty string.
     * These two constructors are the only ones, so no no-argument form exists.
     */
    public IotReportFeiyanOtaProgressRequest(String iotId, String firmwareVersion, String step) {
        this.iotId = iotId;
        this.firmwareVersion = firmwareVersion;
        this.step = step;
    }
}
