/*
 * Shows the user's own devices as a paged, pull-to-refresh list and tracks which rows are picked
 * for sharing. Page requests go through ShareBusiness. Its replies come back to this class, and
 * pageNo decides whether a reply replaces the list or extends it. The selection lives in
 * mShareList and is pushed to the host activity through OnChangedListener after each change.
 * Sharing hands the selected iotIds to ShareAddUserActivity and clears the selection when that
 * activity returns.
 */
package com.aliyun.iot.ilop.page.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.ilop.BaseFragment;
import com.aliyun.iot.ilop.page.share.pojo.ShareDevice;
import com.aliyun.iot.ilop.page.share.subuser.adduser.ShareAddUserActivity;
import com.aliyun.iot.ilop.share.R;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.RefreshRecycleViewLayout;
import com.aliyun.iot.link.ui.component.adapter.LoadMoreWrapperAdapter;
import com.aliyun.iot.link.ui.component.statusview.AbstractStatusView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MyDeviceFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, ShareBusiness.ShareBusinessCallback, LoadMoreWrapperAdapter.RequestLoadMoreListener {

    public static final int SHARE_DEVICE_REQUEST_CODE = 100;
    /**
     * Rows asked for per page. A page returned with exactly this many rows is taken to mean more
     * rows may follow.
     */
    public static final int PAGE_SIZE = 20;

    public RefreshRecycleViewLayout refreshLayout;
    public ShareDeviceAdapter adapter;
    /**
     * 1-based page of the latest request. Both reply callbacks read it to tell a first page from a
     * later one.
     */
    public int pageNo = 1;

    public ShareBusiness business;
    //返回已选中的智能设备
    public List<ShareDevice> mShareList = new LinkedList<>();
    public OnChangedListener onChangedListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.share_my_device_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshLayout = (RefreshRecycleViewLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setDefaultEmptyView(getString(R.string.share_list_empty_default));
        initAdapter();
        refreshLayout.getRecyclerView().setLayoutManager(new LinearLayoutManager(getContext()));
        refreshLayout.setAdapter(adapter);
        // Load-more stays off until a full first page arrives.
        refreshLayout.setOnLoadMoreListener(null);
        refreshLayout.setOnRefreshListener(this);
        // onCreate has already built business, so the first page can be requested here while the
        // spinner shows.
        onRefresh();
        refreshLayout.setRefreshing(true);
    }

    private void initAdapter() {
        adapter = new ShareDeviceAdapter(getContext());
        adapter.setOnItemChoiceClickListener(new ShareDeviceAdapter.OnItemChoiceClickListener() {
            @Override
            public void onItemChoiceClick(int position, boolean isCheck) {
                // Sets the row's selected flag and keeps mShareList in step: a checked device is
                // added if absent, and an unchecked one is removed by equals. The host then
                // receives the live mShareList, not a copy. Positions beyond the list are ignored.
                List<ShareDevice> list = adapter.getList();
                if (list != null && list.size() > position) {
                    list.get(position).setSelected(isCheck);
                    ShareDevice shareDevice = list.get(position);
                    if (isCheck && !mShareList.contains(shareDevice)) {
                        mShareList.add(shareDevice);
                    } else {
                        mShareList.remove(shareDevice);
                    }
                    if (onChangedListener != null) {
                        onChangedListener.onSelectionChanged(mShareList);
                    }
                }
            }
        });
        adapter.setOnItemClickListener(new ShareDeviceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Bundle bundle = new Bundle();
                // Opens the per-device sub-user page, passing the device's product name and iotId.
                bundle.putString("deviceName", adapter.getList().get(position).getProductName());
                bundle.putString("iotId", adapter.getList().get(position).getIotId());
                Router.getInstance().toUrl(MyDeviceFragment.this.getContext(), "/page/share/subuser", bundle);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement OnChangedListener, or attaching fails with
        // IllegalArgumentException. So the listener is non-null from here on.
        if (!(context instanceof MyDeviceFragment.OnChangedListener)) {
            throw new IllegalArgumentException(
                    "Host activity must implement MyDeviceFragment.OnSelectionChangedListener");
        }
        onChangedListener = (MyDeviceFragment.OnChangedListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        business = new ShareBusiness();
        business.setCallback(this);
    }

    @Override
    public void onRefresh() {
        // Resets to the first page so the reply replaces the list. The swipe gesture and the error
        // view's retry both call this.
        pageNo = 1;
        business.getDevices(ShareBusiness.MY_DEVICE, pageNo, PAGE_SIZE);
    }

    @Override
    public void onLoadMoreRequested() {
        // Advances the page before the request, so the reply is appended. For example, after one
        // full page of 20, this asks for page 2.
        pageNo++;
        business.getDevices(ShareBusiness.MY_DEVICE, pageNo, PAGE_SIZE);
    }

    @Override
    public void onReceiveDevices(int owner, List<ShareDevice> devices) {
        // The same callback also delivers shared-device lists, which this fragment ignores.
        if (owner == ShareBusiness.SHARED_DEVICE) {
            return;
        }

        // For example, 20 rows mark a full page and keep load-more on, while 7 rows or a null list
        // end paging.
        boolean isMoreDevices = devices != null && devices.size() == PAGE_SIZE;
        if (pageNo == 1) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            // Replaces the rows from all earlier pages, and drops the selection made on them.
            mShareList.clear();
            adapter.clearList();
            adapter.setList(devices);
            refreshLayout.setEnableLoadMore(isMoreDevices);
            if (isMoreDevices) {
                refreshLayout.setOnLoadMoreListener(this);
            } else {
                refreshLayout.setOnLoadMoreListener(null);
            }
            if (onChangedListener != null) {
                onChangedListener.onSelectionChanged(mShareList);
                // The host receives the cleared selection and the new first page, which may be
                // null.
                onChangedListener.onDataChanged(devices);
            }
        } else {
            // Later pages are appended, then load-more is either re-armed or ended by the same
            // full-page test.
            adapter.addList(devices);
            if (isMoreDevices) {
                refreshLayout.loadMoreComplete();
            } else {
                refreshLayout.loadMoreEnd();
            }
        }
    }

    @Override
    public void onRemoveDeviceFailed(String errorMsg) {

    }

    @Override
    public void onSharedDeviceRemoved() {

    }

    @Override
    public void onReceiveDeviceFailed(int owner, String errorMsg) {

        // Returns early when isFragmentGone reports true, before any view is touched.
        if (isFragmentGone()) {
            return;
        }

        if (owner == ShareBusiness.SHARED_DEVICE) {
            return;
        }

        // A null or empty message, as ShareBusiness passes when there is no response, becomes the
        // network-error string.
        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = getString(R.string.share_network_error);
        }

        // A failed first page empties the list and the selection, then shows an error view whose
        // retry shows the content again and refreshes from page 1.
        if (pageNo == 1) {
            adapter.clearList();
            mShareList.clear();
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            refreshLayout.setDefaultErrorView(errorMsg, getString(R.string.component_retry), new AbstractStatusView.OnRetryListener() {
                @Override
                public void onRetry(View view) {
                    refreshLayout.showContentView();
                    refreshLayout.setRefreshing(true);
                    onRefresh();
                }
            });
            refreshLayout.showErrorView();
            if(null!=onChangedListener) {
                // On failure the host receives an empty list, not null.
                onChangedListener.onDataChanged(new ArrayList<>());
            }
        } else {
            // A failed later page ends paging and shows a centered toast, and the rows already
            // loaded stay in place.
            refreshLayout.loadMoreEnd();
            LinkToast.makeText(getContext(), errorMsg)
                    .setGravity(Gravity.CENTER)
                    .show();
        }
    }


    /**
     * 切换列表的单选/多选显示方式
     * @param visibility
     */
    public void setChoiceType(MyDeviceViewHolder.ChoiceType visibility){
        // Passes the mode to the adapter, which onViewCreated must already have created.
        adapter.setChoiceType(visibility);
    }

    /**
     * Empties the selection, returns the list to SINGLE mode and notifies the host with null
     * rather than an empty list.
     */
    public void removeSelections() {
        mShareList.clear();
        setChoiceType(MyDeviceViewHolder.ChoiceType.SINGLE);
        if(null!=onChangedListener) {
            onChangedListener.onSelectionChanged(null);
        }
    }

    /**
     * onSelectionChanged receives the live mShareList, or null after removeSelections.
     * onDataChanged receives the first page as delivered, or an empty list after a failed first
     * page.
     */
    public interface OnChangedListener {
        void onSelectionChanged(List<ShareDevice> selectedPositions);
        void onDataChanged(List<ShareDevice> selectedPositions);
    }

    /**
     * 将执行多选分享的设备
     */
    public void shareSelectedDevices() {
        ArrayList<String> list = new ArrayList<>();
        // Collects the iotId of each selected device, in selection order.
        if (mShareList != null && mShareList.size() > 0) {
            for (ShareDevice devices : mShareList) {
                String iotid = devices.getIotId();
                list.add(iotid);
            }
        }
        // With nothing selected, a toast asks for at least one device instead of opening the share
        // screen.
        if (list.isEmpty()) {
            LinkToast.makeText(getContext(), R.string.scene_please_choose_one_at_least).setGravity(Gravity.CENTER).show();
        } else {
            Intent intent = new Intent(getContext(), ShareAddUserActivity.class);
            intent.putStringArrayListExtra("intent_share_iot_id_list", list);
            startActivityForResult(intent, SHARE_DEVICE_REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code for the share request clears the selection. Posting to refreshLayout
        // runs that on a later pass of the UI message queue.
        if (requestCode==SHARE_DEVICE_REQUEST_CODE) {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    removeSelections();
                }
            });
        }
    }


}
