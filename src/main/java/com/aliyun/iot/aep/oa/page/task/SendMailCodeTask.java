/*
 * Requests a password-reset email for the stored address and then routes the user based on the
 * outcome. asyncExecute builds the request map from the mail and the optional sig, ncToken and
 * csessionId values, then sends it through RpcUtils. parseData fills the SendEmailResult. On
 * success, after a short delay, the held activity opens OASetCodeActivity. On failure, result code
 * 26053 with check-code data opens a web verification page, and other failures go to the listener
 * or to a generic toast. Every activity start goes through the weak reference and is skipped once
 * the activity is gone.
 */
package com.aliyun.iot.aep.oa.page.task;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.sdk.android.openaccount.model.CheckCodeResult;
import com.alibaba.sdk.android.openaccount.model.Result;
import com.alibaba.sdk.android.openaccount.ui.RequestCode;
import com.alibaba.sdk.android.openaccount.ui.model.SendEmailResult;
import com.alibaba.sdk.android.openaccount.ui.task.TaskWithToastMessage;
import com.alibaba.sdk.android.openaccount.ui.ui.LoginDoubleCheckWebActivity;
import com.alibaba.sdk.android.openaccount.ui.util.ToastUtils;
import com.alibaba.sdk.android.openaccount.util.RpcUtils;
import com.aliyun.iot.aep.oa.page.setcode.OASetCodeActivity;
import com.aliyun.iot.aep.sdk.framework.AApplication;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class SendMailCodeTask extends TaskWithToastMessage<SendEmailResult> {

    /**
     * Optional values forwarded with the request; asyncExecute sends each one only when it is
     * non-empty.
     */
    public String csessionId;
    public String ncToken;
    public String sig;
    /**
     * Held weakly so the task does not keep the activity alive; every use calls get() again and
     * checks for null before starting an activity.
     */
    public WeakReference<Activity> activityWeakReference;
    public String mail;
    /**
     * Receives failures that carry a message; when it is null, such failures get no visible
     * response from this task.
     */
    public OnSendResetMailCodeListener sendResetMailCodeListener;
    public String entrance;

    public SendMailCodeTask(WeakReference<Activity> activityWeakReference, String mail, String entrance, String csessionId, String ncToken, String sig) {
        super(activityWeakReference.get());
        this.csessionId = csessionId;
        this.ncToken = ncToken;
        this.sig = sig;
        this.activityWeakReference = activityWeakReference;
        this.mail = mail;
        this.entrance = entrance;
    }

    /**
     * Always false, so this task never asks for the standard toast; the two AfterToast methods
     * give all user feedback.
     */
    @Override
    public boolean toastMessageRequired(Result<SendEmailResult> result) {
        //忽略系统的Toast
        return false;
    }

    @Override
    public void doFailAfterToast(Result<SendEmailResult> result) {
        // Code 26053 is handled here only when parseData found a checkCodeResult object; otherwise
        // it falls through to the message branch like any other failure.
        if (result.code == 26053
                && result.data != null
                && result.data.checkCodeResult != null) {
            if (activityWeakReference != null && activityWeakReference.get() != null) {
                // The server's clientVerifyData becomes the page URL with a callback query
                // parameter appended, and the same callback is also passed as an extra.
                Uri.Builder builder = Uri.parse(result.data.checkCodeResult.clientVerifyData)
                        .buildUpon();
                builder.appendQueryParameter("callback", "https://www.alipay.com" +
                        "/webviewbridge");
                Intent intent = new Intent(activityWeakReference.get(), LoginDoubleCheckWebActivity.class);
                intent.putExtra("url", builder.toString());
                intent.putExtra("title", result.message);
                intent.putExtra("callback", "https://www.alipay.com/webviewbridge");
                // NO_CAPTCHA_REQUEST_CODE lets the calling activity pick out this page's result in
                // onActivityResult.
                activityWeakReference.get().startActivityForResult(intent, RequestCode.NO_CAPTCHA_REQUEST_CODE);
            }
        } else {
            // A non-empty message goes to the listener. An empty or null message falls back to the
            // system-error toast, which uses the application context and so does not need the
            // activity.
            if (!TextUtils.isEmpty(result.message)) {
                if (sendResetMailCodeListener != null) {
                    sendResetMailCodeListener.loginFail(result);
                }
            } else {
                ToastUtils.toastSystemError(AApplication.getInstance().getApplicationContext());
            }
        }
    }

    @Override
    public void doSuccessAfterToast(Result<SendEmailResult> result) {
        // The next screen is posted 100 ms later on a Handler bound to the current thread's
        // Looper. The activity is looked up again inside run() because it may have finished during
        // the delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activityWeakReference != null && activityWeakReference.get() != null) {
                    Intent intent = new Intent(activityWeakReference.get(), OASetCodeActivity.class);
                    intent.putExtra("type", "reset_password_mail");
                    intent.putExtra("mail", mail);
                    intent.putExtra("entrance", entrance);
                    // OASetCodeActivity receives type reset_password_mail plus the mail and
                    // entrance; its result comes back under request code 1.
                    activityWeakReference.get().startActivityForResult(intent, 1);
                }
            }
        }, 100);
    }

    public void setSendResetMailCodeListener(OnSendResetMailCodeListener sendResetMailCodeListener) {
        this.sendResetMailCodeListener = sendResetMailCodeListener;
    }

    @Override
    public Result<SendEmailResult> asyncExecute(Void... params) {
        // email and actionType are always sent. For example, with sig "abc" and empty ncToken and
        // csessionId, the map holds three entries: email, actionType and sig.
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
        // optString gives an empty string rather than null for a missing key, so email and
        // emailToken are never null.
        result.email = data.optString("email");
        result.emailToken = data.optString("emailToken");

        // checkCodeResult stays null when the nested object is absent, which is exactly what
        // doFailAfterToast tests before opening the web check.
        JSONObject checkCodeResultObject = data.optJSONObject("checkCodeResult");
        if (checkCodeResultObject != null) {
            result.checkCodeResult = new CheckCodeResult();
            result.checkCodeResult.clientVerifyData = checkCodeResultObject.optString("clientVerifyData");
            result.checkCodeResult.checkCodeId = checkCodeResultObject.optString("checkCodeId");
            result.checkCodeResult.checkCodeUrl = checkCodeResultObject.optString("checkCodeUrl");
        }
        return result;
    }

    public interface OnSendResetMailCodeListener {
        void loginFail(Result<SendEmailResult> result);
    }
}
