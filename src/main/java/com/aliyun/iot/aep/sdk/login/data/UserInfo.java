package com.aliyun.iot.aep.sdk.login.data;

/**
 * The signed-in account as the pages show it.
 */
public class UserInfo {
    public String userId;
    public String openId;
    public String userNick;
    public String userPhone;
    public String mobileLocationCode;
    public String userEmail;
    public String userAvatarUrl;
}
