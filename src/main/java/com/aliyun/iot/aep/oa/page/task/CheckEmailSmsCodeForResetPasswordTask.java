/*
 * Verifies an emailed code for password reset. asyncExecute sends the address, the code and a
 * fixed action type to the "checkEmailTokenRequest" call. parseJsonResult turns the JSON reply
 * into a Result carrying an EmailRegisterResult, and onPostExecute routes it by code to the
 * listener and to toasts. The listener must be set before the task finishes, because it is read
 * only in onPostExecute. If it is null, codes 1 and 25122 produce no visible outcome, and every
 * other code is shown only as a toast.
 */
package com.aliyun.iot.aep.oa.page.task;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.openaccount.model.Result;
import com.alibaba.sdk.android.openaccount.task.TaskWithDialog;
import com.alibaba.sdk.android.openaccount.ui.model.EmailRegisterResult;
import com.alibaba.sdk.android.openaccount.ui.util.ToastUtils;
import com.alibaba.sdk.android.openaccount.util.OpenAccountUtils;
import com.alibaba.sdk.android.openaccount.util.RpcUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class CheckEmailSmsCodeForResetPasswordTask extends
        TaskWithDialog<Void, Void, Result<EmailRegisterResult>> {

    public interface OnCheckMailResetPasswordListener {

        void onSuccess(Result<EmailRegisterResult> result);// 邮箱验证码验证成功

        void onFail(Result<EmailRegisterResult> result);//邮箱验证码验证失败

        void onFailClear();
    }

    public String mail;
    public String smsCode; //验证码


    public OnCheckMailResetPasswordListener listener;

    public CheckEmailSmsCodeForResetPasswordTask(final Context context, String mail, String smsCode) {
        super(context);

        this.mail = mail;
        this.smsCode = smsCode;
    }

    /**
     * Parses a login result only when the reply has a "loginSuccessResult" key, and passes the
     * whole data object to the parser; otherwise that field is left unset.
     */
    public EmailRegisterResult getEmailRegisterResult(JSONObject data) {
        EmailRegisterResult result = new EmailRegisterResult();
        if (data.has("loginSuccessResult")) {
            result.loginSuccessResult = OpenAccountUtils
                    .parseLoginSuccessResult(data);
        }
        return result;
    }

    /**
     * A reply with no data still yields an empty EmailRegisterResult, so a listener never receives
     * null data from this path.
     */
    public Result<EmailRegisterResult> parseJsonResult(Result<JSONObject> jsonResult) {
        JSONObject data = jsonResult.data;
        if (data == null) {
            return Result.result(jsonResult.code, jsonResult.message, new EmailRegisterResult());
        }
        EmailRegisterResult registerResult = getEmailRegisterResult(data);
        return Result.result(jsonResult.code, jsonResult.message, registerResult);
    }

    public void setOnCheckMailResetPasswordListener(OnCheckMailResetPasswordListener listener) {
        this.listener = listener;
    }

    @Override
    public Result<EmailRegisterResult> asyncExecute(Void... params) {

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("email", mail);
        parameters.put("actionType", "sdk_email_reset_password");
        parameters.put("emailToken", smsCode);
        return parseJsonResult(RpcUtils.invokeWithRiskControlInfo("checkEmailTokenRequest", parameters, "emailvalidatetoken"));
    }

    @Override
    public void onPostExecute(Result<EmailRegisterResult> result) {
        super.onPostExecute(result);
        if (result == null) {
            ToastUtils.toastSystemError(context);
            return;
        }
        // Code 1 goes only to onSuccess and code 25122 only to onFail, both without a toast; code
        // 25208 calls onFailClear and then toasts, and any other code only toasts.
        switch (result.code) {
            case 1:
                if (listener != null) {
                    listener.onSuccess(result);
                }
                break;
            case 25122:
                if (listener != null) {
                    listener.onFail(result);
                }
                break;
            case 25208:
                if (listener != null) {
                    listener.onFailClear();
                }
                // falls through to show the message as well
            default:
                // If the server sends no message, a generic system error toast is shown instead of
                // an empty one.
                if (TextUtils.isEmpty(result.message)) {
                    ToastUtils.toastSystemError(context);
                } else {
                    ToastUtils.toast(context, result.message, result.code);
                }
                break;
        }
    }

    @Override
    public void doWhenException(Throwable t) {
    }
}
