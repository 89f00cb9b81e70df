/*
 * Abstracts fetching a country code string for a given context.
 */
package com.aliyun.iot.ilop.startpage.list.main.loginwelcome;

import android.content.Context;

public interface LoginWelcomeModel {
    String getLocationInfo(Context context);
}
