/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.openaccount.ui.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.model.LoginSuccessResult;
import com.alibaba.sdk.android.openaccount.model.Result;
import com.alibaba.sdk.android.openaccount.model.SessionData;
import com.alibaba.sdk.android.openaccount.session.SessionManagerService;
import com.alibaba.sdk.android.openaccount.ui.task.TaskWithToastMessage;
import com.alibaba.sdk.android.openaccount.ui.widget.InputBoxWithClear;
import com.alibaba.sdk.android.openaccount.ui.widget.NetworkCheckOnClickListener;
import com.alibaba.sdk.android.openaccount.ui.widget.PasswordInputBox;
import com.alibaba.sdk.android.openaccount.util.OpenAccountUtils;
import com.alibaba.sdk.android.openaccount.util.RpcUtils;
import com.alibaba.sdk.android.openaccount.util.safe.RSAKey;
import com.alibaba.sdk.android.openaccount.util.safe.Rsa;
import com.aliyun.iot.aep.sdk.login.oa.ui.R;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The last step of registering or resetting a password: the checked code's token (extra "token", or for an
 * e-mail the checked code, extra "emailToken") and a new
 * password (6 to 20 characters, letters and digits both) go to the service, which signs the account in.
 */
public abstract class FillPasswordActivity extends AppCompatActivity {

    public String token;
    public String loginId;
    public PasswordInputBox passwordInputBox;
    public InputBoxWithClear inputBoxWithClear;
    public Button next;
    public SessionManagerService sessionManagerService;

    public abstract String getRequestKey();

    public abstract String getTarget();

    public abstract LoginCallback getLoginCallback();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ali_sdk_openaccount_fill_password);
        sessionManagerService = OpenAccountSDK.getService(SessionManagerService.class);
        token = getIntent().getStringExtra("token");
        if (token == null) token = getIntent().getStringExtra("emailToken");
        loginId = getIntent().getStringExtra("loginId");
        passwordInputBox = (PasswordInputBox) findViewById(R.id.password_input_box);
        inputBoxWithClear = passwordInputBox.getInputBoxWithClear();
        next = (Button) findViewById(R.id.next);
        next.setOnClickListener(new NetworkCheckOnClickListener() {
            @Override
            public void afterCheck(View v) {
                if (checkPassword()) new FillTask(FillPasswordActivity.this).execute();
            }
        });
    }

    /** The password rule; a broken one is shown under the field and nothing is sent. */
    public boolean checkPassword() {
        String password = inputBoxWithClear.getEditTextContent();
        boolean good = password.length() >= 6 && password.length() <= 20 && password.matches(".*[A-Za-z].*") && password.matches(".*[0-9].*");
        if (!good) passwordInputBox.getEditText().setError(getString(R.string.ali_sdk_openaccount_text_password_rule));
        return good;
    }

    public Integer getScenario() {
        return 1;
    }

    public Map<String, Object> getUpdatedOpenAccountProfile() {
        return new HashMap<String, Object>();
    }

    private class FillTask extends TaskWithToastMessage<LoginSuccessResult> {

        FillTask(Activity activity) {
            super(activity);
        }

        @Override
        public Result<LoginSuccessResult> asyncExecute(Void... params) {
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("token", token);
            try {
                args.put("password", Rsa.encrypt(inputBoxWithClear.getEditTextContent(), RSAKey.getRsaPubkey()));
            } catch (Exception e) {
                return null;
            }
            args.put("updatedProfile", getUpdatedOpenAccountProfile());
            return parseJsonResult(RpcUtils.invokeWithRiskControlInfo(getRequestKey(), args, getTarget()));
        }

        @Override
        public LoginSuccessResult parseData(JSONObject data) {
            return OpenAccountUtils.parseLoginSuccessResult(data);
        }

        @Override
        public void doSuccessAfterToast(Result<LoginSuccessResult> result) {
            SessionData session = OpenAccountUtils.createSessionDataFromLoginSuccessResult(result.data);
            if (session.scenario == null) session.scenario = getScenario();
            sessionManagerService.updateSession(session);
            setResult(RESULT_OK);
            finish();
            LoginCallback callback = getLoginCallback();
            if (callback != null) callback.onSuccess(sessionManagerService.getSession());
        }

        @Override
        public void doFailAfterToast(Result<LoginSuccessResult> result) {
        }
    }
}
