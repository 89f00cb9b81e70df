/*
 * Shows the notification message list in a pull-to-refresh list and passes user gestures and
 * lifecycle events to a MessageNotifyFragmentBusiness. That business object loads the data and
 * calls back through the IMessageNotifyFragmentOpe methods here to update the view. onCreateView
 * must build the business object before initView, because the list adapter is taken from it. The
 * first load starts in onViewCreated. After that, pull-down and pull-up ask for a refresh or
 * another page, and the callbacks replace, append or clear the adapter's list. Each step also
 * reports to the hosting activity, which is cast to IMessageActivityOpe and so must implement it.
 */
package com.aliyun.iot.ilop.page.message;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aliyun.iot.ilop.page.message.base.pagemanage.AFragment;
import com.aliyun.iot.ilop.page.message.base.pagemanage.APageConfigure;
import com.aliyun.iot.ilop.page.message.data.BaseMessageItemData;
import com.aliyun.iot.ilop.page.message.pagecontrol.IMessageActivityOpe;
import com.aliyun.iot.ilop.page.message.pagecontrol.IMessageNotifyFragmentOpe;
import com.aliyun.iot.ilop.page.message.pagecontrol.MessageNotifyFragmentBusiness;
import com.aliyun.iot.ilop.page.message.utils.ResourceUtil;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.RefreshRecycleViewLayout;
import com.aliyun.iot.link.ui.component.statusview.AbstractStatusView;
import com.aliyun.iot.widget.pullupRecyclerView.PullUpRecyclerView;

import java.util.List;
import java.util.Objects;

@APageConfigure(launchMode = APageConfigure.LaunchMode.SingleTask, pageType = APageConfigure.PageType.Normal)
public class MessageNotifyFrament extends AFragment implements IMessageNotifyFragmentOpe,
        PullUpRecyclerView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Root view inflated in onCreateView; initView looks up every child view in it, so it must be
     * set first.
     */
    public View mRootFragmentView;

    //页面下拉刷新控件
    public RefreshRecycleViewLayout mSwipeRefreshLayout;

    //RecyclerView的LayoutManager
    public LinearLayoutManager mLinearLayoutManager;

    //页面业务控制，为页面处理相关逻辑以及页面UI更新触发。
    public MessageNotifyFragmentBusiness mPageBusiness;


    //下拉刷新触发更新本地数据的请求
    private void requestRefresh(){
        // Pull-down passes false, while the first load in onViewCreated passes true.
        mPageBusiness.refreshRecentMessages(false);
    }

    //上拉加载触发加载更多数据请求
    private void requestLoadMore(){
        mPageBusiness.loadMoreMessage();
    }

    //初始化页面业务
    private void initPageBusiness() {
        mPageBusiness = new MessageNotifyFragmentBusiness(this);
    }

    //初始化View
    @SuppressLint("NewApi")
    private void initView() {
        // Needs mRootFragmentView and mPageBusiness already set, since the adapter is obtained
        // from the business object.
        mSwipeRefreshLayout =  mRootFragmentView.findViewById(R.id.message_fragment_swiperefreshlayout);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mSwipeRefreshLayout.getRecyclerView().setLayoutManager(mLinearLayoutManager);
        mSwipeRefreshLayout.setAdapter(mPageBusiness.getRecyclerViewAdapter());
        // The load-more and refresh listeners registered here are the private method references,
        // not this fragment's onLoadMore and onRefresh, though both routes call the same business
        // methods.
        mSwipeRefreshLayout.setOnLoadMoreListener(this::requestLoadMore);
        // requireNonNull throws at once if the fragment is not attached to an activity, rather
        // than passing null to getColor.
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(Objects.requireNonNull(getActivity()), com.aliyun.iot.ilop.component.R.color.color_custom_action));
        mSwipeRefreshLayout.setOnRefreshListener(this::requestRefresh);
        mSwipeRefreshLayout.setDefaultEmptyView(ResourceUtil.getString(R.string.message_page_no_notify_message));
    }

    /*****************************************
     * 生命周期、清除、初始动作
     ****************************************/
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // initPageBusiness must run before initView, because initView asks mPageBusiness for the
        // adapter; swapping these two calls would meet a null mPageBusiness.
        mRootFragmentView =  inflater.inflate(R.layout.ilop_message_common_fragment, container, false);
        initPageBusiness();
        initView();
        return mRootFragmentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the first load and shows the spinner at once; hideLoading or onPageDataIsEmpty
        // turns it off again when the business object calls back.
        mPageBusiness.refreshRecentMessages(true);
        mSwipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onFragmentRefresh() {
        mPageBusiness.refreshRecentMessages(false);
    }

    @Override
    public void onFragmentResume() {
        // The host's clear button is enabled only when the adapter holds at least one item; a null
        // list and an empty list both disable it.
        if (mPageBusiness.getRecyclerViewAdapter().getDataList() != null && mPageBusiness.getRecyclerViewAdapter().getDataList().size() > 0) {
            ((IMessageActivityOpe) Objects.requireNonNull(getActivity())).refreshClearBtnStatus(1, true);
        } else {
            ((IMessageActivityOpe) Objects.requireNonNull(getActivity())).refreshClearBtnStatus(1, false);
        }
        super.onFragmentResume();
    }


    @Override
    public void onDestroy() {
        // The null check covers a fragment destroyed before onCreateView created the business
        // object; onStop below guards the same way.
        if (mPageBusiness != null) {
            mPageBusiness.onDestory();
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        if (mPageBusiness != null) {
            mPageBusiness.onStop();
        }
        super.onStop();
    }

    /*****************************************
     * 显示以及加载更多默认处理
     ****************************************/
    @Override
    public void showLoadError(String error) {
        // With nothing on screen, a failure replaces the list with a full-page error view that
        // offers retry. With items already shown, they stay in place, a centred toast shows the
        // error text and loadMoreEnd is called on the list.
        if (mPageBusiness.getRecyclerViewAdapter().getDataList() == null || mPageBusiness.getRecyclerViewAdapter().getDataList().isEmpty()) {
            mSwipeRefreshLayout.getLinkStatusView().setErrorRetryTint(ContextCompat.getColor(getActivity(), R.color.color_custom_action));
            mSwipeRefreshLayout.setDefaultErrorView(getString(R.string.component_load_error), getString(R.string.component_retry), new AbstractStatusView.OnRetryListener() {
                @Override
                public void onRetry(View v) {
                    // Retry hides the error view and shows the spinner before reloading, so the
                    // spinner is visible while the request runs.
                    mSwipeRefreshLayout.showContentView();
                    mSwipeRefreshLayout.setRefreshing(true);//开始刷新
                    mPageBusiness.refreshRecentMessages(false);
                }
            });
            mSwipeRefreshLayout.showErrorView();
        } else {
            LinkToast.makeText(getActivity(), error).setGravity(Gravity.CENTER).show();
            mSwipeRefreshLayout.loadMoreEnd();
        }
    }

    @Override
    public void showLoadingView(String message) {

    }

    @Override
    public void hideLoading() {
        // Both null checks let this run even before initView has set the layout; loadMoreComplete
        // is called whether or not a pull-down refresh was active.
        if (mSwipeRefreshLayout!=null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        if(mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.loadMoreComplete();
        }
    }


    /*****************************************
     * base接口实现
     ****************************************/
    @Override
    public void notifyPreRefreshPageData() {

    }

    @Override
    public void refreshView(List<BaseMessageItemData> messageItemDatas) {
        ((IMessageActivityOpe) getActivity()).refreshClearBtnStatus(1, true);
        // A refresh replaces the whole list rather than adding to it; modifyMessageRecord on the
        // business object is called only after the new data is in the adapter.
        mPageBusiness.getRecyclerViewAdapter().setDataList(messageItemDatas);
        mPageBusiness.modifyMessageRecord();
    }

    @Override
    public void showMoreMessage(List<BaseMessageItemData> news) {
        // Appends the next page after the items already shown, then calls loadMoreComplete so the
        // list can ask for another page.
        mPageBusiness.getRecyclerViewAdapter().addDataList(news);
        mSwipeRefreshLayout.loadMoreComplete();
    }

    @Override
    public void notifyPageDataCompleteLoaded() {
        // Calls loadMoreEnd, which is also used in the non-empty branch of showLoadError.
        mSwipeRefreshLayout.loadMoreEnd();
    }

    @Override
    public void onPageDataIsEmpty() {
        ((IMessageActivityOpe) getActivity()).refreshClearBtnStatus(1, false);
        //停止刷新
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        // Shows the empty view text set in initView, then sets the adapter's list to null;
        // onFragmentResume and showLoadError treat null the same as an empty list.
        mSwipeRefreshLayout.showEmptyView();
        mPageBusiness.getRecyclerViewAdapter().setDataList(null);
    }

    /**
     * Asks the host to refresh a tab indicator and then re-query tab state; the share page passes
     * a different tab argument.
     */
    @Override
    public void notifyPageMsgStatus2Readed() {
        ((IMessageActivityOpe) getActivity()).refreshIndicatorTab(3);
        ((IMessageActivityOpe) getActivity()).requestMessageTabState();
    }

    /****************************************
     * 加载更多事件
     ***************************************/
    @Override
    public void onLoadMore() {
        // Same work as requestLoadMore; initView registers the method reference, so this runs only
        // when this fragment itself is used as the listener.
        mPageBusiness.loadMoreMessage();
    }

    @Override
    public void onRefresh() {
        // Same work as requestRefresh, with false as in every pull-down path.
        mPageBusiness.refreshRecentMessages(false);
    }
}
