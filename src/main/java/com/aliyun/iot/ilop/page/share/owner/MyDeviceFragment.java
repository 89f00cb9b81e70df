/*
 * Shows the account's owned devices in a refreshable, pageable list backed by
 * OwnerDevicePresenter. onRefresh asks for page 1 and onLoadMoreRequested for the next page. Both
 * answers come back to ownedDeviceListQuerySuccess or ownedDeviceListQueryFail, which branch on
 * pageNo to replace or append rows. loadingMore and refreshPending keep a refresh from overlapping
 * a page load: a refresh asked for during paging runs once that page's result is handled. Picks
 * made in multi-select are kept in mShareList and reported to the host, and returning from the
 * share page clears them.
 */
package com.aliyun.iot.ilop.page.share.owner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.BaseFragment;
import com.aliyun.iot.ilop.page.share.subuser.adduser.ShareAddUserActivity;
import com.aliyun.iot.ilop.share.R;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.RefreshRecycleViewLayout;
import com.aliyun.iot.link.ui.component.adapter.LoadMoreWrapperAdapter;
import com.aliyun.iot.link.ui.component.statusview.AbstractStatusView;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Lists the account's own devices page by page (pull to refresh, load more). A tap opens the
 * device's sub-users; in multi-select a tap picks the device, and the picked devices are shared
 * through ShareAddUserActivity. The host activity must implement OnChangedListener.
 */
public class MyDeviceFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreWrapperAdapter.RequestLoadMoreListener, OwnerDeviceContract.View {

    /**
     * Only results carrying this code end the multi-select in onActivityResult.
     */
    public static final int SHARE_DEVICE_REQUEST_CODE = 100;
    /**
     * A page of exactly this size is taken to mean more may follow; a shorter one ends paging.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * Once this many devices are picked, further picks are refused with a tip.
     */
    public static final int MAX_SELECTED_COUNT = 20;

    /**
     * The page last asked for; the result handlers read it to tell a page 1 result from a later
     * page.
     */
    public int pageNo = 1;
    /**
     * True from a load-more request until its result or failure is handled.
     */
    private boolean loadingMore = false;
    /**
     * Set when a refresh is asked for while a later page loads; the result handlers then run
     * onRefresh.
     */
    private boolean refreshPending = false;

    public RefreshRecycleViewLayout refreshLayout;
    public MyDeviceAdapter adapter;
    public OwnerDevicePresenter presenter;
    /**
     * The same list object is given to the adapter, so clearing or adding here and then notifying
     * changes the rows.
     */
    public List<OwnerDeviceData> viewDeviceList = new ArrayList<>();
    //返回已选中的智能设备
    public List<OwnerDeviceData> mShareList = new LinkedList<>();
    public OnChangedListener onChangedListener;

    public interface OnChangedListener {
        void onSelectionChanged(List<OwnerDeviceData> selections);

        void onDataChanged(@Nullable List<OwnerDeviceData> data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time rather than leaving the listener null.
        if (!(context instanceof OnChangedListener)) {
            throw new IllegalArgumentException("Host activity must implement MyDeviceFragment.OnChangedListener");
        }
        onChangedListener = (OnChangedListener) context;
        // The presenter exists only after a view has been created, so nothing is wired here on the
        // first attach.
        if (presenter != null) {
            presenter.onAttached(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (presenter != null) {
            presenter.onDetach();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.share_my_device_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new presenter is made for each view.
        presenter = new OwnerDevicePresenter(this);
        // Clears a paging flag left from an earlier view so the first refresh is not deferred.
        loadingMore = false;
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.color_custom_action));
        refreshLayout.setDefaultEmptyView(getString(R.string.share_list_empty_default));
        refreshLayout.setOnRefreshListener(this);
        initAdapter();
        refreshLayout.getRecyclerView().setLayoutManager(new LinearLayoutManager(getContext()));
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnLoadMoreListener(this);
        // The spinner is turned on after the request, so onLoadMoreRequested sees a refresh in
        // progress and holds paging until page 1 is back.
        onRefresh();
        refreshLayout.setRefreshing(true);
    }

    private void initAdapter() {
        adapter = new MyDeviceAdapter(viewDeviceList);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                // Positions outside the data give null and are ignored.
                OwnerDeviceData device = adapter.getItem(position);
                if (device == null) {
                    return;
                }
                if (adapter.choiceType == MyDeviceViewHolder.ChoiceType.MULTI) {
                    onItemChoiceClick(device, position);
                    return;
                }
                Bundle bundle = new Bundle();
                // The sub-user page gets the product name under this key, not the nickname.
                bundle.putString("deviceName", device.getProductName());
                bundle.putString("iotId", device.getIotId());
                Router.getInstance().toUrl(getContext(), "/page/share/subuser", bundle);
            }
        });
    }

    private void onItemChoiceClick(OwnerDeviceData device, int position) {
        boolean select = !device.getSelected();
        // The cap applies only to picking, and unpicking always goes through: with 20 devices
        // picked, picking a 21st shows the tip and changes nothing, while tapping a picked one
        // drops the count to 19.
        if (select && mShareList.size() >= MAX_SELECTED_COUNT) {
            LinkToast.makeText(getContext(), getString(R.string.share_max_tip)).setGravity(Gravity.CENTER).show();
            return;
        }
        device.setSelected(select);
        if (select) {
            // Guards against adding the same device twice.
            if (!mShareList.contains(device)) {
                mShareList.add(device);
            }
        } else {
            mShareList.remove(device);
        }
        // Only the tapped row is rebound to show its new mark.
        adapter.notifyItemChanged(position);
        if (onChangedListener != null) {
            // The host gets the live list, not a copy.
            onChangedListener.onSelectionChanged(mShareList);
        }
    }

    @Override
    public void onRefresh() {
        // The presenter is null before the first view is created, so requests are dropped then.
        if (presenter != null) {
            // A later page is still loading, so page 1 is asked for once its result is back.
            if (loadingMore) {
                refreshPending = true;
                return;
            }
            refreshPending = false;
            // pageNo is reset only here, after any later page's result has been handled, because
            // the handlers rely on it.
            pageNo = 1;
            presenter.ownedDeviceListQuery(pageNo, PAGE_SIZE);
        }
    }

    @Override
    public void onLoadMoreRequested() {
        if (presenter != null) {
            // Page 1 is still loading, so paging waits until it is back.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.loadMoreEnd();
                return;
            }
            // Example: with pages 1 and 2 shown, pageNo becomes 3 and page 3 is asked for.
            loadingMore = true;
            pageNo++;
            presenter.ownedDeviceListQuery(pageNo, PAGE_SIZE);
        }
    }

    @Override
    public void ownedDeviceListQuerySuccess(List<OwnerDeviceData> list) {
        if (isFragmentGone()) {
            return;
        }
        // Cleared before the pending check below, so the re-run onRefresh is not deferred again.
        loadingMore = false;
        if (pageNo == 1) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            // Paging stays on only after a full page: 20 devices enable it, while 7 devices or a
            // null list disable it.
            refreshLayout.setEnableLoadMore(list != null && list.size() == PAGE_SIZE);
            refreshLayout.loadMoreComplete(); // reopens paging ended while page 1 was loading
            viewDeviceList.clear();
            // A new page 1 drops all picks, because the old device objects leave the list.
            mShareList.clear();
            if (list != null) {
                viewDeviceList.addAll(list);
            }
            adapter.notifyDataSetChanged();
            if (viewDeviceList.isEmpty()) {
                refreshLayout.showEmptyView();
            } else {
                refreshLayout.showContentView();
            }
            if (onChangedListener != null) {
                // The host may receive null here, since the presenter passes null when no devices
                // are owned.
                onChangedListener.onDataChanged(list);
            }
        } else if (list != null && list.size() > 0) {
            // A later page is appended, and the whole list is rebound.
            viewDeviceList.addAll(list);
            adapter.notifyDataSetChanged();
            // 20 more devices keep paging open; 5 end it.
            if (list.size() == PAGE_SIZE) {
                refreshLayout.loadMoreComplete();
            } else {
                refreshLayout.loadMoreEnd();
            }
        } else {
            // An empty or null later page ends paging.
            refreshLayout.loadMoreEnd();
        }
        // Runs the refresh that was deferred during paging, now that loadingMore is cleared.
        if (refreshPending) {
            onRefresh();
        }
    }

    @Override
    public void ownedDeviceListQueryFail(int code, String msg) {
        if (isFragmentGone()) {
            return;
        }
        loadingMore = false;
        if (TextUtils.isEmpty(msg)) {
            // A fallback text, so the error view and the toast never show empty.
            msg = AApplication.getInstance().getString(R.string.share_network_error);
        }
        // A failed page 1 empties the list and the picks and shows an error view with a retry
        // action.
        if (pageNo == 1) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            viewDeviceList.clear();
            mShareList.clear();
            adapter.notifyDataSetChanged();
            refreshLayout.setDefaultErrorView(msg, getString(R.string.component_retry), new AbstractStatusView.OnRetryListener() {
                @Override
                public void onRetry(View view) {
                    // Retry hides the error, shows the spinner and asks for page 1 again.
                    refreshLayout.showContentView();
                    refreshLayout.setRefreshing(true);
                    onRefresh();
                }
            });
            refreshLayout.showErrorView();
            if (onChangedListener != null) {
                // After a failure the host is told of an empty list rather than null.
                onChangedListener.onDataChanged(new ArrayList<OwnerDeviceData>());
            }
        } else {
            // A failed later page keeps the rows already shown, ends paging and shows the message
            // in a toast.
            refreshLayout.loadMoreEnd();
            LinkToast.makeText(getContext(), msg).setGravity(Gravity.CENTER).show();
        }
        if (refreshPending) {
            onRefresh();
        }
    }

    /**
     * 切换列表的单选/多选显示方式
     */
    public void setChoiceType(MyDeviceViewHolder.ChoiceType choiceType) {
        // Picks are cleared here, while the adapter clears each device's flag and rebinds the
        // rows.
        mShareList.clear();
        adapter.setChoiceType(choiceType);
    }

    /**
     * Clears the selection and returns to single choice. The host is told with null.
     */
    public void removeSelections() {
        setChoiceType(MyDeviceViewHolder.ChoiceType.SINGLE);
        if (onChangedListener != null) {
            onChangedListener.onSelectionChanged(null);
        }
    }

    /**
     * 将执行多选分享的设备
     */
    public void shareSelectedDevices() {
        // iotIds are collected in pick order.
        ArrayList<String> list = new ArrayList<>();
        for (OwnerDeviceData device : mShareList) {
            list.add(device.getIotId());
        }
        if (list.isEmpty()) {
            // When nothing is picked, a tip is shown instead of opening the share page.
            LinkToast.makeText(getContext(), R.string.scene_please_choose_one_at_least).setGravity(Gravity.CENTER).show();
        } else {
            Intent intent = new Intent(getContext(), ShareAddUserActivity.class);
            intent.putStringArrayListExtra(ShareAddUserActivity.INTENT_SHARE_IOT_ID_LIST, list);
            startActivityForResult(intent, SHARE_DEVICE_REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result of the share page, cancel included, ends the multi-select.
        if (requestCode == SHARE_DEVICE_REQUEST_CODE) {
            // Posted to the view's queue, so the reset runs after this callback returns.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    removeSelections();
                }
            });
        }
    }
}
