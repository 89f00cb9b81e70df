/*
 * Sends the same password-reset email request as SendMailCodeTask, but on success restarts the
 * shared countdown instead of opening a new screen. toastMessageRequired suppresses the standard
 * toast only for code 26053. doFailAfterToast either hands a 26053 result with check-code data to
 * the listener or toasts the message itself. Only the listeners set at the time the result arrives
 * are notified.
 */
package com.aliyun.iot.aep.oa.page.task;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.openaccount.model.CheckCodeResult;
import com.alibaba.sdk.android.openaccount.model.Result;
import com.alibaba.sdk.android.openaccount.ui.model.SendEmailResult;
import com.alibaba.sdk.android.openaccount.ui.task.TaskWithToastMessage;
import com.alibaba.sdk.android.openaccount.ui.util.ToastUtils;
import com.alibaba.sdk.android.openaccount.util.RpcUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class SendMailSmsCodeForResetPasswordTask extends TaskWithToastMessage<SendEmailResult> {

    /**
     * Set through setOnCountDownListener and passed unchanged to CountDownTask.startTimer after a
     * successful send.
     */
    public OnCountDownListener onCountDownListener;

    public Context context;

    public String csessionId;

    public String ncToken;

    public String sig;

    /**
     * Receives onFail for a 26053 result that carries checkCodeResult data, so the caller can act
     * on that data.
     */
    public OnSendMailResetPasswordListener listener;
    public String mail;

    public SendMailSmsCodeForResetPasswordTask(Context context, String csessionId, String ncToken, String sig, String mail) {
        super(context);
        this.csessionId = csessionId;
        this.ncToken = ncToken;
        this.sig = sig;
        this.mail = mail;
        this.context = context;
    }

    @Override
    public boolean toastMessageRequired(Result<SendEmailResult> result) {
        // False only for code 26053. For example, a result with code 26053 is kept off the
        // standard toast, while any other code is not.
        return result.code != 26053;
    }

    @Override
    public void doFailAfterToast(Result<SendEmailResult> result) {
        if (result.code == 26053
                && result.data != null
                && result.data.checkCodeResult != null) {

            // With no listener set, this case shows nothing, since the standard toast was also
            // suppressed for 26053.
            if (listener != null) {
                listener.onFail(result);
            }
        } else {
            // Failures with a message are toasted together with their code here only when the base
            // class did not already toast them. An empty message gets the generic system error instead.
            if (result != null && !TextUtils.isEmpty(result.message)) {
                // For example, code 26053 with null data lands in this branch;
                // toastMessageRequired returns false, so the message is toasted with its code. Any
                // other code returns true, and nothing is toasted here.
                if (!toastMessageRequired(result)) {
                    ToastUtils.toast(context, result.message, result.code);
                }
            } else {
                ToastUtils.toastSystemError(context);
            }
        }
    }

    @Override
    public void doSuccessAfterToast(Result<SendEmailResult> result) {
        // 倒计时
        CountDownTask.startTimer(context, onCountDownListener);
    }

    public void setOnCountDownListener(OnCountDownListener onCountDownListener) {
        this.onCountDownListener = onCountDownListener;
    }

    public void setOnSendMailResetPasswordListener(OnSendMailResetPasswordListener listener) {
        this.listener = listener;
    }

    @Override
    public Result<SendEmailResult> asyncExecute(Void... params) {
        // Same request map and RPC as SendMailCodeTask: email and actionType are always sent,
        // while sig, nctoken and csessionid are sent only when non-empty.
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("email", mail);
        paramMap.put("actionType", "sdk_email_reset_password");

        if (!TextUtils.isEmpty(sig)) {
            paramMap.put("sig", sig);
        }
        if (!TextUtils.isEmpty(ncToken)) {
            paramMap.put("nctoken", ncToken);
        }
        if (!TextUtils.isEmpty(csessionId)) {
            paramMap.put("csessionid", csessionId);
        }

        JSONObject jsonObject = RpcUtils.invokeWithRiskControlInfo("sendEmailTokenRequest", paramMap,
                "emailsendtoken");
        return parseJsonResult(jsonObject);
    }

    @Override
    public SendEmailResult parseData(JSONObject data) {
        SendEmailResult result = new SendEmailResult();
        // Missing keys become empty strings via optString, and checkCodeResult is built only when
        // the nested object exists.
        result.email = data.optString("email");
        result.emailToken = data.optString("emailToken");

        JSONObject checkCodeResultObject = data.optJSONObject("checkCodeResult");
        if (checkCodeResultObject != null) {
            result.checkCodeResult = new CheckCodeResult();
            result.checkCodeResult.clientVerifyData = checkCodeResultObject.optString("clientVerifyData");
            result.checkCodeResult.checkCodeId = checkCodeResultObject.optString("checkCodeId");
            result.checkCodeResult.checkCodeUrl = checkCodeResultObject.optString("checkCodeUrl");
        }
        return result;
    }

    public interface OnSendMailResetPasswordListener {
        void onSuccess(Result<SendEmailResult> result);

        void onFail(Result<SendEmailResult> result);
    }
}
