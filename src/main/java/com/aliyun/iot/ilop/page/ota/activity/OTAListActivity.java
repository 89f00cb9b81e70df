/*
 * Lists devices with firmware updates and opens the matching OTA page when one is tapped. onCreate
 * has to run initView, initEvent, initHandler and initData in that order: events use the views and
 * adapter, and the first fetch needs both the handler and the presenter. OtaPresenter and
 * OTAListActivityHandler feed results back through the IOTAListActivity callbacks. These keep two
 * lists, mOtaInfoList from showList and mOtaOffLineList from setOtaOfflineList, and always pass
 * both to the adapter together. A 200 result from a child page removes the matching device from
 * the second list. An OTAUpdateInfo event closes the page.
 */
package com.aliyun.iot.ilop.page.ota.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.bean.OTADeviceSimpleInfo;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.ota.R;
import com.aliyun.iot.ilop.page.ota.adapter.MineOTAListAdapter;
import com.aliyun.iot.ilop.page.ota.bean.OTAUpdateInfo;
import com.aliyun.iot.ilop.page.ota.handler.OTAListActivityHandler;
import com.aliyun.iot.ilop.page.ota.interfaces.IOTAListActivity;
import com.aliyun.iot.ilop.page.ota.presenter.OtaPresenter;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.LoadingCompact;
import com.aliyun.iot.link.ui.component.RefreshRecycleViewLayout;
import com.aliyun.iot.link.ui.component.nav.UIBarItem;
import com.aliyun.iot.link.ui.component.nav.UINavigationBar;
import com.aliyun.iot.link.ui.component.statusview.AbstractStatusView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备列表
 * @see OtaPresenter
 */
public class OTAListActivity extends BaseActivity implements IOTAListActivity,
        MineOTAListAdapter.OnItemClickListener, MineOTAListAdapter.OnitemOtaOffListener, SwipeRefreshLayout.OnRefreshListener  {

    /**
     * Request code for all three routed pages. onActivityResult uses it only to decide on a reload
     * when the result is not 200.
     */
    public static final int REQUEST_CDOE = 1212;
    public LinearLayout mEmptyLinearlayout;
    public RefreshRecycleViewLayout mRefreshLayout;
    public MineOTAListAdapter mAdapter;
    public OTAListActivityHandler mHandler;
    public UINavigationBar mTopBar;
    public OtaPresenter mOtaPresenter;

    /**
     * Both lists start out empty rather than null, so the size checks in showEmptyList and
     * onActivityResult work before the first load.
     */
    public List<OTADeviceSimpleInfo> mOtaOffLineList = new ArrayList<OTADeviceSimpleInfo>();
    public List<OTADeviceSimpleInfo> mOtaInfoList = new ArrayList<OTADeviceSimpleInfo>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ilop_ota_list_activity);

        initAppBar();
        setAppBarColorWhite();

        // initEvent reads mAdapter, mRefreshLayout and mTopBar, so those must be created here
        // first.
        initView();
        initEvent();
        initHandler();
        initData();
    }

    @Override
    public void onDestroy() {
        // Hides any loading dialog and stops the handler before the activity goes away.
        LoadingCompact.dismissLoading(this, true);
        if (mHandler != null) {
            mHandler.destroy();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void initData() {
        // The presenter is created only here, after initHandler, so getOtaList receives a handler
        // that is not null.
        mOtaPresenter = new OtaPresenter(this);
        mRefreshLayout.setAdapter(mAdapter);
        setTitle();
        mOtaPresenter.getOtaList(mHandler);

    }

    public void initEvent() {
        if (mAdapter != null) {
            mAdapter.setOnItemClickListener(this);
            mAdapter.setmOnItemOtaOffListener(this);
        }
        if (mRefreshLayout != null) {
            mRefreshLayout.setOnRefreshListener(this);
        }

        mTopBar.setNavigationBackAction(new UIBarItem.Action() {
            @Override
            public void invoke(View v) {
                finish();
            }
        });

        mRefreshLayout.getLinkStatusView().setErrorRetryTint(ContextCompat.getColor(this, R.color.color_custom_action));
        // Retry turns pull-to-refresh back on, after showLoadError turned it off, and then fetches
        // again. Nothing is fetched if the handler is gone.
        mRefreshLayout.setDefaultErrorView(R.string.component_load_error, R.string.component_retry, new AbstractStatusView.OnRetryListener() {
            @Override
            public void onRetry(View v) {
                if (isFinishing()) {
                    return;
                }
                mRefreshLayout.setEnabled(true);
                if (mHandler != null) {
                    mOtaPresenter.getOtaList(mHandler);
                }
            }
        });
    }


    public void initHandler() {
        mHandler = new OTAListActivityHandler(this);
    }

    public void initView() {
        // finish this page when an OTAUpdateInfo event is posted
        EventBus.getDefault().register(this, "finishActivity", OTAUpdateInfo.class);

        mEmptyLinearlayout = (LinearLayout) findViewById(R.id.mine_setting_ota_empty_linearlayout);
        mRefreshLayout = (RefreshRecycleViewLayout) findViewById(R.id.mine_setting_ota_list_refresh_refreshlayout);
        mTopBar = (UINavigationBar) findViewById(R.id.top_bar);
        mRefreshLayout.setColorSchemeResources(R.color.color_custom_action);
        mRefreshLayout.setNestedScrollingEnabled(false);
        mRefreshLayout.getRecyclerView().setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAdapter = new MineOTAListAdapter(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result from a page started here reloads the list, passing false, whereas
        // pull-to-refresh passes true.
        if (requestCode == REQUEST_CDOE && resultCode != 200) {
            mHandler.requestOTAList(false);
        }

        // On 200, the first device in the second list that matches both pk and dn, ignoring case,
        // is removed. For example, pk "A1" with dn "d" removes an entry with "a1"/"D". If pk or dn
        // is missing the whole list is fetched again, and a null intent closes this page.
        if(resultCode == 200){
            if(data != null){
                String pk = data.getStringExtra("pk");
                String dn = data.getStringExtra("dn");

                if(pk != null && dn != null){
                    for(int i = 0; i < mOtaOffLineList.size(); i++){
                        OTADeviceSimpleInfo info = mOtaOffLineList.get(i);
                        if(info.getPk().equalsIgnoreCase(pk) && info.getDn().equalsIgnoreCase(dn)){
                            // The loop stops right after removing, so it never carries on over the
                            // list it just changed.
                            mOtaOffLineList.remove(info);
                            break;
                        }
                    }

                    // With both lists empty after the removal, showEmptyList swaps in the empty
                    // layout. Otherwise the adapter is redrawn with both lists.
                    if((mOtaOffLineList != null && mOtaOffLineList.size() != 0)
                            || (mOtaInfoList != null && mOtaInfoList.size() != 0)){
                        mAdapter.setData(mOtaInfoList, mOtaOffLineList);
                    }
                    else{
                        showEmptyList();
                    }
                }else{
                    mOtaPresenter.getOtaList(mHandler);
                }

            }else{
                finish();
            }
        }
    }

    @Override
    public void onItemClick(OTADeviceSimpleInfo info, int position) {
        if (isFinishing()) {
            return;
        }

        if (null == info) {
            return;
        }

        // Clicks on items with a negative status or without a network type are ignored, with only
        // a log line.
        if (info.status < 0 || TextUtils.isEmpty(info.netType)) {
            ILog.d("OTAListActivity", "status or netType is empty.");
            return;
        }

        // Only status 1, or a "NET_BT" network type in any case, opens the OTA page. For example,
        // status 0 with "NET_WIFI" only shows the failure toast.
        boolean isWifiOrBt = info.status == 1 || info.netType.equalsIgnoreCase("NET_BT");
        if (isWifiOrBt){
            Bundle bundle = new Bundle();
            bundle.putSerializable("OTA_KEY_DEVICESIMPLE_INFO", info);
            Router.getInstance().toUrlForResult(this, "https://com.aliyun.iot.ilop/page/ota", REQUEST_CDOE, bundle);
        } else
            LinkToast.makeText(this, R.string.ota_do_update_other_device_fail).setGravity(Gravity.CENTER).show();
    }

    @Override
    public void onItemOffLineClick(OTADeviceSimpleInfo info, int position) {
        // Items from the second list always open the down page, with none of the status checks
        // that onItemClick applies.
        Bundle bundle = new Bundle();
        bundle.putSerializable("OTA_KEY_DEVICESIMPLE_INFO", info);
        Router.getInstance().toUrlForResult(this, "https://com.aliyun.iot.ilop/page/ota/down", REQUEST_CDOE, bundle);
    }

    @Override
    public void onRefresh() {
        if (isFinishing()) {
            return;
        }
        if (mHandler != null) {
            mHandler.requestOTAList(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void setOtaOfflineList(List<OTADeviceSimpleInfo> offlineList) {
        // This replaces the list reference instead of copying it. showList, showEmptyList and
        // onActivityResult all use whatever list was set last.
        mOtaOffLineList = offlineList;
    }

    @Override
    public void setTitle() {
        if (isFinishing()) {
            return;
        }
        mTopBar.setTitle(R.string.mine_ota);
    }

    @Override
    public void showEmptyList() {
        if (isFinishing()) {
            return;
        }
        // With no update entries but a non-empty second list, the adapter gets an empty first list
        // so the second list still shows. Only when both are empty is the empty layout shown.
        if (mOtaOffLineList.size() > 0) {
            mAdapter.setData(new ArrayList<OTADeviceSimpleInfo>(), mOtaOffLineList);
        } else {
            mRefreshLayout.setVisibility(View.GONE);
            mEmptyLinearlayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showList(List<OTADeviceSimpleInfo> otaupdateinfosList) {
        if (isFinishing()) {
            return;
        }
        // A null list keeps the previous data, but the list view is still made visible.
        if (null != otaupdateinfosList) {
            mOtaInfoList = otaupdateinfosList;
            mAdapter.setData(otaupdateinfosList, mOtaOffLineList);
        }
        mRefreshLayout.setVisibility(View.VISIBLE);
        mEmptyLinearlayout.setVisibility(View.GONE);
    }

    @Override
    public void showLoadError() {
        if (isFinishing()) {
            return;
        }
        // Posted to the view's queue so it runs on the UI thread. Turning pull-to-refresh off
        // makes the retry button the only way to reload.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.showErrorView();
                mRefreshLayout.setEnabled(false);
            }
        });
    }

    @Override
    public void showLoaded() {
        if (isFinishing()) {
            return;
        }
        if (mRefreshLayout != null) {
            mRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public void showLoading(boolean progress) {
        if (isFinishing()) {
            return;
        }
        if (mRefreshLayout != null) {
            mRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mRefreshLayout.setRefreshing(true);
                }
            });
        }
    }

    // called by EventBus when an OTAUpdateInfo event is received
    private void finishActivity(OTAUpdateInfo info) {
        // The method name must match the string given to EventBus register in initView, because
        // the handler is found by that name.
        finish();
    }
}
