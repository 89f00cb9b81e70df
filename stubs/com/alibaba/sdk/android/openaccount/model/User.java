/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.openaccount.model;

/** The account's profile as the service answers it (its openAccount record). */
public class User {
    public String id;
    public String loginId;
    public String displayName;
    public String mobile;
    public String mobileLocationCode;
    public String email;
    public String avatarUrl;
}
