/*
 * Describes one authresult.get call for the mtop layer, carrying bizGroup, bizType, authCode and
 * authInfo, all null by default. The API name, version and flags are exposed and replaceable
 * through the ApiRequest accessors. Ecode and session both start off. The constructor appends
 * ".pre1" to the name in the TEST environment.
 */
package com.aliyun.alink.business.devicecenter.config.genie.network.request;

import com.alibaba.ailabs.tg.app.AbsApplication;
import com.alibaba.ailabs.tg.app.IAppInfo;
import com.aliyun.alink.business.devicecenter.ApiRequest;

import java.io.Serializable;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class GetAuthResultRequest implements ApiRequest, Serializable, IMTOPDataObject {
    public String API_NAME = "mtop.alibaba.aicloud.device.authresult.get";
    /**
     * This request starts at version "2.0", while the other requests here start at "1.0";
     * setVERSION can replace it.
     */
    public String VERSION = "2.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;
    public String bizGroup = null;
    public String bizType = null;
    /**
     * Null until setAuthCode is called; it is sent as given, with no format check here.
     */
    public String authCode =null;
    public String authInfo = null;

    /**
     * Calls getEnv() on AbsApplication.getAppInfo(), so app info must exist at construction. In
     * TEST the name gains ".pre1"; otherwise it stays as declared.
     */
    public GetAuthResultRequest(){
        if (AbsApplication.getAppInfo().getEnv() == IAppInfo.EnvMode.TEST) {
            setPreApiName(".pre1");
        }
    }

    /**
     * Appends rather than replaces; the constructor calls it at most once.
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

    public String getBizGroup() {
        return bizGroup;
    }

    public String getBizType() {
        return bizType;
    }

    public String getAuthCode() {
        return authCode;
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

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    @Override
    public void setAuthInfo(String authInfo) {
        this.authInfo = authInfo;
    }
}
