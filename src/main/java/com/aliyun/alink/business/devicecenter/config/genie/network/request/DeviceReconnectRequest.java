/*
 * Describes one device reconnect call for the mtop layer. It carries only uuid and authInfo, with
 * ecode and session both off by default. The API name, version and flags are exposed and
 * replaceable through the ApiRequest accessors. The constructor appends ".pre1" to the name in the
 * TEST environment.
 */
package com.aliyun.alink.business.devicecenter.config.genie.network.request;

import com.alibaba.ailabs.tg.app.AbsApplication;
import com.alibaba.ailabs.tg.app.IAppInfo;
import com.aliyun.alink.business.devicecenter.ApiRequest;

import java.io.Serializable;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class DeviceReconnectRequest implements ApiRequest, Serializable, IMTOPDataObject {
    public String API_NAME = "mtop.alibaba.aicloud.device.reconnect";
    public String VERSION = "1.0";
    /**
     * Both flags start false; setters can turn them on for a single request object.
     */
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;
    public String uuid = null;
    public String authInfo = null;

    /**
     * Calls getEnv() on AbsApplication.getAppInfo(), so app info must exist before construction;
     * only TEST adds the suffix.
     */
    public DeviceReconnectRequest() {
        if (AbsApplication.getAppInfo().getEnv() == IAppInfo.EnvMode.TEST) {
            setPreApiName(".pre1");
        }
    }

    /**
     * Appends rather than replaces, so a second call would add ".pre1" twice.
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

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String getAuthInfo() {
        return authInfo;
    }

    @Override
    public void setAuthInfo(String authInfo) {
        this.authInfo = authInfo;
    }
}
