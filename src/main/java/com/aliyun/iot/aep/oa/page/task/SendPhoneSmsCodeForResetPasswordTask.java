/*
 * Asks the server to send an SMS code for a password reset and, on success, starts the shared
 * countdown through the stored context and onCountDownListener. No response data is parsed:
 * parseData returns null, so the Result carries only its code and message. How the entered value
 * is sent depends on a flag in OpenAccountUIConfigs.
 */
package com.aliyun.iot.aep.oa.page.task;

import android.content.Context;

import com.alibaba.sdk.android.openaccount.model.Result;
import com.alibaba.sdk.android.openaccount.ui.OpenAccountUIConfigs;
import com.alibaba.sdk.android.openaccount.ui.task.TaskWithToastMessage;
import com.alibaba.sdk.android.openaccount.util.OpenAccountRiskControlContext;
import com.alibaba.sdk.android.openaccount.util.RpcUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class SendPhoneSmsCodeForResetPasswordTask extends TaskWithToastMessage<Void> {

    public String mobileLocationCode;


    public String mobile;

    public OnCountDownListener onCountDownListener;

    public Context context;

    public SendPhoneSmsCodeForResetPasswordTask(Context context, String mobileLocationCode, String mobile) {
        super(context);
        this.mobileLocationCode = mobileLocationCode;
        this.mobile = mobile;
        this.context = context;
    }

    @Override
    public void doFailAfterToast(Result<Void> result) {

    }

    @Override
    public void doSuccessAfterToast(Result<Void> result) {
        // 倒计时
        CountDownTask.startTimer(context, onCountDownListener);
    }

    public void setOnCountDownListener(OnCountDownListener onCountDownListener) {
        this.onCountDownListener = onCountDownListener;
    }

    @Override
    public Result<Void> asyncExecute(Void... params) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("mobileLocationCode", mobileLocationCode);
        // When supportResetPasswordWithNick is on, the entered value is sent as userId with
        // version 1; otherwise it is sent as mobile. mobileLocationCode is sent in both cases.
        if (OpenAccountUIConfigs.MobileResetPasswordLoginFlow.supportResetPasswordWithNick) {
            paramMap.put("userId", mobile);
            paramMap.put("version", 1);
        } else {
            paramMap.put("mobile", mobile);
        }
        // The risk-control context is built and put into the map explicitly, in addition to the
        // invokeWithRiskControlInfo call below.
        paramMap.put("riskControlInfo", OpenAccountRiskControlContext
                .buildRiskContext());
        JSONObject jsonObject = RpcUtils.invokeWithRiskControlInfo("sendSmsCodeForResetPasswordRequest", paramMap,
                "sendsmscodeforresetpassword");
        return parseJsonResult(jsonObject);
    }

    @Override
    public Void parseData(JSONObject data) {
        // The response body is ignored; callers see only whether the request succeeded.
        return null;
    }
}
