package com.aliyun.iot.link.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * The agreement dialog for users outside mainland China (the user agreement and privacy policy
 * before the first sign-in).
 */
public class LinkAlertOverseasAgreementDialog extends Dialog {

    public LinkAlertOverseasAgreementDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
