/*
 * A status view whose state views are built on demand: the spinner when loading is first shown,
 * and the empty text and the error box (a text plus a bordered retry button) when set or first
 * shown. Every other child counts as content. showOnly walks all children: the chosen state view
 * is shown, the other state views are hidden, and content shows only when no state is chosen. The
 * retry click reads the onRetryListener field, so a later setDefaultErrorView swaps the listener
 * without rebuilding the button.
 */
package com.aliyun.iot.link.ui.component.statusview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aliyun.iot.link.ui.component.R;

/**
 * The status view of the pages: its children are the content; the loading, empty and error
 * states (a text, and for the error a retry button) show in their place.
 */
public class LinkStatusView extends AbstractStatusView {

    private static final int COLOR_TEXT = 0xFF999999;
    private static final int COLOR_RETRY = 0xFF0079FF;

    private ProgressBar loadingView;
    private TextView emptyView;
    private LinearLayout errorView;
    private TextView errorText;
    private TextView retryButton;
    private OnRetryListener onRetryListener;
    /**
     * Kept apart from the button so a tint set before the error view exists is applied when the
     * button is built.
     */
    private int retryTint = COLOR_RETRY;

    public LinkStatusView(Context context) {
        super(context);
    }

    public LinkStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int dp(int value) {
        // Uses the display density, and the cast drops the fraction: dp(16) at density 3.0 is 48
        // pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private boolean isStatusView(View child) {
        // Compared by identity. A state field still null never matches a child, so until its view
        // is built every child counts as content.
        return child == loadingView || child == emptyView || child == errorView;
    }

    /**
     * A null argument means show the content. Example: showOnly(emptyView) with a content child
     * and an error box hides the content and the error box and shows the empty text.
     */
    private void showOnly(View statusView) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isStatusView(child)) {
                child.setVisibility(child == statusView ? VISIBLE : GONE);
            } else {
                child.setVisibility(statusView == null ? VISIBLE : GONE);
            }
        }
    }

    public void setDefaultEmptyView(int textRes) {
        setDefaultEmptyView(getResources().getString(textRes));
    }

    public void setDefaultEmptyView(String text) {
        // Built once; later calls only change the text. It is added GONE, so the full-size view
        // does not cover the content until showEmptyView.
        if (emptyView == null) {
            emptyView = new TextView(getContext());
            emptyView.setId(R.id.link_status_view_empty);
            emptyView.setGravity(Gravity.CENTER);
            emptyView.setTextColor(COLOR_TEXT);
            emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            emptyView.setVisibility(GONE);
            addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        emptyView.setText(text);
    }

    public void setDefaultErrorView(int textRes, int retryRes, OnRetryListener listener) {
        setDefaultErrorView(getResources().getString(textRes), getResources().getString(retryRes), listener);
    }

    public void setDefaultErrorView(String text, String retry, OnRetryListener listener) {
        // Built once; later calls only update the text, the retry label, the listener and the
        // tint.
        if (errorView == null) {
            errorView = new LinearLayout(getContext());
            errorView.setOrientation(LinearLayout.VERTICAL);
            errorView.setGravity(Gravity.CENTER);
            errorView.setVisibility(GONE);
            errorText = new TextView(getContext());
            errorText.setId(R.id.link_status_view_error);
            errorText.setGravity(Gravity.CENTER);
            errorText.setTextColor(COLOR_TEXT);
            errorText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            errorView.addView(errorText);
            retryButton = new TextView(getContext());
            retryButton.setId(R.id.link_status_view_retry);
            retryButton.setGravity(Gravity.CENTER);
            retryButton.setPadding(dp(24), dp(8), dp(24), dp(8));
            retryButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = dp(16);
            errorView.addView(retryButton, params);
            // The listener is read at click time, so the latest one set is used; with none set, a
            // click does nothing.
            retryButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onRetryListener != null) {
                        onRetryListener.onRetry(v);
                    }
                }
            });
            addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        errorText.setText(text);
        retryButton.setText(retry);
        onRetryListener = listener;
        applyRetryTint();
    }

    public void setErrorRetryTint(int color) {
        retryTint = color;
        // Before setDefaultErrorView builds the button this only stores the colour.
        applyRetryTint();
    }

    private void applyRetryTint() {
        if (retryButton == null) {
            return;
        }
        retryButton.setTextColor(retryTint);
        // A new drawable on each call: 16dp corners and a 1dp border in the tint, with no fill
        // set.
        GradientDrawable border = new GradientDrawable();
        border.setCornerRadius(dp(16));
        border.setStroke(dp(1), retryTint);
        retryButton.setBackground(border);
    }

    @Override
    public void showContentView() {
        showOnly(null);
    }

    @Override
    public void showLoadingView() {
        // Made on first use and added GONE; showOnly then makes it the only visible child.
        if (loadingView == null) {
            loadingView = new ProgressBar(getContext());
            loadingView.setVisibility(GONE);
            addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        showOnly(loadingView);
    }

    @Override
    public void showEmptyView() {
        if (emptyView == null) {
            // Showing the empty state before it was set builds it with a blank text.
            setDefaultEmptyView("");
        }
        showOnly(emptyView);
    }

    @Override
    public void showErrorView() {
        if (errorView == null) {
            // Built with a blank text and label and no listener, so retry does nothing until
            // setDefaultErrorView is called with one.
            setDefaultErrorView("", "", null);
        }
        showOnly(errorView);
    }
}
