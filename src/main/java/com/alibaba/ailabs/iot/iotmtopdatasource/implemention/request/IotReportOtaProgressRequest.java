/*
 * Carries one MTOP request that reports OTA progress: the endpoint name and version, two boolean
 * flags, an auth string and a status string, each public and also reachable through a getter and
 * setter.
 */
package com.alibaba.ailabs.iot.iotmtopdatasource.implemention.request;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class IotReportOtaProgressRequest implements IMTOPDataObject {

    /**
     * Together with VERSION this names the remote endpoint; both are instance fields with setters,
     * so a single object can be pointed at another name or version.
     */
    public String API_NAME = "mtop.alibaba.aicloud.OTA.reportOtaProgress";

    public String VERSION = "1.0";

    public boolean NEED_ECODE = true;

    public boolean NEED_SESSION = true;

    /**
     * Stays null unless setAuthInfo is called.
     */
    public String authInfo = null;

    /*
        状态
     */
    public String status;

    public String getAPI_NAME() {
        return API_NAME;
    }

    public String getAuthInfo() {
        return authInfo;
    }

    public String getStatus() {
        return status;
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

    public void setAuthInfo(String authInfo) {
        this.authInfo = authInfo;
    }

    public void setNEED_ECODE(boolean NEED_ECODE) {
        this.NEED_ECODE = NEED_ECODE;
    }

    public void setNEED_SESSION(boolean NEED_SESSION) {
        this.NEED_SESSION = NEED_SESSION;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setVERSION(String VERSION) {
        this.VERSION = VERSION;
    }
}
