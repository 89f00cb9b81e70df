/*
 * Builds and shows a bottom sheet holding a title, a WebView and one button. Builder collects the
 * options, and create() assembles them into a vertical LinearLayout inside a new dialog, loading
 * the URL at once if one was given. The caller then calls show(horizontalMargin, topMargin), which
 * shows the dialog and only afterwards sizes and anchors its window against the screen's pixel
 * size. The button runs the builder's listener with the dialog, or dismisses the dialog when there
 * is no listener.
 */
package com.aliyun.iot.link.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A web page (an agreement, a policy) in a sheet that rises from the bottom: its title and a button
 * below it that closes it (or does what the page asks).
 */
public class LinkBottomWebDialog extends Dialog {

    private static final int COLOR_TITLE = 0xFF333333;
    private static final int COLOR_BUTTON = 0xFF1FC88B;

    public interface OnClickListener {
        void onClick(LinkBottomWebDialog dialog);
    }

    /**
     * Set by Builder.create(), which also starts loading the URL; callers can use it to reload or
     * inspect the page.
     */
    public WebView webView;

    protected LinkBottomWebDialog(Context context) {
        super(context);
    }

    /**
     * Shows the sheet from the bottom of the screen up to topMargin below its top, horizontalMargin
     * from its sides (pixels).
     */
    public void show(int horizontalMargin, int topMargin) {
        show();
        Window window = getWindow();
        // When there is no window, nothing is sized and the dialog keeps its default layout.
        if (window == null) {
            return;
        }
        // The transparent background drops the default dialog frame, so only the white root view
        // shows.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        // Width is the screen width minus both side margins, e.g. 1080 - 2 * 40 = 1000 px; height
        // is the screen height minus the top margin, e.g. 1920 - 400 = 1520 px, and Gravity.BOTTOM
        // pins that height to the bottom edge.
        params.width = getContext().getResources().getDisplayMetrics().widthPixels - 2 * horizontalMargin;
        params.height = getContext().getResources().getDisplayMetrics().heightPixels - topMargin;
        window.setAttributes(params);
    }

    public static class Builder {
        private final Context context;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private String title;
        private String url;
        private OnClickListener onClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setOnclick(OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }

        public LinkBottomWebDialog create() {
            final LinkBottomWebDialog dialog = new LinkBottomWebDialog(context);
            // Must come before setContentView below, because Android refuses window features once
            // content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);

            TextView titleView = new TextView(context);
            // A null or empty title leaves a blank 48dp strip, so the layout keeps the same shape.
            titleView.setText(TextUtils.isEmpty(title) ? "" : title);
            titleView.setTextColor(COLOR_TITLE);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            titleView.setGravity(Gravity.CENTER);
            root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

            dialog.webView = new WebView(context);
            // A plain WebViewClient keeps the links the page follows inside this WebView instead
            // of handing them to another app.
            dialog.webView.setWebViewClient(new WebViewClient());
            // With no URL nothing is loaded and the page area stays blank.
            if (!TextUtils.isEmpty(url)) {
                dialog.webView.loadUrl(url);
            }
            // Height 0 with weight 1 lets the page fill whatever space is left between the 48dp
            // title and the 52dp button.
            root.addView(dialog.webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

            TextView button = new TextView(context);
            button.setText(android.R.string.ok);
            button.setTextColor(COLOR_BUTTON);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            button.setGravity(Gravity.CENTER);
            // onClickListener is the builder's field and is read at click time; a listener
            // replaces the default dismiss, so it must close the dialog itself if the dialog
            // should close.
            button.setOnClickListener(v -> {
                if (onClickListener != null) {
                    onClickListener.onClick(dialog);
                } else {
                    dialog.dismiss();
                }
            });
            root.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(52)));

            dialog.setContentView(root);
            return dialog;
        }

        /**
         * Converts dp to whole pixels with the context's density, truncating, e.g. 52 dp at
         * density 2.75 gives 143 px.
         */
        private int dp(int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
        }
    }
}
