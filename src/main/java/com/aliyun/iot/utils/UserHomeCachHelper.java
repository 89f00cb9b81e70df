package com.aliyun.iot.utils;

/**
 * The home the user chose: the pages that act on "the current home" read it here; the home page
 * sets it, sign-out clears it.
 */
public class UserHomeCachHelper {

    public static volatile String homeID = "";

    public static String userSelectHomeId() {
        return homeID;
    }

    public static void setUserSelectHomeId(String homeId) {
        homeID = homeId == null ? "" : homeId;
    }
}
