/*
 * A RecyclerView that emits React Native scroll begin-drag and end-drag events and can re-measure
 * and lay itself out on demand. onInterceptTouchEvent marks a drag as started when the base class
 * claims the gesture. onTouchEvent feeds moves into the shared VelocityTracker and, on finger up
 * during a drag, emits the end event with the tracked velocity. The tracker is obtained in each
 * constructor, recycled and nulled on detach, and obtained again on the next attach.
 */
package com.aliyun.alink.sdk.rn.external.viewmanagers.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.uimanager.events.NativeGestureUtil;
import com.facebook.react.views.scroll.ReactScrollViewHelper;

public class ReactRecyclerView extends RecyclerView {

    public VelocityTracker velocityTracker;
    public boolean dragging = false;

    public ReactRecyclerView(Context context) {
        super(context);
        velocityTracker = VelocityTracker.obtain();
    }

    public ReactRecyclerView(Context context,
                             @Nullable AttributeSet attrs) {
        super(context, attrs);
        velocityTracker = VelocityTracker.obtain();
    }

    public ReactRecyclerView(Context context,
                             @Nullable AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        velocityTracker = VelocityTracker.obtain();
    }

    /**
     * Reruns measure and layout right away, keeping the current measured size and position.
     * RecyclerViewHolder.ReactCellView.requestLayout calls this whenever a cell view's layout is
     * requested.
     */
    public void remeasureAndLayout() {
        // Marks this view as needing layout, so the measure and layout below are not skipped as
        // unchanged.
        forceLayout();
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        // EXACTLY specs at the current measured size keep the size fixed; only the children are
        // re-measured.
        measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        int l = getLeft();
        int t = getTop();
        int r = getRight();
        int b = getBottom();
        layout(l, t, r, b);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // True means the base class took the gesture from the children as a scroll. Setting
        // dragging here lets the later finger up emit the end-drag event only for real drags.
        boolean intercept = super.onInterceptTouchEvent(e);
        if (intercept) {
            NativeGestureUtil.notifyNativeGestureStarted(this, e);
            ReactScrollViewHelper.emitScrollBeginDragEvent(this);
            dragging = true;
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = (ev.getAction() & MotionEvent.ACTION_MASK);
        if (action == MotionEvent.ACTION_DOWN) {
            // Clearing on DOWN stops velocity from an earlier gesture carrying into this one.
            velocityTracker.clear();
        } else if (action == MotionEvent.ACTION_MOVE) {
            velocityTracker.addMovement(ev);
        } else if (action == MotionEvent.ACTION_UP && dragging) {
            // Units of 1 give velocity in pixels per millisecond. For example, 300 px over 100 ms
            // gives 3.
            velocityTracker.computeCurrentVelocity(1);
            ReactScrollViewHelper.emitScrollEndDragEvent(this, velocityTracker.getXVelocity(),
                velocityTracker.getYVelocity());
            dragging = false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The tracker is null only after a detach, so a reattached view gets a fresh one.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
