/*
 * Request object marked with mtopsdk's IMTOPDataObject. It names its endpoint, version and ecode
 * and session flags in its own instance fields, next to a payload of sub-device id, product key,
 * params string and auth info. All payload fields start null and are filled through the setters or
 * by direct assignment.
 */
package com.alibaba.ailabs.iot.iotmtopdatasource.implemention.request;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class BLEControlResultRequest implements IMTOPDataObject {
    /**
     * The API name, version and both flags are ordinary mutable fields rather than constants, so a
     * setter call changes them for this instance only. The defaults are version 1.0 with both
     * flags true.
     */
    public String API_NAME = "mtop.alibaba.aicloud.BLERelated.controlResponse";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = true;
    public boolean NEED_SESSION = true;
    public String subDeviceId = null;
    public String productKey = null;
    public String params = null;
    public String authInfo = null;

    public String getAuthInfo() {
        return authInfo;
    }

    public String getAPI_NAME() {
        return API_NAME;
    }

    public String getVERSION() {
        return VERSION;
    }

    public boolean isNEED_ECODE() {
        return NEED_ECODE;
    }

    public boolean isNEED_SESSION() {
        return NEED_SESSION;
    }

    public void setAPI_NAME(String API_NAME) {
        this.API_NAME = API_NAME;
    }

    public void setVERSION(String VERSION) {
        this.VERSION = VERSION;
    }

    public void setNEED_ECODE(boolean NEED_ECODE) {
        this.NEED_ECODE = NEED_ECODE;
    }

    public void setNEED_SESSION(boolean NEED_SESSION) {
        this.NEED_SESSION = NEED_SESSION;
    }

    public void setAuthInfo(String authInfo) {
        this.authInfo = authInfo;
    }

    public String getSubDeviceId() {
        return subDeviceId;
    }

    public String getParams() {
        return params;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setSubDeviceId(String subDeviceId) {
        this.subDeviceId = subDeviceId;
    }

}
