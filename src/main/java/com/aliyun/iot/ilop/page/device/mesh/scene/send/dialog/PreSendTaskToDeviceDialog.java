/*
 * A bottom-anchored, full-width dialog of fixed height that asks the user to confirm sending a
 * task to a device. The constructor configures the window, inflates the layout and wires the two
 * buttons in one pass. Because the dialog cannot be cancelled, it closes only through those
 * buttons: close just dismisses it, and OK dismisses it and then forwards the click to the
 * caller's listener.
 */
package com.aliyun.iot.ilop.page.device.mesh.scene.send.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.aliyun.iot.ilop.page.device.R;

public class PreSendTaskToDeviceDialog extends Dialog {
    public View.OnClickListener okClickListener;

    public PreSendTaskToDeviceDialog(@NonNull Context context,
                                     View.OnClickListener listener) {
        super(context);
        this.okClickListener = listener;
        // Android requires window features to be requested before content is added, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        window.getDecorView().setPadding(0,0,0,0);
        WindowManager.LayoutParams  params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        // Converts 325dp to pixels with the screen density; at density 2.0 this gives 650 px, and
        // the value becomes the window height, not a margin.
        int marginHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 325, getContext().getResources().getDisplayMetrics());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = marginHeight;
        window.setAttributes(params);
        window.setWindowAnimations(R.style.DialogFromBottom);

        setContentView(R.layout.dialog_send_task_to_device_layout);
        // Together these block the back key and outside taps, so the buttons are the only way out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initView();
    }

    /**
     * Dismisses first, then passes the OK button view to the listener, so the listener always runs
     * with the dialog already closing; the listener must be non-null or this throws.
     */
    private void onOkClick(View view) {
        dismiss();
        okClickListener.onClick(view);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void initView() {
        findViewById(R.id.send_task_to_device_dialog_ok).setOnClickListener(view ->
                onOkClick(view));

        findViewById(R.id.send_task_to_device_dialog_close).setOnClickListener(view ->
                onCloseClick(view));
    }
}
