/*
 * Shows the share message list in a pull-to-refresh list and passes gestures and lifecycle events
 * to a MessageShareFragmentBusiness. That business object loads the data and calls back through
 * the IMessageShareFragmentOpe methods to update the view. Each instance takes a fresh channel id
 * from the application and uses it in two ways: to get its adapter from the business object, and
 * to subscribe on MoBus to ShareMessageReplyEvent, which onDestroy detaches again. Reply events
 * are turned into reply requests by record id, and reply status updates are pushed into the
 * adapter.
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

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.page.message.MoBus.MoBus;
import com.aliyun.iot.ilop.page.message.MoBus.ShareMessageReplyEvent;
import com.aliyun.iot.ilop.page.message.base.pagemanage.AFragment;
import com.aliyun.iot.ilop.page.message.base.pagemanage.APageConfigure;
import com.aliyun.iot.ilop.page.message.data.BaseMessageItemData;
import com.aliyun.iot.ilop.page.message.data.ShareMessageItemData;
import com.aliyun.iot.ilop.page.message.pagecontrol.IMessageActivityOpe;
import com.aliyun.iot.ilop.page.message.pagecontrol.IMessageShareFragmentOpe;
import com.aliyun.iot.ilop.page.message.pagecontrol.MessageShareFragmentBusiness;
import com.aliyun.iot.ilop.page.message.utils.ResourceUtil;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.RefreshRecycleViewLayout;
import com.aliyun.iot.link.ui.component.adapter.LoadMoreWrapperAdapter;
import com.aliyun.iot.link.ui.component.statusview.AbstractStatusView;

import java.util.List;

@APageConfigure(launchMode = APageConfigure.LaunchMode.SingleTask, pageType = APageConfigure.PageType.Normal)
public class MessageShareFrament extends AFragment implements IMessageShareFragmentOpe {

    /**
     * Root view from onCreateView; initView searches it for the refresh layout.
     */
    public View mRootFragmentView;

    //页面下拉刷新控件
    public RefreshRecycleViewLayout mSwipeRefreshLayout;

    //RecyclerView的LayoutManager
    public LinearLayoutManager mLinearLayoutManager;

    //页面业务控制，为页面处理相关逻辑以及页面UI更新触发。
    public MessageShareFragmentBusiness mPageBusiness;

    //订阅的RecyclerViewChannelId
    public int channelId;

    private void initPageBusiness(){
        mPageBusiness = new MessageShareFragmentBusiness(this);
        // The string names the public handler onShareMessageReplyEvent below; keep the two in step
        // if either is renamed. onDestroy detaches with the same channel id and event class.
        MoBus.getInstance().attachListener(channelId,this,"onShareMessageReplyEvent",ShareMessageReplyEvent.class);
    }

    //初始化View
    @SuppressLint("NewApi")
    private void initView() {
        mSwipeRefreshLayout =  mRootFragmentView.findViewById(R.id.message_fragment_swiperefreshlayout);
        mSwipeRefreshLayout.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        // Every adapter access in this class passes this same channelId.
        mSwipeRefreshLayout.setAdapter(mPageBusiness.getRecyclerViewAdapter(channelId));
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(),com.aliyun.iot.ilop.component.R.color.color_custom_action));
        // Here the refresh and load-more listeners are anonymous classes that call the business
        // object directly, with false for pull-down as elsewhere.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPageBusiness.refreshRecentMessages(false);
            }
        });

        mSwipeRefreshLayout.setOnLoadMoreListener(new LoadMoreWrapperAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                mPageBusiness.loadMoreMessage();
            }
        });

        mSwipeRefreshLayout.setDefaultEmptyView(ResourceUtil.getString(R.string.message_page_no_share_message));
    }



    /*****************************************
     * 生命周期、清除、初始动作
     ****************************************/
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRootFragmentView =  inflater.inflate(R.layout.ilop_message_common_fragment, container, false);
        //分配RecyclerViewChannelId
        channelId = AApplication.getInstance().generateChannelID();
        initPageBusiness();
        initView();
        return mRootFragmentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the first load and shows the spinner; hideLoading or onPageDataIsEmpty turns it
        // off when the business object calls back.
        mPageBusiness.refreshRecentMessages(true);
        mSwipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onFragmentRefresh() {
        mPageBusiness.refreshRecentMessages(false);
    }

    @Override
    public void onFragmentResume() {
        // The host's clear button is enabled only when this channel's adapter holds at least one
        // item; a null or empty list disables it.
        if (mPageBusiness.getRecyclerViewAdapter(channelId).getDataList() != null && mPageBusiness.getRecyclerViewAdapter(channelId).getDataList().size() > 0) {
            ((IMessageActivityOpe) getActivity()).refreshClearBtnStatus(1, true);
        } else {
            ((IMessageActivityOpe) getActivity()).refreshClearBtnStatus(1, false);
        }
        super.onFragmentResume();
    }

    @Override
    public void onDestroy() {
        // The null check covers destruction before onCreateView created the business object; the
        // MoBus detach below runs either way.
        if(mPageBusiness != null){
            mPageBusiness.onDestory();
        }
        // Undoes the attachListener call in initPageBusiness, with the same channel id and event
        // class.
        MoBus.getInstance().detachListener(channelId,this,ShareMessageReplyEvent.class);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        if(mPageBusiness != null){
            mPageBusiness.onStop();
        }
        super.onStop();
    }

    /*****************************************
     * 显示以及加载更多默认处理
     ****************************************/
    @Override
    public void showLoadError(String error) {
        // With an empty or null list, a full-page error view with retry replaces the list.
        // Otherwise a centred toast shows the error, loadMoreEnd is called and the shown items
        // stay.
        if (mPageBusiness.getRecyclerViewAdapter(channelId).getDataList() == null || mPageBusiness.getRecyclerViewAdapter(channelId).getDataList().isEmpty()) {
            mSwipeRefreshLayout.getLinkStatusView().setErrorRetryTint(ContextCompat.getColor(getActivity(), R.color.color_custom_action));
            mSwipeRefreshLayout.setDefaultErrorView(getString(R.string.component_load_error), getString(R.string.component_retry), new AbstractStatusView.OnRetryListener() {
                @Override
                public void onRetry(View v) {
                    // Retry hides the error view and starts the spinner before asking for a fresh
                    // load.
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
        // The null checks let this run before initView has set the layout; loadMoreComplete is
        // called whether or not pull-down was active.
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
        // Replaces the channel's whole list, and only then calls modifyMessageRecord on the
        // business object.
        mPageBusiness.getRecyclerViewAdapter(channelId).setDataList(messageItemDatas);
        mPageBusiness.modifyMessageRecord();
    }

    @Override
    public void showMoreMessage(List<BaseMessageItemData> news) {
        // Appends the next page, then calls loadMoreComplete so the list can request another.
        mPageBusiness.getRecyclerViewAdapter(channelId).addDataList(news);
        mSwipeRefreshLayout.loadMoreComplete();
    }

    @Override
    public void notifyPageDataCompleteLoaded() {
        // Calls loadMoreEnd on the list, as the non-empty branch of showLoadError does.
        mSwipeRefreshLayout.loadMoreEnd();
    }

    @Override
    public void onPageDataIsEmpty() {
        ((IMessageActivityOpe) getActivity()).refreshClearBtnStatus(1, false);
        //停止刷新
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        // Shows the empty text set in initView and then nulls the adapter's list, which
        // onFragmentResume and showLoadError treat as empty.
        mSwipeRefreshLayout.showEmptyView();
        mPageBusiness.getRecyclerViewAdapter(channelId).setDataList(null);
    }

    /**
     * Asks the host to refresh a tab indicator, with a different argument from the notification
     * page, and then re-query tab state.
     */
    @Override
    public void notifyPageMsgStatus2Readed() {
        ((IMessageActivityOpe) getActivity()).refreshIndicatorTab(2);
        ((IMessageActivityOpe) getActivity()).requestMessageTabState();
    }


    @Override
    public void notifyPageMsgReplyStatus(ShareMessageItemData shareMessageData) {
        // Passes the reply-updated message straight to the channel's adapter, which decides how
        // its row changes.
        mPageBusiness.getRecyclerViewAdapter(channelId).notifyShareMsgReply(shareMessageData);
    }

    /*****************************************
     * MoBus
     ****************************************/
    public void onShareMessageReplyEvent(ShareMessageReplyEvent event){
        // Events without share data are dropped. Reply code 1 calls replyTheShareOpe with true and
        // code 0 with false, both by the message's recordId; any other code is ignored. For
        // example, code 1 on a message with recordId r calls replyTheShareOpe(r, true).
        ShareMessageItemData shareMessageData = event.getShareMessageData();
        if(shareMessageData == null) return;
        if(event.getReplyCode() == 1){
           mPageBusiness.replyTheShareOpe(shareMessageData.recordId,true);
        }else if(event.getReplyCode() == 0){
            mPageBusiness.replyTheShareOpe(shareMessageData.recordId,false);
        }
    }

}
