package com.aliyun.iot.aep.oa.page.task;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.model.LoginResult;
import com.alibaba.sdk.android.openaccount.model.Result;
import com.alibaba.sdk.android.openaccount.model.SessionData;
import com.alibaba.sdk.android.openaccount.session.SessionManagerService;
import com.alibaba.sdk.android.openaccount.task.TaskWithDialog;
import com.alibaba.sdk.android.openaccount.util.OpenAccountUtils;
import com.alibaba.sdk.android.openaccount.util.RpcUtils;
import com.alibaba.sdk.android.openaccount.util.safe.RSAKey;
import com.alibaba.sdk.android.openaccount.util.safe.Rsa;
import com.aliyun.iot.aep.sdk.framework.base.ApiDataCallBack;
import com.aliyun.iot.aep.sdk.framework.region.RegionManager;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Signs in with an account and its password (the password goes encrypted with the service's key). On
 * success the session is kept and the listener gets its token; when the service says the password has
 * been tried wrong too often, the listener is asked to reset it; any other failure goes to loginFail.
 */
public class LoginTask extends TaskWithDialog<Void, Void, Result<LoginResult>> {

    /** The service's answer after too many wrong passwords. */
    public static final int CODE_TOO_MANY_WRONG_PASSWORDS = 26014;

    public interface OnLoginListener {
        void forgetPassword();

        void loginFail(Result<LoginResult> result);

        void loginSuccess(String accessToken);
    }

    public String account;
    public String password;
    public OnLoginListener listener;

    public LoginTask(String account, String password, WeakReference<Context> context, OnLoginListener listener) {
        super(context.get());
        this.account = account;
        this.password = password;
        this.listener = listener;
    }

    @Override
    public Result<LoginResult> asyncExecute(Void... params) {
        HashMap<String, Object> loginRequest = new HashMap<String, Object>();
        loginRequest.put("loginId", account);
        try {
            String key = RSAKey.getRsaPubkey();
            if (TextUtils.isEmpty(key)) {
                return null;
            }
            loginRequest.put("password", Rsa.encrypt(password, key));
        } catch (Exception e) {
            return null;
        }
        Result<JSONObject> answer = RpcUtils.invokeWithRiskControlInfo("loginRequest", loginRequest, "login");
        LoginResult loginResult = null;
        if (answer.data != null) {
            loginResult = new LoginResult();
            loginResult.loginSuccessResult = OpenAccountUtils.parseLoginSuccessResult(answer.data);
        }
        return Result.result(answer.code, answer.message, loginResult);
    }

    @Override
    public void onPostExecute(Result<LoginResult> result) {
        super.onPostExecute(result);
        if (listener == null) {
            return;
        }
        if (result == null || result.code != Result.SUCCESS || result.data == null || result.data.loginSuccessResult == null) {
            if (result != null && result.code == CODE_TOO_MANY_WRONG_PASSWORDS) {
                listener.forgetPassword();
            } else {
                listener.loginFail(result);
            }
            return;
        }
        final SessionData session = OpenAccountUtils.createSessionDataFromLoginSuccessResult(result.data.loginSuccessResult);
        // the account's region is asked for and stored before the session is kept, as the code sign-in does
        RegionManager.queryLoginRegion(account.contains("@") ? "EMAIL" : "PHONE", account, null, new ApiDataCallBack() {
            @Override
            public void onSuccess(Object region) {
                OpenAccountSDK.getService(SessionManagerService.class).updateSession(session);
                listener.loginSuccess(session.iotToken);
            }

            @Override
            public void onFail(int code, String message) {
                listener.loginFail(Result.<LoginResult>result(code, message));
            }
        });
    }
}
