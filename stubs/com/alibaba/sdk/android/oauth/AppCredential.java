/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.oauth;

/** The app's key with a third-party sign-in platform. */
public class AppCredential {
    public String appKey;
    public String appSecret;
}
