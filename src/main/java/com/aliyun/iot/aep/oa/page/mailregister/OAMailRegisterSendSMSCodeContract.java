/*
 * Declares the two sides of the mail code request: the presenter takes an activity and an address,
 * and the view receives either a success call or the failed Result.
 */
package com.aliyun.iot.aep.oa.page.mailregister;

import android.app.Activity;

import com.alibaba.sdk.android.openaccount.model.Result;
import com.alibaba.sdk.android.openaccount.ui.model.SendEmailResult;

public interface OAMailRegisterSendSMSCodeContract {

    interface OAMailRegisterSendSMSCodeView {
        void SendCodeFail(Result<SendEmailResult> result);
        void SendCodeSuccess();
    }

    interface OAMailRegisterSendSMSCodePresenter {
        void SendSMSCodeMail(Activity activity, String mail);
    }
}
