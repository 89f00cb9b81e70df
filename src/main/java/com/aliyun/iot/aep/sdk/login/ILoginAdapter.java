package com.aliyun.iot.aep.sdk.login;

import android.app.Activity;
import android.content.Context;

import com.aliyun.iot.aep.sdk.login.data.UserInfo;

/**
 * The sign-in service LoginBusiness works through.
 */
public interface ILoginAdapter {
    boolean isLogin();

    /** The session token the API client sends as iotToken; null when signed out. */
    String getSessionId();

    UserInfo getUserInfo();

    void login(ILoginCallback callback);

    void logout(ILogoutCallback callback);

    void oauthLogin(Activity activity, ILoginCallback callback);

    void showRegister(Context context, Class<?> registerActivity, ILoginCallback callback);

    void registerLoginListener(ILoginStatusChangeListener listener);

    void unRegisterLoginListener(ILoginStatusChangeListener listener);
}
