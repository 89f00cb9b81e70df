/*
 * Describes one checkBindDeviceResult call for the mtop layer. The API name, version and the ecode
 * and session flags are public mutable fields exposed through the ApiRequest accessors. Business
 * parameters (uuid, authInfo, userId, productKey, deviceName, deviceId, platform) start as null
 * and are filled by setters. The constructor appends a ".pre1" suffix to the API name in the TEST
 * environment. The call goes out with neither flag set.
 */
package com.aliyun.alink.business.devicecenter.config.genie.network.request;

import com.alibaba.ailabs.tg.app.AbsApplication;
import com.alibaba.ailabs.tg.app.IAppInfo;
import com.aliyun.alink.business.devicecenter.ApiRequest;

import java.io.Serializable;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class CheckBindDeviceRequest implements ApiRequest, Serializable, IMTOPDataObject {
    /**
     * Not final: the constructor may append a suffix, and setAPI_NAME replaces the whole name,
     * suffix included.
     */
    public String API_NAME = "mtop.alibaba.aicloud.silenceScanProvision.checkBindDeviceResult";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;
    public String uuid = null;
    public String authInfo = null;
    public String userId = null;
    public String productKey = null;
    public String deviceName = null;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Declared after its accessors. Field initialisers still run before the constructor body, so
     * deviceId is null when the constructor runs.
     */
    public String deviceId = null;

    public String platform = null;


    /**
     * Calls getEnv() on AbsApplication.getAppInfo(), so app info must be available whenever a
     * request is created. In TEST the name becomes the base name plus ".pre1"; in any other
     * environment it stays as declared.
     */
    public CheckBindDeviceRequest() {
        if (AbsApplication.getAppInfo().getEnv() == IAppInfo.EnvMode.TEST) {
            setPreApiName(".pre1");
        }
    }

    /**
     * Appends rather than replaces, so each call adds the suffix again; only the constructor calls
     * it, once.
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

    public String getUuid() {
        return uuid;
    }

    /**
     * Implements the ApiRequest accessor, so the mtop layer can read and set authInfo without
     * knowing this class.
     */
    @Override
    public String getAuthInfo() {
        return authInfo;
    }

    public String getUserId() {
        return userId;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getPlatform() {
        return platform;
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

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public void setAuthInfo(String authInfo) {
        this.authInfo = authInfo;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
