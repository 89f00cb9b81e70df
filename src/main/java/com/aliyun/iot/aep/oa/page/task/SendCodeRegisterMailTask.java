/*
 * Sends an email registration-code request to the account backend, attaching the optional
 * slider-verification values and risk-control info, then turns the JSON reply into a
 * SendEmailResult. After the request, the base task routes the result to the success or failure
 * hook. On success, either the mail listener is notified or a countdown starts. On failure code
 * 26053, the returned trust token is stored on the task, and the listener gets the result only
 * when a check code came back. Listeners must be set before the task runs to take effect.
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
import java.util.Map;

import org.json.JSONObject;

/**
 *
 * @Description : 发送注册码的task（邮箱）
 *
 *
 */
public class SendCodeRegisterMailTask extends TaskWithToastMessage<SendEmailResult> {
    public String csessionId;
    public String ncToken;
    public String sig;
    public String email;
    public String smsCheckTrustToken = "";
    public OnCountDownListener onCountDownListener;
    public OnSendCodeMailListener sendCodeMailListener;
    public Context context;

    public SendCodeRegisterMailTask(Context context, String csessionId, String ncToken, String sig, String email) {
        super(context);
        this.csessionId = csessionId;
        this.ncToken = ncToken;
        this.sig = sig;
        this.email = email;
        // Keeps the application context rather than the caller's, for the later toast and timer
        // calls.
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean toastMessageRequired(Result<SendEmailResult> result) {
        // Returns false for every result, so what the user sees is decided only in the success and
        // failure hooks below.
        return false;
    }

    @Override
    public Result<SendEmailResult> asyncExecute(Void... params) {
        // The email and action type are always sent; sig, csessionid and nctoken are added only
        // when non-empty, so a null sig leaves no "sig" key at all.
        Map<String, Object> requestData = new HashMap<String, Object>();
        requestData.put("email", email);
        requestData.put("actionType", "sdk_email_activation");
        if(!TextUtils.isEmpty(sig)) {
            requestData.put("sig", sig);
        }
        if(!TextUtils.isEmpty(csessionId)) {
            requestData.put("csessionid", csessionId);
        }

        if(!TextUtils.isEmpty(ncToken)) {
            requestData.put("nctoken", ncToken);
        }
        JSONObject response = RpcUtils.invokeWithRiskControlInfo("sendEmailTokenRequest", requestData, "emailsendtoken");
        return parseJsonResult(response);
    }

    @Override
    public SendEmailResult parseData(JSONObject data) {
        SendEmailResult sendEmailResult = new SendEmailResult();
        sendEmailResult.email = data.optString("email");
        sendEmailResult.smsCheckTrustToken = data.optString("smsCheckTrustToken");
        // The checkCodeResult object may be absent, leaving the field null, which the failure hook
        // uses to decide whether to forward the result.
        JSONObject jsonObject = data.optJSONObject("checkCodeResult");
        if (jsonObject != null) {
            sendEmailResult.checkCodeResult = new CheckCodeResult();
            sendEmailResult.checkCodeResult.clientVerifyData = jsonObject.optString("clientVerifyData");
            sendEmailResult.checkCodeResult.checkCodeId = jsonObject.optString("checkCodeId");
            sendEmailResult.checkCodeResult.checkCodeUrl = jsonObject.optString("checkCodeUrl");
        }
        return sendEmailResult;
    }


    @Override
    public void doSuccessAfterToast(Result<SendEmailResult> result) {
        // A mail listener takes precedence: the countdown starts only when no mail listener is
        // set.
        if (sendCodeMailListener != null) {
            sendCodeMailListener.onSuccess();
        } else {
            CountDownTask.startTimer(context, onCountDownListener);
        }
    }

    @Override
    public void doFailAfterToast(Result<SendEmailResult> result) {
        // 26053: a check code is required before the mail can be sent
        if (result.code == 26053) {
            SendEmailResult sendEmailResult = result.data;
            if (sendEmailResult != null) {
                // The trust token is kept on the public field, replacing the initial empty value,
                // even when no check code is returned.
                smsCheckTrustToken = sendEmailResult.smsCheckTrustToken;
            }
            // A 26053 reply without a check code is neither forwarded nor toasted.
            if (sendEmailResult != null && sendEmailResult.checkCodeResult != null) {
                if (sendCodeMailListener != null) {
                    sendCodeMailListener.onFail(result);
                }
            }
        } else {
            // A failure with an empty message shows the generic system-error toast instead of
            // reaching the listener.
            if (result == null || TextUtils.isEmpty(result.message)) {
                ToastUtils.toastSystemError(context);
            } else {
                if (sendCodeMailListener != null) {
                    sendCodeMailListener.onFail(result);
                }
            }
        }
    }

    public void setOnCountDownListener(OnCountDownListener onCountDownListener) {
        this.onCountDownListener = onCountDownListener;
    }

    public void setSendCodeMailListener(OnSendCodeMailListener sendCodeMailListener) {
        this.sendCodeMailListener = sendCodeMailListener;
    }

    /**
     * Lets the caller take over handling of both outcomes; onFail receives the raw result,
     * including its code and any check-code data.
     */
    public interface OnSendCodeMailListener {
        void onSuccess();

        void onFail(Result<SendEmailResult> result);
    }

}
