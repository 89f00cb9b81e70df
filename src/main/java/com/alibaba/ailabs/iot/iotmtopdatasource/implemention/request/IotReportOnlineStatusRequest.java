/*
 * Carries an online status string and auth info to an OTA-related endpoint. The object is marked
 * with mtopsdk's IMTOPDataObject and keeps its API name, version and ecode and session flags as
 * mutable instance fields.
 */
package com.alibaba.ailabs.iot.iotmtopdatasource.implemention.request;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class IotReportOnlineStatusRequest implements IMTOPDataObject {
    /**
     * The defaults are version 1.0 with both flags true. The setters change them for this instance
     * only.
     */
    public String API_NAME = "mtop.alibaba.aicloud.OTA.reportOnlineStatus";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = true;
    public boolean NEED_SESSION = true;
    public String authInfo = null;
    /**
     * Has no initializer, so it stays null until setStatus or a direct assignment. authInfo
     * likewise starts null.
     */
    public String status;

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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
