/*
 * Builds a modal loading dialog in code, with no title: a dark, mostly opaque box holding an
 * indeterminate spinner above a white text. Callers change the text through setMessage, and the
 * box's 24dp padding is turned into pixels by the screen density.
 */
package com.aliyun.iot.link.ui.component.progress_dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A dialog that shows a long operation runs: a spinning progress and an optional message.
 */
public class BGAProgressLoadingDialog extends Dialog {

    public final TextView messageView;

    public BGAProgressLoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A touch outside the box does not close it, but Back still cancels it, since a Dialog is
        // cancelable by default.
        setCanceledOnTouchOutside(false);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        // dp to pixels: at density 2.0 this is 48 pixels on each side.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(0xCC000000);
        root.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        root.addView(messageView);
        setContentView(root);
        // getWindow can return null here. The window's own background is made transparent, so only
        // the box's 0xCC000000 colour shows around the spinner.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }
}
