/*
 * A scroll listener added in the constructor watches every scroll and calls whatever load-more
 * listener is set later. With none set, scrolling triggers nothing.
 */
package com.aliyun.iot.widget.pullupRecyclerView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list that asks for its next page when it is scrolled up to its last item.
 */
public class PullUpRecyclerView extends RecyclerView {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener onLoadMoreListener;

    public PullUpRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public PullUpRecyclerView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // dy > 0 is a scroll toward the end, and canScrollVertically(1) false means the
                // end is reached. This can hold on several scroll callbacks in a row, and a list
                // too short to scroll never gets here.
                if (dy > 0 && onLoadMoreListener != null && !recyclerView.canScrollVertically(1)) {
                    onLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }
}
