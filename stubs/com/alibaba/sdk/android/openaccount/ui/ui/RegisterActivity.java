/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.openaccount.ui.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.session.SessionManagerService;
import com.alibaba.sdk.android.openaccount.ui.impl.OpenAccountUIServiceImpl;
import com.alibaba.sdk.android.openaccount.ui.widget.CheckCodeInputBox;
import com.alibaba.sdk.android.openaccount.ui.widget.InputBoxWithClear;
import com.alibaba.sdk.android.openaccount.util.ResourceUtils;
import com.aliyun.iot.aep.sdk.login.oa.ui.R;

/**
 * Registering by phone number: the number and the code field; the page that extends it sends the code and goes
 * on to the steps that check it and set the password. A step that ends with RESULT_OK ends the registration.
 * Its callback is the registration's, else the sign-in's.
 */
public class RegisterActivity extends AppCompatActivity {

    public InputBoxWithClear mobileInputBox;
    public CheckCodeInputBox smsCodeInputBox;
    public String clientVerifyData;
    public SessionManagerService sessionManagerService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ali_sdk_openaccount_register);
        sessionManagerService = OpenAccountSDK.getService(SessionManagerService.class);
        mobileInputBox = (InputBoxWithClear) findViewById(R.id.mobile_input_box);
        smsCodeInputBox = (CheckCodeInputBox) findViewById(R.id.sms_code_input_box);
        doUseCustomAttrs(this, null);
    }

    /** The page's own look of the fields, once they exist. */
    public void doUseCustomAttrs(Context context, TypedArray typedArray) {
    }

    public LoginCallback getLoginCallback() {
        return OpenAccountUIServiceImpl._registerCallback != null ? OpenAccountUIServiceImpl._registerCallback
                : OpenAccountUIServiceImpl._loginCallback;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        onUserCancel();
        super.onBackPressed();
    }

    /** The user left without registering: the callback hears of the cancel. */
    public void onUserCancel() {
        LoginCallback callback = getLoginCallback();
        if (callback != null) callback.onFailure(10003, ResourceUtils.getString("ali_sdk_openaccount_message_10003"));
    }
}
