package com.aliyun.alink.business.devicecenter;

/**
 * A request of the device center's cloud calls: the API it names, its version, whether it needs
 * the session and an encoded payload, and the authorisation it carries.
 */
public interface ApiRequest {
    String getAPI_NAME();

    void setAPI_NAME(String API_NAME);

    String getVERSION();

    void setVERSION(String VERSION);

    boolean isNEED_ECODE();

    void setNEED_ECODE(boolean NEED_ECODE);

    boolean isNEED_SESSION();

    void setNEED_SESSION(boolean NEED_SESSION);

    String getAuthInfo();

    void setAuthInfo(String authInfo);
}
