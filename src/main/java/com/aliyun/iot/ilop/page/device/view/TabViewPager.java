/*
 * Gates both touch interception and touch handling on mScroll. With mScroll false the pager
 * neither takes gestures from its children nor swipes between pages.
 */
package com.aliyun.iot.ilop.page.device.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the device tabs; while the list is being edited it keeps still (setScroll(false)).
 */
public class TabViewPager extends ViewPager {
    public boolean mScroll = true;

    public TabViewPager(Context context) {
        super(context);
    }

    public TabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScroll(boolean scroll) {
        this.mScroll = scroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuit: when mScroll is false, ViewPager's own handling is not called at all and
        // false is returned.
        return mScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mScroll && super.onTouchEvent(ev);
    }
}
