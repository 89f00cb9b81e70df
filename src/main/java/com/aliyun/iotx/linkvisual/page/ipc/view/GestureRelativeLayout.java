/*
 * A relative layout that takes over a touch stream once the finger moves farther than the system
 * touch slop from where it went down. It then reports a horizontal swipe when the gesture ends.
 * onInterceptTouchEvent records the down point in downX and downY, and onTouchEvent later compares
 * it with the up or cancel point. gestureListener receives true for rightward and false for
 * leftward; it is not called when vertical movement dominates or no listener is set.
 */
package com.aliyun.iotx.linkvisual.page.ipc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

public class GestureRelativeLayout extends RelativeLayout {

    public int downX;
    public int downY;
    public int touchSlop;
    public GestureListener gestureListener;

    public GestureRelativeLayout(Context context) {
        this(context, null);
        initTouchSlop(context);
    }

    public GestureRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initTouchSlop(context);
    }

    public GestureRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchSlop(context);
    }

    private void initTouchSlop(Context context) {
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        // Slop is in pixels, already scaled for screen density.
        touchSlop = viewConfiguration.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                return super.onInterceptTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                // Uses straight-line distance: from a down point of (100,100) to (106,108), it is
                // sqrt(36 + 64) = 10. Returning true cancels the child's touch and sends the rest
                // of the gesture to onTouchEvent.
                if (distance(downX, downY, x, y) > touchSlop) {
                    return true;
                }
                return super.onInterceptTouchEvent(ev);
            default:
                return super.onInterceptTouchEvent(ev);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int x = (int) event.getX();
                int y = (int) event.getY();
                if (gestureListener != null) {
                    // Horizontal movement must exceed vertical. For example, dx = -80 and dy = 30
                    // gives onSwipe(false).
                    if (Math.abs(x - downX) > Math.abs(y - downY)) {
                        gestureListener.onSwipe(x > downX);
                    }
                }
                break;
            default:
                break;
        }
        // Returning true for every action, including down, keeps the up or cancel event coming
        // here.
        return true;
    }

    /**
     * The result is truncated to a whole number of pixels.
     */
    private int distance(float x1, float y1, float x2, float y2) {
        float x = Math.abs(x1 - x2);
        float y = Math.abs(y1 - y2);
        return (int) Math.sqrt(x * x + y * y);
    }

    public void setGestureListener(GestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    public interface GestureListener {

        /**
         * true means the release point lies to the right of the down point.
         */
        void onSwipe(boolean direction);
    }
}
