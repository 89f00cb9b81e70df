/*
 * Combines a SwipeRefreshLayout, a status view and a RecyclerView into one list widget. The
 * constructor nests the RecyclerView, with a vertical LinearLayoutManager, inside the
 * LinkStatusView, which in turn fills this layout. setAdapter wraps the page's adapter in a
 * LoadMoreWrapperAdapter and hands it the load-more listener and flag stored here, so those may be
 * set before or after the adapter. Load-more calls go to the wrapper when one exists; the empty,
 * error and content calls go straight to the status view.
 */
package com.aliyun.iot.link.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aliyun.iot.link.ui.component.adapter.LoadMoreWrapperAdapter;
import com.aliyun.iot.link.ui.component.statusview.AbstractStatusView;
import com.aliyun.iot.link.ui.component.statusview.LinkStatusView;

/**
 * The pull-to-refresh list of the pages: a RecyclerView inside a status view (content, empty,
 * error with retry), pulled down to refresh, loading more at its end when that is on.
 */
public class RefreshRecycleViewLayout extends SwipeRefreshLayout {

    /**
     * Holds the RecyclerView as its content child; switching between content, empty and error is
     * delegated to it.
     */
    private final LinkStatusView linkStatusView;
    private final RecyclerView recyclerView;
    @SuppressWarnings("rawtypes")
    private RecyclerView.Adapter adapter;
    private LoadMoreWrapperAdapter wrapperAdapter;
    private LoadMoreWrapperAdapter.RequestLoadMoreListener loadMoreListener;
    /**
     * Remembered here so that a wrapper made by a later setAdapter starts with the same setting.
     */
    private boolean enableLoadMore;

    public RefreshRecycleViewLayout(Context context) {
        this(context, null);
    }

    public RefreshRecycleViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        linkStatusView = new LinkStatusView(context);
        linkStatusView.setId(R.id.refresh_recycle_view_status);
        recyclerView = new RecyclerView(context);
        recyclerView.setId(R.id.refresh_recycle_view_list);
        // A linear manager is set up front; a caller who wants a grid must replace it before
        // setAdapter, because the wrapper installs its span lookup only when it is attached.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        linkStatusView.addView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(linkStatusView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public LinkStatusView getLinkStatusView() {
        return linkStatusView;
    }

    @SuppressWarnings("rawtypes")
    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        // Null clears both the wrapper and the list; getAdapter() then returns null.
        if (adapter == null) {
            wrapperAdapter = null;
            recyclerView.setAdapter(null);
            return;
        }
        // Each call makes a new wrapper, so its loading state starts at idle and the stored
        // listener and flag are copied in.
        wrapperAdapter = new LoadMoreWrapperAdapter(adapter);
        wrapperAdapter.setOnLoadMoreListener(loadMoreListener);
        wrapperAdapter.setEnableLoadMore(enableLoadMore);
        recyclerView.setAdapter(wrapperAdapter);
    }

    /**
     * The list's adapter: the page's own, wrapped with the load-more footer.
     */
    public LoadMoreWrapperAdapter getAdapter() {
        // Null until setAdapter gets a non-null adapter; the page's own adapter is reachable
        // through getInnerAdapter().
        return wrapperAdapter;
    }

    public void setOnLoadMoreListener(LoadMoreWrapperAdapter.RequestLoadMoreListener listener) {
        loadMoreListener = listener;
        if (wrapperAdapter != null) {
            wrapperAdapter.setOnLoadMoreListener(listener);
        }
    }

    public void setEnableLoadMore(boolean enable) {
        enableLoadMore = enable;
        if (wrapperAdapter != null) {
            wrapperAdapter.setEnableLoadMore(enable);
        }
    }

    /**
     * This and loadMoreEnd do nothing while no adapter is set.
     */
    public void loadMoreComplete() {
        if (wrapperAdapter != null) {
            wrapperAdapter.loadMoreComplete();
        }
    }

    public void loadMoreEnd() {
        if (wrapperAdapter != null) {
            wrapperAdapter.loadMoreEnd();
        }
    }

    public void setDefaultEmptyView(String text) {
        linkStatusView.setDefaultEmptyView(text);
    }

    public void setDefaultEmptyView(int textRes) {
        linkStatusView.setDefaultEmptyView(textRes);
    }

    public void setDefaultErrorView(String text, String retry, AbstractStatusView.OnRetryListener listener) {
        linkStatusView.setDefaultErrorView(text, retry, listener);
    }

    public void setDefaultErrorView(int textRes, int retryRes, AbstractStatusView.OnRetryListener listener) {
        linkStatusView.setDefaultErrorView(textRes, retryRes, listener);
    }

    public void showContentView() {
        linkStatusView.showContentView();
    }

    public void showEmptyView() {
        linkStatusView.showEmptyView();
    }

    public void showErrorView() {
        linkStatusView.showErrorView();
    }
}
