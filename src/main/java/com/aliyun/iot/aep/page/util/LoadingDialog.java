/*
 * Builds its whole view in code, a spinner followed by a text line in a horizontal row. The dialog
 * cannot be cancelled by the user, so the code that shows it must also dismiss it.
 */
package com.aliyun.iot.aep.page.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A dialog with a spinner and a message, shown while a page waits.
 */
public class LoadingDialog extends Dialog {

    public TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // Converts 16 dp to pixels, e.g. a density of 2.0 gives 32 px on every side.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        // Only left padding, to space the text away from the spinner.
        messageView.setPadding(padding, 0, 0, 0);
        layout.addView(messageView);
        setContentView(layout);
        // Back and outside touches no longer dismiss the dialog; only dismiss() closes it.
        setCancelable(false);
    }

    /**
     * Takes a string resource id, not literal text.
     */
    public void setProgressMesssage(int resId) {
        messageView.setText(resId);
    }
}
