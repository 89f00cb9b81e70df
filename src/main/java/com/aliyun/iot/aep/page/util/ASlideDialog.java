/*
 * Builds a title-less dialog around one layout, with a transparent window background and the
 * window centred on screen.
 */
package com.aliyun.iot.aep.page.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog showing one layout, placed where its Gravity says.
 */
public class ASlideDialog extends Dialog {

    /**
     * Center is the only choice offered.
     */
    public enum Gravity {
        Center
    }

    public ASlideDialog(Context context) {
        super(context);
    }

    public static Dialog newInstance(Context context, Gravity gravity, int layoutId) {
        ASlideDialog dialog = new ASlideDialog(context);
        // Android accepts window features only before content is set, so this call must come
        // before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = android.view.Gravity.CENTER;
            window.setAttributes(params);
        }
        return dialog;
    }
}
