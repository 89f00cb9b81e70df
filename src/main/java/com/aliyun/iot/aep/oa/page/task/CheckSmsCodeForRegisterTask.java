/*
 * Verifies an SMS code during phone registration. asyncExecute builds a nested request of captcha
 * fields and SMS check fields for the "checksmscodeforregister" call. parseJsonResult and
 * parseData turn the JSON reply into a Result, and onPostExecute hands that result to the single
 * listener whatever its code. smsToken links request and reply: it is sent only alongside a
 * captcha token, cleared before the call, and then refilled from the reply's "token".
 */
package com.aliyun.iot.aep.oa.page.task;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.openaccount.model.Result;
import com.alibaba.sdk.android.openaccount.task.TaskWithDialog;
import com.alibaba.sdk.android.openaccount.ui.model.CheckSmsCodeForRegisterResult;
import com.alibaba.sdk.android.openaccount.ui.util.ToastUtils;
import com.alibaba.sdk.android.openaccount.util.RpcUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class CheckSmsCodeForRegisterTask extends
        TaskWithDialog<Void, Void, Result<CheckSmsCodeForRegisterResult>> {

    public interface OnCheckCodeResultListener {
        void checkCodeResult(Result<CheckSmsCodeForRegisterResult> result);
    }

    public String csessionId;
    public String noCaptchaToken;
    public String sig;
    /**
     * Starts empty, so the first request that carries a captcha token sends an empty smsToken.
     */
    public String smsToken = "";
    public String mobileLocationCode;
    public String mobile;
    public String smsCode;//验证码
    public OnCheckCodeResultListener checkCodeResultListener;
    public Context context;


    public CheckSmsCodeForRegisterTask(final Context context, String sig, String noCaptchaToken,
                                       String csessionId, String mobileLocationCode, String mobile,
                                       String smsCode) {
        super(context);
        this.sig = sig;
        this.noCaptchaToken = noCaptchaToken;
        this.csessionId = csessionId;
        this.context = context;
        this.mobileLocationCode = mobileLocationCode;
        this.mobile = mobile;
        this.smsCode = smsCode;
    }

    public CheckSmsCodeForRegisterResult parseData(JSONObject data) {
        CheckSmsCodeForRegisterResult result = new CheckSmsCodeForRegisterResult();
        // The reply token is stored both on the result and in smsToken; a missing key leaves both
        // as an empty string.
        result.token = smsToken = data.optString("token");
        result.checkCodeUrl = data.optString("checkCodeUrl");
        result.clientVerifyData = data.optString("clientVerifyData");
        return result;
    }

    public Result<CheckSmsCodeForRegisterResult> parseJsonResult(Result<JSONObject> jsonResult) {
        JSONObject data = jsonResult.data;
        // With no data the Result carries no payload, so the listener has to check data for null.
        if (data == null) {
            return Result.result(jsonResult.code, jsonResult.message);
        }
        CheckSmsCodeForRegisterResult registerResult = parseData(data);
        return Result.result(jsonResult.code, jsonResult.message, registerResult);
    }

    public void setOnSendResult(OnCheckCodeResultListener listener) {
        this.checkCodeResultListener = listener;
    }

    @Override
    public Result<CheckSmsCodeForRegisterResult> asyncExecute(Void... params) {
        HashMap<String, Object> parameters = new HashMap<String, Object>();

        HashMap<String, Object> checkCodeRequestMap = new HashMap<String, Object>();
        parameters.put("checkCodeRequest", checkCodeRequestMap);

        HashMap<String, Object> checkSmsCodeRequest = new HashMap<String, Object>();
        checkSmsCodeRequest.put("mobileLocationCode", mobileLocationCode);
        checkSmsCodeRequest.put("mobile", mobile);
        checkSmsCodeRequest.put("smsCode", smsCode);
        if (!TextUtils.isEmpty(sig)) {
            checkCodeRequestMap.put("sig", sig);
        }
        if (!TextUtils.isEmpty(csessionId)) {
            checkCodeRequestMap.put("csessionid", csessionId);
        }
        // smsToken is paired with nctoken: it is sent only when a captcha token exists.
        if (!TextUtils.isEmpty(noCaptchaToken)) {
            checkCodeRequestMap.put("nctoken", noCaptchaToken);
            checkSmsCodeRequest.put("smsToken", smsToken);
        }
        // Clearing smsToken before the call leaves it empty unless parseData sets it again from
        // this call's reply.
        smsToken = "";
        parameters.put("checkSmsCodeRequest", checkSmsCodeRequest);
        Result<CheckSmsCodeForRegisterResult> result = parseJsonResult(RpcUtils.invokeWithRiskControlInfo("request", parameters, "checksmscodeforregister"));
        return result;
    }


    @Override
    public void onPostExecute(Result<CheckSmsCodeForRegisterResult> result) {
        super.onPostExecute(result);

        // The listener receives every result unfiltered, including failure codes, and this method
        // shows no toast of its own.
        if (checkCodeResultListener != null) {
            checkCodeResultListener.checkCodeResult(result);
        }
    }

    @Override
    public void doWhenException(Throwable t) {
        // The toast is posted to the UI thread through executorService rather than shown directly.
        executorService.postUITask(new Runnable() {
            @Override
            public void run() {
                ToastUtils.toastSystemError(context);
            }
        });
    }
}
