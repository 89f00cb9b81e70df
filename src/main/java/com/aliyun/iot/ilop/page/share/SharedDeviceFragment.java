/*
 * Shows a paged list of shared devices and lets the user remove one by long-pressing it.
 * onViewCreated wires the refresh layout and the adapter and then requests page 1; later pages
 * come from load-more requests, and every result arrives through the ShareBusiness callbacks
 * implemented here. pageNo is the shared state that tells those callbacks whether to replace the
 * list or append to it. A successful removal triggers a fresh page-1 load, so the list is rebuilt
 * from the first page after each delete.
 */
package com.aliyun.iot.ilop.page.share;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aliyun.iot.ilop.BaseFragment;
import com.aliyun.iot.ilop.page.share.pojo.ShareDevice;
import com.aliyun.iot.ilop.page.share.view.ConfirmDialog;
import com.aliyun.iot.ilop.share.R;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.LoadingCompact;
import com.aliyun.iot.link.ui.component.RefreshRecycleViewLayout;
import com.aliyun.iot.link.ui.component.adapter.LoadMoreWrapperAdapter;
import com.aliyun.iot.link.ui.component.statusview.AbstractStatusView;

import java.util.List;

public class SharedDeviceFragment extends BaseFragment implements SwipeRefreshLayout.j, ShareBusiness.ShareBusinessCallback, LoadMoreWrapperAdapter.RequestLoadMoreListener {
    public RefreshRecycleViewLayout refreshLayout;
    public ShareDeviceAdapter adapter;
    public int pageNo = 1;
    public static final int PAGE_SIZE = 20;
    public ShareBusiness business;

    public SharedDeviceFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here because onViewCreated, which runs after onCreate, immediately calls
        // onRefresh, and onRefresh uses business.
        business = new ShareBusiness();
        business.setCallback(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.share_shared_device_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = (RefreshRecycleViewLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setDefaultEmptyView(getString(R.string.share_list_empty_default));
        refreshLayout.setOnRefreshListener(this);
        initAdapter();
        refreshLayout.getRecyclerView().setLayoutManager(new LinearLayoutManager(getContext()));
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnLoadMoreListener(this);
        // setRefreshing(true) shows the spinner for this first load; onReceiveDevices or
        // onReceiveDeviceFailed turns it off again.
        onRefresh();
        refreshLayout.setRefreshing(true);
    }

    private void initAdapter() {
        adapter = new ShareDeviceAdapter(getContext());

        // Only a long-click listener is set, and the adapter stays in its default SINGLE mode, so
        // a plain tap does nothing and a long press asks to delete.
        adapter.setOnItemLongClickListener(new ShareDeviceAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(final int position) {
                if (getContext() == null) {
                    return;
                }

                final ConfirmDialog dialog = new ConfirmDialog(getContext());
                dialog.setTitle(R.string.share_confirm_dialog_delete_shared_device);
                dialog.setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position was captured when the row was bound and is looked up in the
                        // list only when the user confirms.
                        if (adapter.getList() != null && adapter.getList().get(position) != null) {
                            ShareDevice shareDevice = adapter.getList().get(position);
                            if (getActivity() != null) {
                                LoadingCompact.showLoading(getActivity());
                            }
                            // The loading indicator shown just above is dismissed in
                            // onSharedDeviceRemoved or onRemoveDeviceFailed.
                            business.removeSharedDevice(shareDevice.getIotId());
                        }
                        dialog.dismiss();
                    }
                });
                dialog.setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Resetting pageNo to 1 makes the next device callback replace the list instead of
        // appending to it.
        pageNo = 1;
        business.getDevices(0, pageNo, PAGE_SIZE);

    }

    @Override
    public void onLoadMoreRequested() {
        // Incremented before the request, so onReceiveDevices sees a page above 1 and appends.
        pageNo++;
        business.getDevices(0, pageNo, PAGE_SIZE);
    }

    @Override
    public void onReceiveDevices(int code, List<ShareDevice> list) {
        if (isFragmentGone()) {
            return;
        }

        if (code == 1) {
            return;
        }

        if (pageNo == 1) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            adapter.clearList();
            adapter.setList(list);
            // Load-more is enabled only for a full page: 20 items means another page may exist,
            // while 7 items or a null list ends paging.
            refreshLayout.setEnableLoadMore(list != null && list.size() == PAGE_SIZE);
        } else {
            adapter.addList(list);
            // A full later page keeps load-more open; a short or null page marks the end.
            if (list != null && list.size() >= PAGE_SIZE) {
                refreshLayout.loadMoreComplete();
            } else {
                refreshLayout.loadMoreEnd();
            }
        }
    }

    @Override
    public void onReceiveDeviceFailed(int code, String msg) {
        if (isFragmentGone()) {
            return;
        }

        if (code == 1) {
            return;
        }

        if (TextUtils.isEmpty(msg)) {
            msg = getString(R.string.share_network_error);
        }

        if (pageNo == 1) {
            adapter.clearList();

            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }

            // The retry button hides the error view and repeats the first-page load with the
            // spinner showing.
            refreshLayout.setDefaultErrorView(msg, getString(R.string.component_retry), new AbstractStatusView.OnRetryListener() {
                @Override
                public void onRetry(View v) {
                    refreshLayout.showContentView();
                    refreshLayout.setRefreshing(true);
                    onRefresh();
                }
            });
            refreshLayout.showErrorView();
        } else {
            // A failed later page ends load-more and shows the message as a toast, keeping the
            // rows already loaded.
            refreshLayout.loadMoreEnd();
            LinkToast.makeText(getContext(), msg).setGravity(Gravity.CENTER).show();
        }
    }

    @Override
    public void onSharedDeviceRemoved() {
        if (isFragmentGone()) {
            return;
        }

        if (getActivity() != null) {
            LoadingCompact.dismissLoading(getActivity(),true);
        }

        if (getContext() != null) {
            LinkToast.makeText(getContext(), R.string.share_unbind_account_success).setGravity(Gravity.CENTER).show();
        }

        // Reloads from page 1, so the removed device leaves the list and paging restarts.
        onRefresh();
    }

    @Override
    public void onRemoveDeviceFailed(String msg) {
        if (isFragmentGone()) {
            return;
        }

        if (getActivity() != null) {
            LoadingCompact.dismissLoading(getActivity(),true);
        }

        // An empty message falls back to the generic network-error text, as it does when loading
        // fails.
        if (TextUtils.isEmpty(msg)) {
            msg = getString(R.string.share_network_error);
        }

        LinkToast.makeText(getContext(), msg).setGravity(Gravity.CENTER).show();
    }
}
