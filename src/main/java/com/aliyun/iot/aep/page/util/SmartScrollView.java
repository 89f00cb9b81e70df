/*
 * Checks its scroll position on every scroll change and calls one listener when it sits at the
 * very top or has reached the bottom of its first child.
 */
package com.aliyun.iot.aep.page.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A scroll view that tells its listener when it reaches its top or its bottom.
 */
public class SmartScrollView extends ScrollView {

    public interface ISmartScrollChangeListener {
        void onScrolledToBootom();

        void onScrolledToTop();
    }

    public ISmartScrollChangeListener listener;

    public SmartScrollView(Context context) {
        super(context);
    }

    public SmartScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSmartScrollChangeListener(ISmartScrollChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener set, the scroll is handled by the superclass alone.
        if (listener == null) {
            return;
        }
        // The top check comes first, so content shorter than the view reports only "top" at
        // position 0.
        if (getScrollY() == 0) {
            listener.onScrolledToTop();
        } else if (getChildCount() > 0 && getScrollY() + getHeight() >= getChildAt(0).getMeasuredHeight()) {
            listener.onScrolledToBootom();
        }
    }
}
