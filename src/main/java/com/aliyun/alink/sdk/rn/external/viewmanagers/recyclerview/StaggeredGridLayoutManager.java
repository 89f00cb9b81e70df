/*
 * Staggered grid manager that the waterfall mode installs; the flag lets callers choose whether
 * window detach runs the base handling.
 */
package com.aliyun.alink.sdk.rn.external.viewmanagers.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Forwards onDetachedFromWindow to the base class only when detachEnabled is set.
 */

public class StaggeredGridLayoutManager extends androidx.recyclerview.widget.StaggeredGridLayoutManager {
    /**
     * Off by default, so waterfall lists skip it unless a caller enables it.
     */
    public boolean detachEnabled = false;

    public StaggeredGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        if (detachEnabled) {
            super.onDetachedFromWindow(view, recycler);
        }
    }

    /**
     * The constructor setMode uses.
     */
    public StaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }
}
