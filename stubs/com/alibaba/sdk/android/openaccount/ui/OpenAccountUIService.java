/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.openaccount.ui;

import android.content.Context;

import com.alibaba.sdk.android.openaccount.callback.LoginCallback;

import java.util.Map;

/** Opens the account pages: sign-in, registration and password reset; the callback gets the session. */
public interface OpenAccountUIService {
    void showLogin(Context context, LoginCallback callback);

    void showRegister(Context context, Class<?> registerActivity, LoginCallback callback);

    void showResetPassword(Context context, Map<String, String> extras, Class<?> resetActivity, LoginCallback callback);

    void showResetPassword(Context context, Class<?> resetActivity, LoginCallback callback);
}
