/*
 * Base of the status views: a FrameLayout whose subclasses switch between the content and a
 * loading, empty or error state through the four abstract show methods. It also declares the
 * callbacks those states use: a retry from the error state and a cancel.
 */
package com.aliyun.iot.link.ui.component.statusview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A view that shows its content, or instead a loading, empty or error state.
 */
public abstract class AbstractStatusView extends FrameLayout {

    public interface OnRetryListener {
        /**
         * In LinkStatusView the view passed is the retry button that was clicked.
         */
        void onRetry(View view);
    }

    public interface OnCancelListener {
        void onCanceled();
    }

    public AbstractStatusView(Context context) {
        super(context);
    }

    public AbstractStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void showContentView();

    public abstract void showLoadingView();

    public abstract void showEmptyView();

    public abstract void showErrorView();
}
