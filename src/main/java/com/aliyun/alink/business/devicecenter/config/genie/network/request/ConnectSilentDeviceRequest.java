/*
 * Describes one sendDevMatchInstrcut call for the mtop layer. It exposes name, version and the
 * ecode and session flags through ApiRequest and carries productKey, deviceId, deviceName,
 * platform, authInfo, flowId and time. Unlike the bind check, both NEED_ECODE and NEED_SESSION
 * start true. The constructor appends ".pre1" to the API name in the TEST environment, and setters
 * may later override any of these values.
 */
package com.aliyun.alink.business.devicecenter.config.genie.network.request;

import com.alibaba.ailabs.tg.app.AbsApplication;
import com.alibaba.ailabs.tg.app.IAppInfo;
import com.aliyun.alink.business.devicecenter.ApiRequest;

import java.io.Serializable;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class ConnectSilentDeviceRequest implements ApiRequest, Serializable, IMTOPDataObject {
    public String API_NAME = "mtop.alibaba.aicloud.silenceScanProvision.sendDevMatchInstrcut";
    public String VERSION = "1.0";
    /**
     * Both flags start true but stay mutable through setNEED_ECODE and setNEED_SESSION.
     */
    public boolean NEED_ECODE = true;
    public boolean NEED_SESSION = true;
    public String productKey = null;
    public String deviceId = null;
    public String deviceName = null;
    public String platform = null;
    public String authInfo = null;

    public String getFlowId() {
        return flowId;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }

    public String flowId = null;
    /**
     * Stays 0 unless setTime is called; nothing here fills in a current time.
     */
    public long time = 0L;

    /**
     * Requires AbsApplication.getAppInfo() to be available, because getEnv() is called on it. In
     * TEST the name gains ".pre1"; otherwise it keeps the declared value.
     */
    public ConnectSilentDeviceRequest() {
        if (AbsApplication.getAppInfo().getEnv() == IAppInfo.EnvMode.TEST) {
            setPreApiName(".pre1");
        }
    }

    /**
     * Appends each time it is called; the constructor calls it at most once.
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

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    @Override
    public void setAuthInfo(String authInfo) {
        this.authInfo = authInfo;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
