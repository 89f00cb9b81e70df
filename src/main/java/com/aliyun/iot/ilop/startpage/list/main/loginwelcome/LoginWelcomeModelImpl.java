/*
 * Returns the country code chosen by CountryUtils.selectCountryCode for the context, passing its
 * value through unchanged, without further processing.
 */
package com.aliyun.iot.ilop.startpage.list.main.loginwelcome;

import android.content.Context;

import com.aliyun.iot.utils.CountryUtils;

public class LoginWelcomeModelImpl implements LoginWelcomeModel{

    @Override
    public String getLocationInfo(Context context) {
        String localCountryCode = CountryUtils.selectCountryCode(context);
        return localCountryCode;
    }
}
