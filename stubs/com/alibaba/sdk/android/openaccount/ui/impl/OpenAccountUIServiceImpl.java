/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.openaccount.ui.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.ui.OpenAccountUIService;
import com.alibaba.sdk.android.openaccount.ui.callback.EmailRegisterCallback;
import com.alibaba.sdk.android.openaccount.ui.ui.LoginActivity;

import java.util.Map;

/** Opens the account pages; the page that ends a flow hands the session to the callback kept here. */
public class OpenAccountUIServiceImpl implements OpenAccountUIService {

    public static LoginCallback _loginCallback;
    public static LoginCallback _registerCallback;
    public static LoginCallback _resetPasswordCallback;
    public static EmailRegisterCallback _emailRegisterCallback;

    @Override
    public void showLogin(Context context, LoginCallback callback) {
        _loginCallback = callback;
        open(context, new Intent(context, LoginActivity.class));
    }

    @Override
    public void showRegister(Context context, Class<?> registerActivity, LoginCallback callback) {
        _registerCallback = callback;
        _loginCallback = callback;
        open(context, new Intent(context, registerActivity));
    }

    @Override
    public void showResetPassword(Context context, Map<String, String> extras, Class<?> resetActivity, LoginCallback callback) {
        _resetPasswordCallback = callback;
        Intent intent = new Intent(context, resetActivity);
        if (extras != null) {
            for (Map.Entry<String, String> extra : extras.entrySet()) intent.putExtra(extra.getKey(), extra.getValue());
        }
        open(context, intent);
    }

    @Override
    public void showResetPassword(Context context, Class<?> resetActivity, LoginCallback callback) {
        showResetPassword(context, null, resetActivity, callback);
    }

    private static void open(Context context, Intent intent) {
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
