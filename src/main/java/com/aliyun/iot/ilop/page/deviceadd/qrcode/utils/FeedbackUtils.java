/*
 * Builds a per-user storage key by appending the logged-in user's id to the given prefix. Returns
 * an empty string when no user is logged in or no session exists.
 */
package com.aliyun.iot.ilop.page.deviceadd.qrcode.utils;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.OpenAccountService;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;

/**
 * 保存在 sp 中的 key
 */
public class FeedbackUtils {

    public static String getSpKeyWithUerId(String value) {
        String userId = "";
        if (LoginBusiness.isLogin()
                && null != OpenAccountSDK.getService(OpenAccountService.class)
                && null != OpenAccountSDK.getService(OpenAccountService.class).getSession()) {
            userId = OpenAccountSDK.getService(OpenAccountService.class).getSession().getUserId();
        } else {
            return "";
        }

        // For prefix "guide_" and user id "42", the key is "guide_42".
        userId = value + userId;
        return userId;
    }

}
