/*
 * Lays the content child at full width and each other child after it to the right, outside the
 * visible area, and shows them by scrolling the view's content horizontally. Touch handling
 * intercepts a horizontal drag past the touch slop, follows the finger with scrollTo, and on
 * release snaps through openMenu or closeMenu. Progress is reported on every scroll change, but
 * the state field and its listener call change only inside scrollToMenu, so during a drag state
 * keeps its last settled value.
 */
package com.aliyun.iotx.linkvisual.page.ipc.activity.setting.alarmplan.list.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A list row whose first child is the content and whose other children are a menu at its right,
 * shown by swiping the row to the left. The listener hears how far the menu is open (0 to 1) and
 * each change between closed and open.
 */
public class SwipeMenuLayout extends ViewGroup {

    public interface SwipeListener {
        void onSwipeProgress(float progress);

        void onSwipeStateChanged(int state);
    }

    public static final int STATE_CLOSED = 0;
    public static final int STATE_OPEN = 1;

    public SwipeListener swipeListener;
    public boolean swipeEnable = true;
    /**
     * Sum of the visible menu children's widths from the last measure; also the furthest the
     * content can scroll.
     */
    public int rightMenuWidths;
    public int state = STATE_CLOSED;
    public int touchSlop;
    public float downX;
    public float lastX;
    public boolean dragging;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
        if (!swipeEnable) {
            closeMenu();
        }
    }

    public int getRightMenuWidths() {
        return rightMenuWidths;
    }

    public void closeMenu() {
        scrollToMenu(0);
    }

    public void openMenu() {
        scrollToMenu(rightMenuWidths);
    }

    private void scrollToMenu(int x) {
        scrollTo(Math.max(0, Math.min(x, rightMenuWidths)), 0);
        // Any scroll past 0 counts as open, and the listener hears only real flips: closing an
        // already closed row says nothing.
        int newState = getScrollX() > 0 ? STATE_OPEN : STATE_CLOSED;
        if (newState != state) {
            state = newState;
            if (swipeListener != null) {
                swipeListener.onSwipeStateChanged(state);
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (swipeListener != null && rightMenuWidths > 0) {
            // Progress is scroll over menu width: 50 of 200 gives 0.25.
            swipeListener.onSwipeProgress(l / (float) rightMenuWidths);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        int menuWidths = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (i == 0) {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
                // The content's measured height becomes the row's height and the exact height of
                // each menu child; if the content is gone it stays 0.
                height = child.getMeasuredHeight();
            } else {
                child.measure(getChildMeasureSpec(widthMeasureSpec, 0, child.getLayoutParams().width),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                menuWidths += child.getMeasuredWidth();
            }
        }
        rightMenuWidths = menuWidths;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Children are placed edge to edge from 0, so with a 400 px content the menu starts at
            // x 400, just past the right edge.
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    // Stops the enclosing list from taking the gesture as a vertical scroll once
                    // this row owns it.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // lastX is shared with onInterceptTouchEvent, so the first move after an intercept
                // covers the whole way since the finger went down. A finger moving left raises the
                // scroll: with lastX 300, the finger now at 260 and scroll 0, the new scroll is
                // 40.
                int x = getScrollX() + (int) (lastX - ev.getX());
                scrollTo(Math.max(0, Math.min(x, rightMenuWidths)), 0);
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Snaps at half the menu width using integer halving: with 200, scroll 101 opens
                // and 100 closes.
                if (getScrollX() > rightMenuWidths / 2) {
                    openMenu();
                } else {
                    closeMenu();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
