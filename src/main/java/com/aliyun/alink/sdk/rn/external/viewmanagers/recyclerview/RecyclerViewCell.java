/*
 * A FrameLayout that shows one list cell. It holds the cell's section and item index, takes
 * exactly the size its parent gives it, and keeps every touch for itself.
 */
package com.aliyun.alink.sdk.rn.external.viewmanagers.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.facebook.react.uimanager.MeasureSpecAssertions;

public class RecyclerViewCell extends FrameLayout {

    public int section;
    public int item;

    public RecyclerViewCell(Context context) {
        super(context);
    }

    public RecyclerViewCell(Context context,
                            AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewCell(Context context,
                            AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // After the children are placed, the cell's own frame is reset to start at its parent's
        // origin with its measured size. For example, measured 300x80 gives bounds 0,0,300,80,
        // wherever the parent put it.
        super.onLayout(changed, l, t, r, b);
        setLeft(0);
        setTop(0);
        setRight(getMeasuredWidth());
        setBottom(getMeasuredHeight());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both specs must be explicit (not UNSPECIFIED); the spec sizes are then taken as the
        // measured size without measuring children.
        MeasureSpecAssertions.assertExplicitMeasureSpec(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting everything means children never receive touches, so the cell's own click
        // and long-click listeners handle them.
        return true;
    }
}
