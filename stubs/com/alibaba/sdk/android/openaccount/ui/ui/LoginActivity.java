/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.openaccount.ui.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.alibaba.sdk.android.openaccount.model.Result;
import com.alibaba.sdk.android.openaccount.session.SessionManagerService;
import com.alibaba.sdk.android.openaccount.task.TaskWithDialog;
import com.alibaba.sdk.android.openaccount.ui.OpenAccountUIConfigs;
import com.alibaba.sdk.android.openaccount.ui.OpenAccountUIService;
import com.alibaba.sdk.android.openaccount.ui.impl.OpenAccountUIServiceImpl;
import com.alibaba.sdk.android.openaccount.ui.util.ToastUtils;
import com.alibaba.sdk.android.openaccount.ui.widget.NetworkCheckOnClickListener;
import com.alibaba.sdk.android.openaccount.ui.widget.PasswordInputBox;
import com.alibaba.sdk.android.openaccount.util.OpenAccountUtils;
import com.alibaba.sdk.android.openaccount.util.RpcUtils;
import com.alibaba.sdk.android.openaccount.util.safe.RSAKey;
import com.alibaba.sdk.android.openaccount.util.safe.Rsa;
import com.aliyun.iot.aep.sdk.framework.base.ApiDataCallBack;
import com.aliyun.iot.aep.sdk.framework.region.RegionManager;
import com.aliyun.iot.aep.sdk.login.oa.ui.R;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The sign-in page: account and password; on success the session is kept and the sign-in callback told. "Forgot
 * password" opens the reset page the app configures (UnifyLoginFlow); a reset signs in as well.
 */
public class LoginActivity extends AppCompatActivity {

    public EditText loginIdInput;
    public PasswordInputBox passwordInputBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ali_sdk_openaccount_login);
        loginIdInput = (EditText) findViewById(R.id.login_id);
        passwordInputBox = (PasswordInputBox) findViewById(R.id.login_password);
        passwordInputBox.getEditText().setHint(R.string.ali_sdk_openaccount_text_password);
        findViewById(R.id.login_button).setOnClickListener(new NetworkCheckOnClickListener() {
            @Override
            public void afterCheck(View v) {
                login();
            }
        });
        findViewById(R.id.login_forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPassword();
            }
        });
    }

    public void forgotPassword() {
        OpenAccountSDK.getService(OpenAccountUIService.class).showResetPassword(this,
                OpenAccountUIConfigs.UnifyLoginFlow.resetPasswordActivityClass, new LoginCallback() {
                    @Override
                    public void onSuccess(OpenAccountSession session) {
                        setResult(RESULT_OK);
                        finish();
                        LoginCallback callback = OpenAccountUIServiceImpl._loginCallback;
                        if (callback != null) callback.onSuccess(session);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                    }
                });
    }

    public void login() {
        final String loginId = loginIdInput.getText().toString().trim();
        final String password = passwordInputBox.getInputBoxWithClear().getEditTextContent();
        if (TextUtils.isEmpty(loginId)) {
            loginIdInput.setError(getString(R.string.ali_sdk_openaccount_text_input_required));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            passwordInputBox.getEditText().setError(getString(R.string.ali_sdk_openaccount_text_input_required));
            return;
        }
        new TaskWithDialog<Void, Void, Result<JSONObject>>(this) {
            @Override
            public Result<JSONObject> asyncExecute(Void... params) {
                HashMap<String, Object> request = new HashMap<String, Object>();
                request.put("loginId", loginId);
                try {
                    request.put("password", Rsa.encrypt(password, RSAKey.getRsaPubkey()));
                } catch (Exception e) {
                    return null;
                }
                return RpcUtils.invokeWithRiskControlInfo("loginRequest", request, "login");
            }

            @Override
            public void onPostExecute(final Result<JSONObject> result) {
                super.onPostExecute(result);
                if (result == null || result.code != Result.SUCCESS || result.data == null) {
                    if (result == null) ToastUtils.toastSystemError(context);
                    else ToastUtils.toast(context, result.message, result.code);
                    return;
                }
                // the account's region is asked for and stored before the session is kept, as the code sign-in does
                RegionManager.queryLoginRegion(loginId.contains("@") ? "EMAIL" : "PHONE", loginId, null, new ApiDataCallBack() {
                    @Override
                    public void onSuccess(Object region) {
                        SessionManagerService sessions = OpenAccountSDK.getService(SessionManagerService.class);
                        sessions.updateSession(OpenAccountUtils.createSessionDataFromLoginSuccessResult(OpenAccountUtils.parseLoginSuccessResult(result.data)));
                        setResult(RESULT_OK);
                        finish();
                        LoginCallback callback = OpenAccountUIServiceImpl._loginCallback;
                        if (callback != null) callback.onSuccess(sessions.getSession());
                    }

                    @Override
                    public void onFail(int code, String message) {
                        ToastUtils.toast(context, message, code);
                    }
                });
            }
        }.execute();
    }
}
