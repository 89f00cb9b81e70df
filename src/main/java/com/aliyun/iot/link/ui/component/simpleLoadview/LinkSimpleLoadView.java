/*
 * A frame that stacks a centred spinner and a full-width centred message, and shows one of them at
 * a time. showLoading shows the spinner and hides the message. showError hides the spinner and
 * shows the given text. Both also make the frame itself visible, so a caller may hide the whole
 * view while its content shows and bring it back with either call.
 */
package com.aliyun.iot.link.ui.component.simpleLoadview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * What a page shows while its content loads: a spinning progress, or the message why it could not
 * load.
 */
public class LinkSimpleLoadView extends FrameLayout {

    /**
     * Grey in ARGB, fully opaque.
     */
    private static final int COLOR_MESSAGE = 0xFF666666;

    public final ProgressBar progressBar;
    public final TextView messageView;

    public LinkSimpleLoadView(Context context) {
        this(context, null);
    }

    public LinkSimpleLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        messageView = new TextView(context);
        messageView.setTextColor(COLOR_MESSAGE);
        messageView.setGravity(Gravity.CENTER);
        // The message starts hidden, so a new view shows only the spinner until showError is
        // called.
        messageView.setVisibility(View.GONE);
        addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void showLoading() {
        setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.GONE);
    }

    public void showError(String message) {
        setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }
}
