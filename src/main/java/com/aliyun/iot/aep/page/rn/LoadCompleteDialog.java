/*
 * Shows an OK-only alert with the load-complete message and hands the button press to a listener
 * that can be set beforehand.
 */
package com.aliyun.iot.aep.page.rn;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.aliyun.alink.page.rn.R;

/**
 * Tells that the plugin page has loaded; its button goes to the click listener.
 */
public class LoadCompleteDialog {
    public final Context context;
    /**
     * May stay null. The button then only dismisses the dialog.
     */
    public DialogInterface.OnClickListener clickListener;

    public LoadCompleteDialog(Context context) {
        this.context = context;
    }

    public void setClickListener(DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The listener is read only here, when the alert is built, so setClickListener must come
     * before show to count. Each call opens a new alert.
     */
    public void show() {
        new AlertDialog.Builder(context)
                .setMessage(R.string.pagern_load_complete)
                .setPositiveButton(android.R.string.ok, clickListener)
                .show();
    }
}
