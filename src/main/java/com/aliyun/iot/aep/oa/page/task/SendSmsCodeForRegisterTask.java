/*
 * Requests an SMS code for registering a mobile number and starts the shared countdown both on
 * success and on result code 26053. For 26053 the standard toast is suppressed, and any
 * clientVerifyData from the response is kept in a public field for the caller to read after the
 * task completes. asyncExecute clears that field first, so it reflects only the latest run.
 */
package com.aliyun.iot.aep.oa.page.task;

import android.content.Context;

import com.alibaba.sdk.android.openaccount.model.Result;
import com.alibaba.sdk.android.openaccount.ui.model.SendSmsCodeForRegisterResult;
import com.alibaba.sdk.android.openaccount.ui.task.TaskWithToastMessage;
import com.alibaba.sdk.android.openaccount.util.RpcUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class SendSmsCodeForRegisterTask extends TaskWithToastMessage<SendSmsCodeForRegisterResult> {

    public String mobileLocationCode;

    public String mobile;

    public OnCountDownListener onCountDownListener;

    /**
     * Null unless the latest run failed with 26053 and the response included data.
     */
    public String clientVerifyData = null;

    public Context context;

    public SendSmsCodeForRegisterTask(Context context, String mobileLocationCode, String
            phoneNumber) {
        super(context);
        this.context = context;
        this.mobile = phoneNumber;
        this.mobileLocationCode = mobileLocationCode;
    }

    @Override
    public void doFailAfterToast(Result<SendSmsCodeForRegisterResult> result) {
        // Other failure codes do nothing here and keep the standard toast, which
        // toastMessageRequired leaves enabled for them.
        if (result.code == 26053) {
            if (result.data != null) {
                clientVerifyData = result.data.clientVerifyData;
            }
            // The countdown starts even on 26053, so the resend timer runs whether or not data
            // came back.
            CountDownTask.startTimer(context, onCountDownListener);
        }
    }

    @Override
    public void doSuccessAfterToast(Result<SendSmsCodeForRegisterResult> result) {
        // 倒计时
        CountDownTask.startTimer(context, onCountDownListener);
    }

    public void setOnCountDownListener(OnCountDownListener onCountDownListener) {
        this.onCountDownListener = onCountDownListener;
    }

    @Override
    public boolean
    toastMessageRequired(Result<SendSmsCodeForRegisterResult> result) {
        return result.code != 26053;
    }

    @Override
    public Result<SendSmsCodeForRegisterResult> asyncExecute(Void... params) {
        // Cleared before each request so a value from an earlier 26053 failure cannot be read
        // after a later run.
        clientVerifyData = null;
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("mobile", mobile);
        paramMap.put("mobileLocationCode", mobileLocationCode);
        JSONObject jsonObject = RpcUtils.invokeWithRiskControlInfo("registerRequest", paramMap,
                "sendsmscodeforregister");
        return parseJsonResult(jsonObject);
    }

    @Override
    public SendSmsCodeForRegisterResult parseData(JSONObject jsonObject) {
        SendSmsCodeForRegisterResult result = new SendSmsCodeForRegisterResult();
        // Fields are read from the top level of the data object. optString turns a missing key
        // into an empty string, so clientVerifyData copied in doFailAfterToast is non-null
        // whenever data exists.
        result.checkCodeId = jsonObject.optString("checkCodeId");
        result.checkCodeUrl = jsonObject.optString("checkCodeUrl");
        result.clientVerifyData = jsonObject.optString("clientVerifyData");

        return result;
    }
}
