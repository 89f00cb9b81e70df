/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.openaccount.ui.model;

import com.alibaba.sdk.android.openaccount.model.CheckCodeResult;
import com.alibaba.sdk.android.openaccount.model.LoginSuccessResult;

public class SendSmsCodeForRegisterResult {
    public String checkCodeId;
    public String checkCodeUrl;
    public String clientVerifyData;
}
