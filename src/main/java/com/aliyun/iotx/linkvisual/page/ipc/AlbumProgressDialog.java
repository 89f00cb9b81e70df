/*
 * Builds a centred progress dialog with a fixed style and layout that touching outside does not
 * close.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

public class AlbumProgressDialog extends Dialog {

    public Context context = null;
    /**
     * Holds the most recently created dialog; each call to show overwrites it.
     */
    public static AlbumProgressDialog customProgressDialog = null;

    public AlbumProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Creates a fresh dialog on every call and returns it without displaying it; the caller calls
     * show() on the result.
     */
    public static AlbumProgressDialog show(Context context) {
        customProgressDialog = new AlbumProgressDialog(context, R.style.IPC_DialogBgWhite);
        customProgressDialog.setContentView(R.layout.ipc_dialog_album_progress);
        customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        customProgressDialog.setCanceledOnTouchOutside(false);

        return customProgressDialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        if (customProgressDialog == null) {
            return;
        }


    }
}
