/*
 * A ViewPager whose swiping can be switched off with the public disable flag. The flag starts
 * true, so paging by touch is off until it is set to false.
 */
package com.aliyun.iot.ilop.page.share.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 闲置的ViewPager
 */
public class IdleViewPager extends ViewPager {

    public Boolean disable = true;


    public IdleViewPager(Context context) {
        super(context);
    }


    public IdleViewPager(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    /**
     * 禁用时不拦截触摸事件，即不能滑动翻页
     *
     * @param ev ev
     * @return 禁用时返回 false
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // When disabled, the && skips the superclass call, so drags are neither intercepted nor
        // handled. A null flag would throw on unboxing.
        return !disable && super.onInterceptTouchEvent(ev);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {

        return !disable && super.onTouchEvent(ev);
    }
}
