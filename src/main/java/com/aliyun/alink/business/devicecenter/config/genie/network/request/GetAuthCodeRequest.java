/*
 * Describes one authcode.get call for the mtop layer, carrying bizGroup, bizType and authInfo, all
 * null by default. The API name, version and the ecode and session flags are exposed and
 * replaceable through the ApiRequest accessors. The constructor appends ".pre1" to the name in the
 * TEST environment.
 */
package com.aliyun.alink.business.devicecenter.config.genie.network.request;

import com.alibaba.ailabs.tg.app.AbsApplication;
import com.alibaba.ailabs.tg.app.IAppInfo;
import com.aliyun.alink.business.devicecenter.ApiRequest;

import java.io.Serializable;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class GetAuthCodeRequest implements ApiRequest, Serializable, IMTOPDataObject {
    public String API_NAME = "mtop.alibaba.aicloud.device.authcode.get";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    /**
     * Session is required by default while ecode is not; both can be changed per request through
     * the setters.
     */
    public boolean NEED_SESSION = true;
    public String bizGroup = null;
    public String bizType = null;
    public String authInfo = null;

    /**
     * In TEST the name ends in ".pre1"; any other environment keeps the declared name. Requires
     * app info to exist, because getEnv() is called on it.
     */
    public GetAuthCodeRequest(){
        if (AbsApplication.getAppInfo().getEnv() == IAppInfo.EnvMode.TEST) {
            setPreApiName(".pre1");
        }
    }

    /**
     * Appends each time it is called; only the constructor calls it.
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

    /**
     * bizGroup and bizType are passed through unchanged; nothing here checks them for null or
     * empty values.
     */
    public String getBizGroup() {
        return bizGroup;
    }

    public String getBizType() {
        return bizType;
    }

    @Override
    public String getAuthInfo() {
        return authInfo;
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

    public void setBizGroup(String bizGroup) {
        this.bizGroup = bizGroup;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    @Override
    public void setAuthInfo(String authInfo) {
        this.authInfo = authInfo;
    }
}
