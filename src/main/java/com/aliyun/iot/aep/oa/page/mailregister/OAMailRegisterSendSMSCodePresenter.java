/*
 * Connects the view to SendCodeRegisterMailTask. Each SendSMSCodeMail call builds a new task for
 * the address, forwards its success to SendCodeSuccess and its failure Result to SendCodeFail,
 * then runs it.
 */
package com.aliyun.iot.aep.oa.page.mailregister;

import android.app.Activity;

import com.alibaba.sdk.android.openaccount.model.Result;
import com.alibaba.sdk.android.openaccount.ui.model.SendEmailResult;
import com.aliyun.iot.aep.oa.page.task.SendCodeRegisterMailTask;

public class OAMailRegisterSendSMSCodePresenter implements OAMailRegisterSendSMSCodeContract.OAMailRegisterSendSMSCodePresenter {


    /**
     * Receives every task outcome; set once by the constructor.
     */
    public OAMailRegisterSendSMSCodeContract.OAMailRegisterSendSMSCodeView view;

    public OAMailRegisterSendSMSCodePresenter(OAMailRegisterSendSMSCodeContract.OAMailRegisterSendSMSCodeView view) {
        this.view = view;
    }

    @Override
    public void SendSMSCodeMail(Activity activity, String mail) {
        // Only the activity and the address are supplied; the three middle arguments are null. A
        // fresh task is made on each call, so two quick clicks start two separate requests.
        SendCodeRegisterMailTask sendCodeRegisterMailTask = new SendCodeRegisterMailTask(activity, null, null, null, mail);
        sendCodeRegisterMailTask.setSendCodeMailListener(new SendCodeRegisterMailTask.OnSendCodeMailListener() {
            @Override
            public void onSuccess() {
                view.SendCodeSuccess();
            }

            @Override
            public void onFail(Result<SendEmailResult> result) {
                view.SendCodeFail(result);
            }
        });
        sendCodeRegisterMailTask.execute();
    }
}
