package com.aliyun.iot.aep.oa;

import com.alibaba.sdk.android.openaccount.ConfigManager;

import java.util.Locale;

/**
 * The language the account pages and the account service speak.
 */
public class OALanguageHelper {

    public static void setLanguageCode(Locale locale) {
        ConfigManager.getInstance().setLanguage(locale);
    }

    public static Locale getLanguageCode() {
        return ConfigManager.getInstance().getLanguage();
    }
}
