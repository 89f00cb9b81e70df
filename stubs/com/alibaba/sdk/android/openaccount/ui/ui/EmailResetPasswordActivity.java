/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.openaccount.ui.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.session.SessionManagerService;
import com.alibaba.sdk.android.openaccount.ui.impl.OpenAccountUIServiceImpl;
import com.alibaba.sdk.android.openaccount.ui.widget.CheckCodeInputBox;
import com.alibaba.sdk.android.openaccount.ui.widget.InputBoxWithClear;
import com.alibaba.sdk.android.openaccount.ui.widget.NetworkCheckOnClickListener;
import com.aliyun.iot.aep.sdk.login.oa.ui.R;

/**
 * Resetting a password by e-mail: the address and the code sent to it; "next" has the page check the code
 * (goVerifyEmailCode). Its callback is the reset's, else the sign-in's.
 */
public class EmailResetPasswordActivity extends AppCompatActivity {

    public InputBoxWithClear mailInputBox;
    public CheckCodeInputBox checkCodeInputBox;
    public SessionManagerService sessionManagerService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ali_sdk_openaccount_email_reset_password);
        sessionManagerService = OpenAccountSDK.getService(SessionManagerService.class);
        mailInputBox = (InputBoxWithClear) findViewById(R.id.mail_input_box);
        checkCodeInputBox = (CheckCodeInputBox) findViewById(R.id.check_code_input_box);
        findViewById(R.id.next).setOnClickListener(new NetworkCheckOnClickListener() {
            @Override
            public void afterCheck(View v) {
                goVerifyEmailCode();
            }
        });
        useCustomAttrs(this, null);
    }

    /** The page's own look of the fields, once they exist. */
    public void useCustomAttrs(Context context, AttributeSet attrs) {
    }

    /** Checks the code typed; the page that extends this one sends it. */
    public void goVerifyEmailCode() {
    }

    public LoginCallback getLoginCallback() {
        return OpenAccountUIServiceImpl._resetPasswordCallback != null ? OpenAccountUIServiceImpl._resetPasswordCallback
                : OpenAccountUIServiceImpl._loginCallback;
    }

    /** Closes the page after it succeeded, without telling the callback of a cancel. */
    public void finishWithoutCallback() {
        finish();
    }
}
