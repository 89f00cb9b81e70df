/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.openaccount.ui.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.session.SessionManagerService;
import com.alibaba.sdk.android.openaccount.ui.impl.OpenAccountUIServiceImpl;
import com.alibaba.sdk.android.openaccount.ui.widget.CheckCodeInputBox;
import com.alibaba.sdk.android.openaccount.ui.widget.InputBoxWithClear;
import com.alibaba.sdk.android.openaccount.ui.widget.PasswordInputBox;
import com.aliyun.iot.aep.sdk.login.oa.ui.R;

/**
 * Registering by e-mail: the address, the code sent to it and the password; the page that extends it sends them.
 * Its callback is the e-mail registration's, else the sign-in's.
 */
public class EmailRegisterActivity extends AppCompatActivity {

    public InputBoxWithClear mailInputBox;
    public CheckCodeInputBox emailCodeInputBox;
    public PasswordInputBox passwordInputBox;
    public Button sendEmailButton;
    public SessionManagerService sessionManagerService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ali_sdk_openaccount_email_register);
        sessionManagerService = OpenAccountSDK.getService(SessionManagerService.class);
        mailInputBox = (InputBoxWithClear) findViewById(R.id.mail_input_box);
        emailCodeInputBox = (CheckCodeInputBox) findViewById(R.id.email_code_input_box);
        passwordInputBox = (PasswordInputBox) findViewById(R.id.password_input_box);
        sendEmailButton = (Button) findViewById(R.id.next);
        useCustomAttrs(this, null);
    }

    /** The page's own look of the fields, once they exist. */
    public void useCustomAttrs(Context context, AttributeSet attrs) {
    }

    public LoginCallback getLoginCallback() {
        return OpenAccountUIServiceImpl._emailRegisterCallback != null ? OpenAccountUIServiceImpl._emailRegisterCallback
                : OpenAccountUIServiceImpl._loginCallback;
    }

    /** Closes the page after it succeeded, without telling the callback of a cancel. */
    public void finishWithoutCancel() {
        finish();
    }
}
