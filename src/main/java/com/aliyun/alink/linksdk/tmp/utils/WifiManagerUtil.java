package com.aliyun.alink.linksdk.tmp.utils;

/** The phone's local networks. */
public class WifiManagerUtil {

    /** Which local network an address is on. */
    public enum NetworkType {
        WLAN,
        ETHERNET
    }
}
