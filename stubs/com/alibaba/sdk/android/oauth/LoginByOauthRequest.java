/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.oauth;

/** A third-party sign-in: the platform, the user's id there, its access token and profile (JSON). */
public class LoginByOauthRequest {
    public int oauthPlateform;
    public String openId;
    public String accessToken;
    public String userData;
}
