/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.openaccount.ui.ui;

import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.ui.impl.OpenAccountUIServiceImpl;

/** Resetting a password, last step: the new password; the account is signed in with it. */
public class ResetPasswordFillPasswordActivity extends FillPasswordActivity {

    @Override
    public String getRequestKey() {
        return "resetPasswordRequest";
    }

    @Override
    public String getTarget() {
        return "resetpassword";
    }

    @Override
    public LoginCallback getLoginCallback() {
        return OpenAccountUIServiceImpl._resetPasswordCallback;
    }
}
