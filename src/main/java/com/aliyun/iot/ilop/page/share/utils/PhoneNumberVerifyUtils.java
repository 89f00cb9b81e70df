package com.aliyun.iot.ilop.page.share.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Checks that the account to share with is a phone number of the chosen country code.
 */
public class PhoneNumberVerifyUtils {

    public static final Pattern MAINLAND_CHINA = Pattern.compile("^1\\d{10}$");
    public static final Pattern ANY_COUNTRY = Pattern.compile("^\\d{5,15}$");

    /**
     * @param countryCode the code shown before the number, such as "+86" or "86"
     */
    public boolean isPhone(String phone, String countryCode) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        String code = countryCode == null ? "" : countryCode.replace("+", "").trim();
        if ("86".equals(code)) {
            return MAINLAND_CHINA.matcher(phone).matches();
        }
        return ANY_COUNTRY.matcher(phone).matches();
    }
}
