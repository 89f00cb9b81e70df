/*
 * Verifies a phone SMS code for password reset. asyncExecute nests the captcha fields and the SMS
 * check fields into one request for the "checksmscodeforresetpassword" call, and parseData builds
 * the result payload from the reply's data. The base TaskWithToastMessage uses
 * toastMessageRequired to decide whether to toast, then calls doSuccessAfterToast or
 * doFailAfterToast, which forward to the listener. smsToken is shared state: a trust token
 * received with a code-26053 failure replaces it, and it is sent back only when a captcha token is
 * present.
 */
package com.aliyun.iot.aep.oa.page.task;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.openaccount.model.Result;
import com.alibaba.sdk.android.openaccount.ui.model.CheckSmsCodeForResetPasswordResult;
import com.alibaba.sdk.android.openaccount.ui.task.TaskWithToastMessage;
import com.alibaba.sdk.android.openaccount.util.RpcUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class CheckPhoneSmsCodeForResetPasswordTask extends
        TaskWithToastMessage<CheckSmsCodeForResetPasswordResult> {

    public interface OnCheckPhoneResetPasswordListener {
        void onSuccess(Result<CheckSmsCodeForResetPasswordResult> result);// 手机验证码验证成功

        void onFail(Result<CheckSmsCodeForResetPasswordResult> result);//手机验证码验证失败

        void OnFailClearCode();
    }

    public String csessionId;
    public String noCaptchaToken;
    public String sig;
    public String smsToken;
    public String mobileLocationCode;
    public String mobile;
    public String smsCode; //验证码


    public OnCheckPhoneResetPasswordListener listener;

    public CheckPhoneSmsCodeForResetPasswordTask(Context context, String csessionId, String noCaptchaToken,
                                                 String sig, String mobileLocationCode, String mobile, String smsCode, String smsCheckTrustToken) {
        super(context);
        this.csessionId = csessionId;
        this.noCaptchaToken = noCaptchaToken;
        this.sig = sig;
        this.smsToken = smsCheckTrustToken;
        this.mobileLocationCode = mobileLocationCode;
        this.mobile = mobile;
        this.smsCode = smsCode;
    }

    @Override
    public void doSuccessAfterToast(Result<CheckSmsCodeForResetPasswordResult> result) {
        if (listener != null) {
            listener.onSuccess(result);
        }
    }

    /**
     * Code 26053 gets no toast because doFailAfterToast hands it to the listener instead; every
     * other code is toasted.
     */
    @Override
    public boolean toastMessageRequired(Result<CheckSmsCodeForResetPasswordResult> result) {
        if (result.code == 26053) {
            return false;
        }
        return true;
    }

    @Override
    public void doFailAfterToast(Result<CheckSmsCodeForResetPasswordResult> result) {
        // The trust token is kept and onFail is called only when the reply also carries non-empty
        // clientVerifyData; a 26053 reply without it reaches no listener method.
        if (result.code == 26053
                && result.data != null
                && !TextUtils.isEmpty(result.data.clientVerifyData)) {
            smsToken = result.data.smsCheckTrustToken;
            if (listener != null) {
                listener.onFail(result);
            }
        }
        // Code 4020 asks the listener to clear the entered code; this check runs independently of
        // the 26053 check above.
        if (result.code == 4020) {
            if (listener != null) {
                listener.OnFailClearCode();
            }
        }
    }

    public void setOnCheckPhoneResetPasswordListener(OnCheckPhoneResetPasswordListener listener) {
        this.listener = listener;
    }

    @Override
    public Result<CheckSmsCodeForResetPasswordResult> asyncExecute(Void... params) {
        HashMap<String, Object> parameters = new HashMap<String, Object>();

        HashMap<String, Object> checkCodeRequestMap = new HashMap<String, Object>();
        parameters.put("checkCodeRequest", checkCodeRequestMap);

        HashMap<String, Object> checkSmsCodeRequest = new HashMap<String, Object>();
        // Each captcha field is added only when non-empty, so a request without a captcha sends an
        // empty checkCodeRequest map.
        if (!TextUtils.isEmpty(sig)) {
            checkCodeRequestMap.put("sig", sig);
        }
        if (!TextUtils.isEmpty(noCaptchaToken)) {
            checkCodeRequestMap.put("nctoken", noCaptchaToken);
            checkSmsCodeRequest.put("smsToken", smsToken);
        }
        if (!TextUtils.isEmpty(csessionId)) {
            checkCodeRequestMap.put("csessionid", csessionId);
        }

        checkSmsCodeRequest.put("mobileLocationCode", mobileLocationCode);
        checkSmsCodeRequest.put("userId", mobile);
        // The request always carries version 1, and the phone number travels under the "userId"
        // key rather than "mobile".
        checkSmsCodeRequest.put("version", 1);
        checkSmsCodeRequest.put("smsCode", smsCode);
        parameters.put("checkSmsCodeRequest", checkSmsCodeRequest);
        Result<CheckSmsCodeForResetPasswordResult> result = parseJsonResult(RpcUtils.invokeWithRiskControlInfo("request", parameters, "checksmscodeforresetpassword"));
        return result;
    }

    @Override
    public CheckSmsCodeForResetPasswordResult parseData(JSONObject data) {
        CheckSmsCodeForResetPasswordResult result = new CheckSmsCodeForResetPasswordResult();
        result.token = data.optString("token");
        result.clientVerifyData = data.optString("clientVerifyData");
        result.smsCheckTrustToken = data.optString("smsCheckTrustToken");
        return result;
    }

}
