package com.aliyun.iotx.linkvisual.page.ipc;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtils {

    /**
     * A spinning, not cancelable progress dialog with the message; it is not shown yet.
     */
    public static ProgressDialog createProgressDialogWithMessage(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setMessage(message);
        return dialog;
    }
}
