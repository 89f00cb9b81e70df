/*
 * Shows a list of Zigbee devices passed in by the launching intent and lets the user pick one to
 * go on adding it. onCreate builds a presenter, which calls back into initView, initData and
 * initAdapter on this activity in that order, so the views are bound before the list is filled.
 * Scrolling to the end asks the presenter for the next page, and the result comes back through
 * loadMoreData, loadMoreComplete or loadMoreEnd. A tap hands the chosen device, with the product
 * key and network settings read from the intent, to DeviceFindUtil. A distribution result posted
 * on EventBus closes the screen.
 */
package com.aliyun.iot.ilop.module.zigbee;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.ilop.module.base.DeviceAddBaseActivity;
import com.aliyun.iot.ilop.module.utils.DeviceFindUtil;
import com.aliyun.iot.ilop.module.zigbee.adapter.ZigbeeAdapter;
import com.aliyun.iot.ilop.module.zigbee.data.ZigbeeData;
import com.aliyun.iot.ilop.module.zigbee.presenter.ZigbeePresenterImpl;
import com.aliyun.iot.ilop.module.zigbee.view.IZigbeeView;
import com.aliyun.iot.ilop.page.device.add.R;
import com.aliyun.iot.link.ui.component.RefreshRecycleViewLayout;
import com.aliyun.iot.link.ui.component.adapter.LoadMoreWrapperAdapter;
import com.aliyun.iot.link.ui.component.nav.UIBarItem;
import com.aliyun.iot.link.ui.component.nav.UINavigationBar;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

public class ZigbeeActivity extends DeviceAddBaseActivity implements IZigbeeView, ZigbeeAdapter.OnItemClickListener {

    public static final String TAG = "provision-ZigbeeActivity";
    public static final String CODE = "page/zigbee";

    public ZigbeeAdapter adapter;
    public UINavigationBar mTopBar;
    public RefreshRecycleViewLayout mZigbeeList;
    public ZigbeePresenterImpl presenter;
    public List<ZigbeeData> zigbeeDataList;
    public String productKey;
    public String productName;
    public String netType;
    public String ssid;
    public String pasword;
    public String utJumpType;
    /**
     * Total count sent by the caller under KEY_ZIB_LIST_TOTAL, or -1 when absent, which leaves
     * paging off.
     */
    public int total;
    public boolean isNetWork = false;

    /**
     * Passes the selected device to DeviceFindUtil with the product key, jump type, network flag
     * and credentials read in initData; a null device does nothing.
     */
    private void intentBody(boolean isFromItem, int position, ZigbeeData zigbeeData) {
        if (zigbeeData != null) {

            WeakReference<Activity> activityWeakReference = new WeakReference<>(this);
            WeakReference<Context> contextWeakReference = new WeakReference<>(this);

            DeviceFindUtil.onItemClick(new WeakReference<>(this), activityWeakReference, isFromItem,
                    position, productKey, zigbeeData.getDeviceName(), zigbeeData.getIotId(),
                    utJumpType, isNetWork, ssid, pasword);
        }
    }

    @Override
    public void initData() {
        // The network flag and Wi-Fi credentials are only logged (without the password) and later
        // passed on when a device is chosen.
        this.isNetWork = getIntent().getBooleanExtra("NET_WORK_KEY", false);
        this.ssid = getIntent().getStringExtra("NET_WORK_SSID_KEY");
        this.pasword = getIntent().getStringExtra("NET_WORK_PASSWORD_KEY");

        ALog.d(TAG, "isNetWork->" + isNetWork + " ssid->" + ssid);

        productKey = getIntent().getStringExtra("productKey");
        productName = getIntent().getStringExtra("productName");
        netType = getIntent().getStringExtra("netType");
        utJumpType = getIntent().getStringExtra("UTjumpType");
        total = getIntent().getIntExtra("KEY_ZIB_LIST_TOTAL", -1);
        // The adapter holds this same list object, so pages appended to it in loadMoreData show up
        // once the adapter is notified.
        zigbeeDataList = (List<ZigbeeData>) getIntent().getSerializableExtra("zigBeeList");
        adapter = new ZigbeeAdapter(zigbeeDataList);

        mZigbeeList.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        mZigbeeList.setAdapter(adapter);
        mZigbeeList.setDefaultEmptyView(R.string.deviceadd_zigbee_is_empty);
        // Turning the layout off disables pull-to-refresh, so load more is the only way this
        // screen fetches data.
        mZigbeeList.setEnabled(false);

        adapter.setOnItemClick(this);

        // An empty first page shows the empty view and returns before any paging is set up.
        if (zigbeeDataList.size() == 0) {
            mZigbeeList.showEmptyView();
            return;
        }

        // Paging is enabled only when a total was sent and the list holds no more than it; for
        // example, total 45 with 20 loaded turns load more on.
        if (total != -1) {
            if (zigbeeDataList != null && zigbeeDataList.size() <= total) {
                mZigbeeList.setEnableLoadMore(true);
                mZigbeeList.setOnLoadMoreListener(new LoadMoreWrapperAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        // The presenter fetches the next page and answers through loadMoreData,
                        // loadMoreComplete or loadMoreEnd.
                        presenter.loadMore();
                    }
                });
            }
        }
    }

    @Override
    public void initView() {
        // Relies on setContentView having run first, since the views are looked up in the inflated
        // layout.
        this.mTopBar = (UINavigationBar) findViewById(R.id.device_add_top_bar);
        this.mZigbeeList = (RefreshRecycleViewLayout) findViewById(R.id.device_add_zigbee_rv);
        this.mZigbeeList.setDefaultEmptyView(R.string.deviceadd_zigbee_is_empty);
        this.mZigbeeList.setColorSchemeColors(ContextCompat.getColor(this, com.aliyun.iot.ilop.component.R.color.color_custom_action));
        this.mZigbeeList.getLinkStatusView().setErrorRetryTint(ContextCompat.getColor(this, com.aliyun.iot.ilop.component.R.color.color_custom_action));
        this.mTopBar.setTitle(getResources().getString(R.string.deviceadd_zigbee_title));
        this.mTopBar.setNavigationBackAction(new UIBarItem.Action() {
            @Override
            public void invoke(View view) {
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deviceadd_activity_zigbee);
        initAppBar();
        setAppBarColorWhite();
        // The view must be attached before the init calls, because each presenter call does
        // nothing while no view is attached; initView has to run before initData, which uses
        // mZigbeeList.
        presenter = new ZigbeePresenterImpl();
        presenter.attachView(this);
        presenter.initView();
        presenter.initData();
        presenter.initAdapter();
        // Subscribes the handler by its method name; onDestroy unregisters it so events stop
        // reaching a destroyed activity.
        EventBus.getDefault().register(this,"onDistributionResult");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Either a success or a failure result closes the screen; the match ignores case, and empty or
     * other strings are ignored.
     */
    public void onDistributionResult(String result){
        if(!TextUtils.isEmpty(result)&&result.equalsIgnoreCase("distributionSuccess")){
            finish();
        }
        if(!TextUtils.isEmpty(result)&&result.equalsIgnoreCase("distributionFail")){
            finish();
        }
    }

    @Override
    public void onItemClick(ZigbeeData data, int datasize, int position) {
        // Row taps start the device flow with isFromItem set to true.
        intentBody(true, datasize, data);
    }

    /**
     * The adapter is already created in initData, so this step has nothing to do.
     */
    @Override
    public void initAdapter() {

    }

    @Override
    public void loadMoreData(List<ZigbeeData> m) {
        // Appends the page to the shared list, redraws the rows and stops the loading indicator;
        // nothing happens if no list was received.
        if (zigbeeDataList != null) {
            zigbeeDataList.addAll(m);
            adapter.notifyDataSetChanged();
            mZigbeeList.loadMoreComplete();
        }
    }

    @Override
    public void loadMoreComplete() {
        mZigbeeList.loadMoreComplete();
    }

    @Override
    public void loadMoreEnd() {
        // No further pages: the end state is shown and load more is switched off so no more
        // requests are made.
        mZigbeeList.loadMoreEnd();
        mZigbeeList.setEnableLoadMore(false);
    }
}
