/*
 * Describes one getSilentScanDevice call for the mtop layer, carrying only authInfo and time.
 * Ecode and session both start on. The API name, version and flags are exposed and replaceable
 * through the ApiRequest accessors. The constructor resets authInfo and time and appends ".pre1"
 * to the name in the TEST environment.
 */
package com.aliyun.alink.business.devicecenter.config.genie.network.request;

import com.alibaba.ailabs.tg.app.AbsApplication;
import com.alibaba.ailabs.tg.app.IAppInfo;
import com.aliyun.alink.business.devicecenter.ApiRequest;

import java.io.Serializable;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class GetSilentDeviceRequest implements ApiRequest, Serializable, IMTOPDataObject {
    public String API_NAME = "mtop.alibaba.aicloud.silenceScanProvision.getSilentScanDevice";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = true;
    public boolean NEED_SESSION = true;

    public String authInfo ;
    /**
     * Default 0 until setTime is called; nothing here derives a value for it.
     */
    public long time ;

    /**
     * Sets authInfo and time before the environment check, which appends ".pre1" only in TEST. The
     * check requires app info to exist, because getEnv() is called on it.
     */
    public GetSilentDeviceRequest(){
        authInfo = null ;
        time = 0L ;

        if (AbsApplication.getAppInfo().getEnv() == IAppInfo.EnvMode.TEST) {
            setPreApiName(".pre1");
        }
    }

    /**
     * Appends each time it is called; a second call would add the suffix twice.
     */
    private void setPreApiName(String pre) {
        API_NAME += pre;
    }

    @Override
    public String getAPI_NAME() {
        return API_NAME;
    }

    @Override
    public String getVERSION() {
        return VERSION;
    }

    @Override
    public boolean isNEED_ECODE() {
        return NEED_ECODE;
    }

    @Override
    public boolean isNEED_SESSION() {
        return NEED_SESSION;
    }

    public String getAuthInfo() {
        return authInfo;
    }

    public long getTime() {
        return time;
    }

    @Override
    public void setAPI_NAME(String API_NAME) {
        this.API_NAME = API_NAME;
    }

    @Override
    public void setVERSION(String VERSION) {
        this.VERSION = VERSION;
    }

    @Override
    public void setNEED_ECODE(boolean NEED_ECODE) {
        this.NEED_ECODE = NEED_ECODE;
    }

    @Override
    public void setNEED_SESSION(boolean NEED_SESSION) {
        this.NEED_SESSION = NEED_SESSION;
    }

    public void setAuthInfo(String authInfo) {
        this.authInfo = authInfo;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
