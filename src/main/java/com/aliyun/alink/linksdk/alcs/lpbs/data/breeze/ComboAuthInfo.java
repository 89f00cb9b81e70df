package com.aliyun.alink.linksdk.alcs.lpbs.data.breeze;

/** The access credentials of a combo (Bluetooth and Wi-Fi) device: the current ones, and the ones to sync to it. */
public class ComboAuthInfo {
    public AccessInfo accessInfo;
    public AccessInfo syncAccessInfo;

    public static class AccessInfo {
        public String accessKey;
        public String accessToken;
        public String authCode;
    }
}
