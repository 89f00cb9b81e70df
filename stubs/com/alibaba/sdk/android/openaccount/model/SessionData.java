/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.openaccount.model;

/** The session the SDK keeps between runs. */
public class SessionData {
    public String sessionId;
    public String iotToken;
    public String refreshToken;
    public Long sessionCreationTime;
    public Long refreshTokenCreationTime;
    public Long expireIn;
    public Integer scenario;
    public User user;
}
