/*
 * Uses one onLoading flag for both a pull-down refresh and a page load, so only one runs at a
 * time, and onComplete must be called when either ends or neither fires again. Refresh arrives
 * through its own OnRefreshListener; page loads come from a scroll listener attached the first
 * time a layout pass finds a direct RecyclerView child.
 */
package com.aliyun.iotx.linkvisual.page.ipc.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull to refresh around a RecyclerView that also asks for the next page when the list is scrolled
 * to its end, while more can be loaded and no load is under way.
 */
public class RecyclerRefreshLayout extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener {

    public interface SuperRefreshLayoutListener {
        void onRefresh();

        void onLoadMore();
    }

    public SuperRefreshLayoutListener listener;
    public RecyclerView recyclerView;
    /**
     * canLoadMore turns page loading on or off, and hasMore says whether more pages remain; both
     * must be true to load.
     */
    public boolean canLoadMore = true;
    public boolean hasMore = true;
    public boolean onLoading;

    public RecyclerRefreshLayout(Context context) {
        this(context, null);
    }

    public RecyclerRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(this);
    }

    public void setSuperRefreshLayoutListener(SuperRefreshLayoutListener listener) {
        this.listener = listener;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setOnLoading(boolean onLoading) {
        this.onLoading = onLoading;
    }

    /**
     * Ends a refresh or a page load.
     */
    public void onComplete() {
        onLoading = false;
        setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        if (onLoading) {
            // A page load is already under way, so the pulled spinner is put away without a second
            // request.
            setRefreshing(false);
            return;
        }
        onLoading = true;
        if (listener != null) {
            listener.onRefresh();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The search repeats on each layout until a RecyclerView child is found, then stops, so
        // the scroll listener is added once.
        if (recyclerView == null) {
            for (int index = 0; index < getChildCount(); index++) {
                View child = getChildAt(index);
                if (child instanceof RecyclerView) {
                    recyclerView = (RecyclerView) child;
                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView view, int dx, int dy) {
                            // Loads only on a downward scroll that leaves the list unable to
                            // scroll further down, with no refresh or load running.
                            if (dy > 0 && canLoadMore && hasMore && !onLoading && !isRefreshing()
                                    && !view.canScrollVertically(1)) {
                                // The flag is set even with no listener, and stays set until
                                // onComplete.
                                onLoading = true;
                                if (listener != null) {
                                    listener.onLoadMore();
                                }
                            }
                        }
                    });
                    break;
                }
            }
        }
    }
}
