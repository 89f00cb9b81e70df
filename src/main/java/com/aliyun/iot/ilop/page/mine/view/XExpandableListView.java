/*
 * Listens to its own scroll events. When scrolling stops with the last row visible, it calls the
 * listener's onLoadMore once, then blocks further calls until loadMoreComplete or setNoMore clears
 * the loading flag. setNoMore(true) stops paging until refresh clears it and calls onRefresh,
 * which happens only when pull refresh is enabled. All state lives in plain public flags checked
 * on each scroll-state change.
 */
package com.aliyun.iot.ilop.page.mine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * An expandable list that asks for the next page when scrolled to its end (and for a refresh),
 * until told there is no more.
 */
public class XExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    public LoadingListener mLoadingListener;
    public boolean loadingMoreEnabled = true;
    public boolean pullRefreshEnabled = true;
    public boolean noMore = false;
    public boolean loading = false;

    public XExpandableListView(Context context) {
        this(context, null);
    }

    public XExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers itself as its own scroll listener; setting another OnScrollListener on this
        // view would replace it and stop paging.
        setOnScrollListener(this);
    }

    public void setmLoadingListener(LoadingListener listener) {
        this.mLoadingListener = listener;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        this.loadingMoreEnabled = enabled;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        this.pullRefreshEnabled = enabled;
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        // Also ends any pending load, so calling setNoMore(false) on its own lets paging resume.
        loading = false;
    }

    public void loadMoreComplete() {
        loading = false;
    }

    public void refresh() {
        if (pullRefreshEnabled && mLoadingListener != null) {
            // A refresh starts over, so a list that had run out of data may page again.
            noMore = false;
            mLoadingListener.onRefresh();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A load is asked for only when the list is idle, has a listener, has paging on, is not
        // out of data and has no load pending.
        if (scrollState != SCROLL_STATE_IDLE || mLoadingListener == null || !loadingMoreEnabled || noMore || loading) {
            return;
        }
        // getCount() - 1 is the last flat position; for example, with 20 rows showing, a last
        // visible position of 19 triggers the load.
        if (getLastVisiblePosition() >= getCount() - 1) {
            // Set before the call, so a scroll that ends during the load cannot ask again.
            loading = true;
            mLoadingListener.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
