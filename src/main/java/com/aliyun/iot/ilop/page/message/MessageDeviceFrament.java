/*
 * Shows a device message list with pull-to-refresh and load-more, handing all fetching to
 * MessageDeviceFragmentBusiness, which owns the list adapter and reports back through the
 * IMessageDeviceFragmentOpe callbacks. The business object is created in onCreate because
 * initView, run from onCreateView, reads its adapter, and onViewCreated then starts the first
 * load. Results come back as a full list, an appended page, an error, an empty result or an
 * end-of-data signal. The host activity must implement IMessageActivityOpe, since getActivity() is
 * cast to it, and every call to it passes tab index 1.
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

import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.message.base.pagemanage.AFragment;
import com.aliyun.iot.ilop.page.message.base.pagemanage.APageConfigure;
import com.aliyun.iot.ilop.page.message.data.BaseMessageItemData;
import com.aliyun.iot.ilop.page.message.pagecontrol.IMessageActivityOpe;
import com.aliyun.iot.ilop.page.message.pagecontrol.IMessageDeviceFragmentOpe;
import com.aliyun.iot.ilop.page.message.pagecontrol.MessageDeviceFragmentBusiness;
import com.aliyun.iot.ilop.page.message.utils.ResourceUtil;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.RefreshRecycleViewLayout;
import com.aliyun.iot.link.ui.component.adapter.LoadMoreWrapperAdapter;
import com.aliyun.iot.link.ui.component.statusview.AbstractStatusView;

import java.util.List;

/**
 * 设备消息Frament
 */
@APageConfigure(launchMode = APageConfigure.LaunchMode.SingleTask, pageType = APageConfigure.PageType.Normal)
public class MessageDeviceFrament extends AFragment implements IMessageDeviceFragmentOpe {

    public static final String TAG = "AFrament";

    //root view
    public View mRootFragmentView;
    //实现上拉加载&下拉刷新的recyclerview
    public RefreshRecycleViewLayout mSwipeRefreshLayout;
    public LinearLayoutManager mLinearLayoutManager;
    // 业务逻辑层
    public MessageDeviceFragmentBusiness mPageBusiness;

    /**
     * 初始化pageBusiness
     */
    private void initPageBusiness() {
        // Passes this fragment as the callback target, so the business layer can call refreshView,
        // showMoreMessage and the other callbacks.
        mPageBusiness = new MessageDeviceFragmentBusiness(this);
    }


    /**
     * 初始化各个组件
     */
    @SuppressLint("NewApi")
    private void initView() {
        // The layout wraps a RecyclerView and a swipe-refresh control, so the layout manager is
        // set on the inner RecyclerView it exposes.
        mSwipeRefreshLayout = mRootFragmentView.findViewById(R.id.message_fragment_swiperefreshlayout);

        //设置recylerView manager
        mSwipeRefreshLayout.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        //设置recycleView adapter
        mSwipeRefreshLayout.setAdapter(mPageBusiness.getRecyclerViewAdapter());

        // Asks the business layer for the next page; the answer arrives through showMoreMessage,
        // notifyPageDataCompleteLoaded or showLoadError.
        mSwipeRefreshLayout.setOnLoadMoreListener(new LoadMoreWrapperAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // 开始加载更多
                mPageBusiness.loadMoreMessage();
            }
        });

        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), com.aliyun.iot.ilop.component.R.color.color_custom_action));
        // A swipe reloads the first page with flag false, the same call that retry and
        // onFragmentRefresh make.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 开始加载数据
                mPageBusiness.refreshRecentMessages(false);
            }
        });

        // 设置空视图文字
        mSwipeRefreshLayout.setDefaultEmptyView(ResourceUtil.getString(com.aliyun.iot.ilop.page.message.R.string.message_page_no_device_message));
    }

    /**
     * 隐藏Loading()
     */
    @Override
    public void hideLoading() {
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }

        // Ends the load-more footer on every call, so one hideLoading closes both a
        // pull-to-refresh load and a load-more load.
        mSwipeRefreshLayout.loadMoreComplete();
    }

    /**
     * 无更多内容
     */
    @Override
    public void notifyPageDataCompleteLoaded() {
        // Marks the list as having no further pages, so the footer stops asking for more.
        mSwipeRefreshLayout.loadMoreEnd();

    }

    /**
     * 通知消息页面，消息状态已读
     */
    @Override
    public void notifyPageMsgStatus2Readed() {
        // 请求后台
        ((IMessageActivityOpe) getActivity()).refreshIndicatorTab(1);
        ((IMessageActivityOpe) getActivity()).requestMessageTabState();
    }

    /**
     * Left empty, so this callback changes nothing on screen.
     */
    @Override
    public void notifyPreRefreshPageData() {

    }


    /**
     * -------------------------------------------------业务回调---------------------------------------------------
     * 准备加载页面数据
     * 递回消息列表消息数据，列表更新UI显示
     *
     * @param list
     */
    @Override
    public void refreshView(List<BaseMessageItemData> list) {
        ILog.d(TAG, "refreshView()");
        ((IMessageActivityOpe) getActivity()).refreshClearBtnStatus(1, true);

        // Replaces the adapter's whole list, unlike showMoreMessage, which appends. The shown
        // messages are then reported as read.
        mPageBusiness.getRecyclerViewAdapter().setDataList(list);

        //修改消息已读状态，请求后台
        mPageBusiness.modifyMessageRecord();

    }

    /**
     * 错误数据请求失败是显示，数据获取成功为无数据显示
     *
     * @param errorMessage
     */
    @Override
    public void showLoadError(String errorMessage) {
        // Picks the error display from what is already shown. With, say, 20 items on screen, a
        // failed load keeps them, shows a centred toast and ends load-more. With a null or empty
        // list, the content is replaced by an error view with a retry button.
        if (mPageBusiness.getRecyclerViewAdapter().getDataList() != null && !(mPageBusiness.getRecyclerViewAdapter().getDataList().isEmpty())) {
            //show toast
            LinkToast.makeText(getActivity(), errorMessage).setGravity(Gravity.CENTER).show();
            mSwipeRefreshLayout.loadMoreEnd();
        } else {
            //set default error view
            mSwipeRefreshLayout.getLinkStatusView().setErrorRetryTint(ContextCompat.getColor(getActivity(), R.color.color_custom_action));
            mSwipeRefreshLayout.setDefaultErrorView(getString(R.string.component_load_error), getString(R.string.component_retry), new AbstractStatusView.OnRetryListener() {
                @Override
                public void onRetry(View view) {
                    // Retry first swaps the error view back to content, then shows the spinner by
                    // hand, because no swipe gesture started this load.
                    mSwipeRefreshLayout.showContentView();
                    // 恢复到加载状态
                    mSwipeRefreshLayout.setRefreshing(true);
                    //reset current page status
                    mPageBusiness.refreshRecentMessages(false);
                }
            });
            mSwipeRefreshLayout.showErrorView();
        }
    }

    @Override
    public void showMoreMessage(List<BaseMessageItemData> moreDataList) {
        ILog.d(TAG, "showMore()");
        // Clears the footer's loading state before appending the new page after the existing
        // items.
        mSwipeRefreshLayout.loadMoreComplete();
        mPageBusiness.getRecyclerViewAdapter().addDataList(moreDataList);
    }

    /**
     * -----------------------------------------1.生命周期方法，onCreate-----------------------------------------
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, because initView reads the adapter from mPageBusiness.
        initPageBusiness();
    }


    /**
     * setRootView 加载布局，findView
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        //inflate rootView
        mRootFragmentView = inflater.inflate(R.layout.ilop_message_common_fragment, container, false);


        //初始化控件
        initView();


        // The return value of the superclass call is ignored; the view inflated here is the one
        // returned.
        super.onCreateView(inflater, container, savedInstanceState);
        //Return the View for the fragment's UI,or null
        return mRootFragmentView;
    }


    /**
     * 请求页面数据
     *
     * @param view
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only this first load passes true; every other reload passes false.
        mPageBusiness.refreshRecentMessages(true);
        // Turns on the spinner by hand, because this load was not started by a swipe.
        mSwipeRefreshLayout.setRefreshing(true);

    }

    @Override
    public void onDestroy() {
        // Null-checked because the business object may not exist if onCreate did not finish.
        if (mPageBusiness != null) {
            mPageBusiness.onDestory();
        }
        super.onDestroy();
    }

    /**
     * 请求设备消息recentMessages
     */
    @Override
    public void onFragmentRefresh() {
        mPageBusiness.refreshRecentMessages(false);
    }

    /**
     * pageResume
     */
    @Override
    public void onFragmentResume() {
        // The clear button for tab 1 is enabled only when the adapter holds at least one item. A
        // null list disables it, the same as an empty one.
        if (mPageBusiness.getRecyclerViewAdapter().getDataList() != null && mPageBusiness.getRecyclerViewAdapter().getDataList().size() > 0) {
            ((IMessageActivityOpe) getActivity()).refreshClearBtnStatus(1, true);
        } else {
            ((IMessageActivityOpe) getActivity()).refreshClearBtnStatus(1, false);
        }

        super.onFragmentResume();
    }

    /**
     * 页面无数据
     */
    @Override
    public void onPageDataIsEmpty() {
        ((IMessageActivityOpe) getActivity()).refreshClearBtnStatus(1, false);

        // Stops the swipe spinner only if it is running, then shows the empty view in place of the
        // list.
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        mSwipeRefreshLayout.showEmptyView();
        // Setting the list to null means showLoadError and onFragmentResume later take their empty
        // branches: the full error view and a disabled clear button.
        mPageBusiness.getRecyclerViewAdapter().setDataList(null);
    }

    @Override
    public void showLoadingView(String loadingTips) {

    }

    @Override
    public void onStop() {
        // Lets the business layer handle onStop before the superclass does, with the same null
        // guard as onDestroy.
        if (mPageBusiness != null) {
            mPageBusiness.onStop();
        }
        super.onStop();
    }
}
