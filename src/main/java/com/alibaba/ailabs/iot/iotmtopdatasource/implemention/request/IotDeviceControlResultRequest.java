/*
 * Names a control-response endpoint with its version and ecode and session flags, and carries a
 * response string and auth info. Unlike the other request classes here, it implements no
 * interface. Its fields are public and start at the defaults below.
 */
package com.alibaba.ailabs.iot.iotmtopdatasource.implemention.request;

public class IotDeviceControlResultRequest {
    /**
     * These are mutable per-instance values, so setAPI_NAME or setVERSION changes only this
     * object.
     */
    public String API_NAME = "mtop.alibaba.aicloud.iot.controlResponse";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = true;
    public boolean NEED_SESSION = true;
    /**
     * Starts null and is filled by direct assignment to the public field.
     */
    public String response = null;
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
}
