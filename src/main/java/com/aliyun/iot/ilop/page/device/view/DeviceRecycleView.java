/*
 * Watches raw touch positions on top of normal RecyclerView scrolling. On each move it computes
 * the change in screen Y since the last event and reports it as up (negative) or down (positive).
 * It keeps the last non-zero change, and when the finger lifts or the gesture is cancelled that
 * value decides which trend callback fires. Every event is then passed on to RecyclerView, so
 * scrolling itself still works.
 */
package com.aliyun.iot.ilop.page.device.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The device list. It tells its listener how far a finger drags up or down, and, when the finger lifts, which way
 * the last move went at the top or the bottom of the list.
 */
public class DeviceRecycleView extends RecyclerView {
    public interface OnScrolledListener {
        void onUpListener(int dy);

        void onDownListener(int dy);

        void onBottomUpTrend();

        void onTopUpTrend();
    }

    public OnScrolledListener mListener;
    /**
     * -1 means no gesture is in progress; a move that arrives without a down takes its starting
     * position from itself, giving dy 0.
     */
    public float mLastY = -1;
    /**
     * The last non-zero delta of the gesture; moves with a delta of zero do not overwrite it.
     */
    public int mLastDy;

    public DeviceRecycleView(Context context) {
        super(context);
    }

    public DeviceRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListner(OnScrolledListener listener) {
        this.mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = e.getRawY();
                mLastDy = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastY < 0) {
                    mLastY = e.getRawY();
                }
                // Uses screen coordinates: a move from 500 to 480 gives dy = -20, which is
                // reported through onUpListener and stored in mLastDy.
                int dy = (int) (e.getRawY() - mLastY);
                mLastY = e.getRawY();
                if (dy != 0) {
                    mLastDy = dy;
                }
                if (mListener != null && dy < 0) {
                    mListener.onUpListener(dy);
                } else if (mListener != null && dy > 0) {
                    mListener.onDownListener(dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A last move downward (mLastDy > 0) calls onBottomUpTrend, and a last move upward
                // calls onTopUpTrend; a gesture with no movement fires neither.
                if (mListener != null && mLastDy > 0) {
                    mListener.onBottomUpTrend();
                } else if (mListener != null && mLastDy < 0) {
                    mListener.onTopUpTrend();
                }
                // Reset so that the next gesture starts from a clean state.
                mLastY = -1;
                mLastDy = 0;
                break;
            default:
                break;
        }
        return super.onTouchEvent(e);
    }
}
