/*
 * Screen listing the devices the user has shared, with pull-to-refresh, paging of PAGE_SIZE rows
 * and removal after a confirm dialog. Requests go through ShareDevicePresenter, whose callbacks
 * update viewDeviceList, the list the adapter shows, and switch the refresh layout between
 * content, empty and error views. pageNo, loadingMore and refreshPending keep a refresh and a
 * load-more from overlapping: each result is handled against the page that was asked for, then any
 * refresh deferred meanwhile is started.
 */
package com.aliyun.iot.ilop.page.share.share;

import android.content.Context;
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

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.BaseFragment;
import com.aliyun.iot.ilop.page.share.view.ConfirmDialog;
import com.aliyun.iot.ilop.share.R;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.LoadingCompact;
import com.aliyun.iot.link.ui.component.RefreshRecycleViewLayout;
import com.aliyun.iot.link.ui.component.adapter.LoadMoreWrapperAdapter;
import com.aliyun.iot.link.ui.component.statusview.AbstractStatusView;
import com.aliyun.iot.modules.api.model.ShareDeviceModue;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class SharedDeviceFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreWrapperAdapter.RequestLoadMoreListener, ShareDeviceContract.View {
    public static final String TAG = "SharedDeviceFragment";
    public static final int PAGE_SIZE = 20;

    /**
     * Page most recently requested; the result callbacks read it to tell a first page from a later
     * one.
     */
    public int pageNo = 1;
    /**
     * True from a load-more request until its result, success or failure, has been handled.
     */
    private boolean loadingMore = false;
    /**
     * Set when a refresh arrives during a load-more; the next result handler runs onRefresh once
     * loadingMore is false.
     */
    private boolean refreshPending = false;

    public RefreshRecycleViewLayout refreshLayout;
    public ShareDeviceAdapter adapter;
    public ShareDevicePresenter presenter;
    public List<ShareDeviceModue> viewDeviceList;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The presenter exists only after onViewCreated, so this rebinds it when the fragment is
        // attached again after a detach cleared the presenter's View.
        if (presenter != null) {
            presenter.onAttached(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.share_shared_device_fragment, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Drops the presenter's View reference so results arriving after detach are not delivered
        // here.
        if (presenter != null) {
            presenter.onDetach();
        }
    }

    @Override
    public void onLoadMoreRequested() {
        if (presenter != null) {
            // Page 1 is still loading, so paging waits until it is back and re-enables load-more.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.loadMoreEnd();
                return;
            }
            // pageNo is advanced before the request so the result handler sees the later page; for
            // example the second load-more after page 1 asks for page 3.
            loadingMore = true;
            pageNo++;
            presenter.querySharedDeviceList(pageNo, PAGE_SIZE);
        }
    }

    @Override
    public void onRefresh() {
        if (presenter != null) {
            // A later page is still loading, so page 1 is asked for once its result is back.
            if (loadingMore) {
                // If pageNo were reset now, the later page's result would be handled as page 1 and
                // would replace the list.
                refreshPending = true;
                return;
            }
            refreshPending = false;
            // Resetting pageNo before the query makes the result replace the list rather than
            // append to it.
            pageNo = 1;
            presenter.querySharedDeviceList(pageNo, PAGE_SIZE);
        }
    }

    @Override
    public void onSharedDeviceRemovedFailed(int code, String msg) {
        if (isFragmentGone()) return;
        if (getActivity() != null) {
            LoadingCompact.dismissLoading(getActivity());
        }
        // An empty message falls back to the generic network error text.
        if (TextUtils.isEmpty(msg)) {
            msg = AApplication.getInstance().getString(R.string.component_network_error);
        }
        if (getContext() != null) {
            LinkToast.makeText(AApplication.getInstance(), msg).show();
        }
    }

    @Override
    public void onSharedDeviceRemovedSuccess(String iotid) {
        if (isFragmentGone()) return;
        if (getActivity() != null) {
            LoadingCompact.dismissLoading(getActivity(), true);
        }
        if (getContext() != null) {
            LinkToast.makeText(getContext(), R.string.share_unbind_account_success).setGravity(Gravity.CENTER).show();
        }
        if (adapter != null) {
            // Scans from the end and removes only the last row whose iotId matches;
            // notifyDataSetChanged runs even when no row matched.
            if (!TextUtils.isEmpty(iotid) && viewDeviceList != null && viewDeviceList.size() > 0) {
                for (int i = viewDeviceList.size() - 1; i >= 0; i--) {
                    ShareDeviceModue deviceModue = viewDeviceList.get(i);
                    if (deviceModue.getIotId().equals(iotid)) {
                        ALog.d(TAG, "remove iotid->" + iotid);
                        viewDeviceList.remove(i);
                        break;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new presenter is made each time the view is created, bound to this fragment.
        presenter = new ShareDevicePresenter(this);
        loadingMore = false;
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), com.aliyun.iot.ilop.component.R.color.color_custom_action));
        refreshLayout.getLinkStatusView().setErrorRetryTint(ContextCompat.getColor(getActivity(), com.aliyun.iot.ilop.component.R.color.color_custom_action));
        refreshLayout.setDefaultEmptyView(getString(R.string.scene_no_support_device));
        refreshLayout.setOnRefreshListener(this);
        initAdapter();
        refreshLayout.getRecyclerView().setLayoutManager(new LinearLayoutManager(getContext()));
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnLoadMoreListener(this);
        // onRefresh requests page 1 as the first load; the spinner is turned on by hand because no
        // swipe started it, and the page 1 handlers turn it off.
        onRefresh();
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void querySharedDeviceListFailed(int code, String msg) {
        loadingMore = false;

        if (TextUtils.isEmpty(msg)) {
            msg = AApplication.getInstance().getString(R.string.component_network_error);
        }

        // pageNo 1 means the failed request was a first page, from a refresh or a retry.
        if (pageNo == 1) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            // Rows already shown are kept and only a toast appears; with nothing shown, the error
            // view with a retry button replaces the list.
            if (viewDeviceList != null && viewDeviceList.size() > 0) {
                LinkToast.makeText(AApplication.getInstance(), msg).show();
            } else {
                refreshLayout.setDefaultErrorView(msg, getString(R.string.component_retry), new AbstractStatusView.OnRetryListener() {
                    @Override
                    public void onRetry(View view) {
                        // Retry shows the content view with the spinner on before requesting page
                        // 1 again.
                        refreshLayout.showContentView();
                        refreshLayout.setRefreshing(true);
                        onRefresh();
                    }
                });
                refreshLayout.showErrorView();
            }
        } else {
            // A failed later page ends load-more until a page 1 success reopens it.
            refreshLayout.loadMoreEnd();

            if (getContext() != null) {
                LinkToast.makeText(AApplication.getInstance(), msg).show();
            }
        }
        // A refresh deferred while this page was loading starts now, after loadingMore was cleared
        // above.
        if (refreshPending) {
            onRefresh();
        }
    }

    @Override
    public void querySharedDeviceListSuccess(List<ShareDeviceModue> list) {
        loadingMore = false;

        if (pageNo == 1) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            // Load-more is offered only when page 1 came back full: 20 rows enables it, 13 rows or
            // none disables it.
            refreshLayout.setEnableLoadMore(list != null && list.size() == PAGE_SIZE);
            refreshLayout.loadMoreComplete(); // reopens paging ended while page 1 was loading
            if (list != null && list.size() > 0) {
                // The list is cleared in place rather than replaced because the adapter holds this
                // same list object.
                if (viewDeviceList != null && viewDeviceList.size() > 0) {
                    viewDeviceList.clear();
                }
                viewDeviceList.addAll(list);
                adapter.notifyDataSetChanged();
                refreshLayout.showContentView();
            } else {
                if (viewDeviceList != null && viewDeviceList.size() > 0) {
                    viewDeviceList.clear();
                }
                adapter.notifyDataSetChanged();
                refreshLayout.showEmptyView();
            }
        } else {
            // A later page is appended and an empty or null one ends paging. A short page still
            // calls loadMoreComplete, so with pages of 20, 20 and 5 rows paging ends only once a
            // further request returns no rows.
            if (list != null && list.size() > 0) {
                viewDeviceList.addAll(list);
                adapter.notifyDataSetChanged();
                refreshLayout.loadMoreComplete();
            } else {
                refreshLayout.loadMoreEnd();
            }
        }
        if (refreshPending) {
            onRefresh();
        }
    }


    /**
     * Creates viewDeviceList and builds the adapter on it, so each later edit of that list
     * followed by a notify is what the rows show. Tapping a row opens a confirm dialog whose
     * positive button starts removal.
     */
    private void initAdapter() {
        viewDeviceList = new ArrayList<>();
        adapter = new ShareDeviceAdapter(viewDeviceList);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
                final ConfirmDialog dialog = new ConfirmDialog(getContext());
                dialog.setTitle(R.string.share_confirm_dialog_delete_shared_device);
                dialog.setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is read again at click time, using the position captured when
                        // the row was tapped.
                        if (SharedDeviceFragment.this.adapter.getData() != null && SharedDeviceFragment.this.adapter.getData().get(position) != null) {
                            ShareDeviceModue deviceModel = SharedDeviceFragment.this.adapter.getItem(position);
                            if (getActivity() != null && presenter != null) {
                                // The loading overlay shown here is dismissed in the removal
                                // success or failure callback.
                                LoadingCompact.showLoading(
                                        getActivity(), ContextCompat.getColor(getActivity(), R.color.color_custom_action));
                                presenter.removeSharedDevice(deviceModel.getIotId());
                            }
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
}
