/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.openaccount.ui.ui;

import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.ui.impl.OpenAccountUIServiceImpl;

/** Registering by phone, last step: the new account's password; the account is signed in. */
public class RegisterFillPasswordActivity extends FillPasswordActivity {

    @Override
    public String getRequestKey() {
        return "registerRequest";
    }

    @Override
    public String getTarget() {
        return "register";
    }

    @Override
    public LoginCallback getLoginCallback() {
        return OpenAccountUIServiceImpl._registerCallback != null ? OpenAccountUIServiceImpl._registerCallback : OpenAccountUIServiceImpl._loginCallback;
    }
}
