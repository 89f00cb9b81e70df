/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.openaccount.model;

/** What a sign-in answers: the session id, its token for the API paths, the refresh token and the account. */
public class LoginSuccessResult {
    public String sid;
    public String token;
    public String refreshToken;
    public Long expiresIn;
    public Long sidCreationTime;
    public Long reTokenCreationTime;
    public Integer scenario;
    public User openAccount;
}
