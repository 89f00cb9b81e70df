/*
 * Manual add-device screen: it shows products fetched by a presenter in a three-column grid,
 * filters them by the search box, and opens a scan page from the top bar. The presenter answers
 * through showProductInfo with the product list and through onScanResultSuccess or
 * onScanResultError with the outcome of a scan. mProductList keeps the full fetched list, while
 * mShowProductList holds the filtered rows the adapter displays. EventBus messages close the
 * screen when a distribution succeeds or a finish command arrives.
 */
package com.aliyun.iot.ilop.module.manual;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.data.find.DeviceData;
import com.aliyun.iot.data.find.DistributionData;
import com.aliyun.iot.ilop.module.base.DeviceAddBaseActivity;
import com.aliyun.iot.ilop.module.manual.adapter.DeviceAdapter;
import com.aliyun.iot.ilop.module.manual.presenter.DeviceManual2Presenter;
import com.aliyun.iot.ilop.module.manual.presenter.DeviceManual2PresenterImpl;
import com.aliyun.iot.ilop.module.manual.view.DeviceManual2View;
import com.aliyun.iot.ilop.module.utils.DeviceFindUtil;
import com.aliyun.iot.ilop.module.view.DeviceAddSearch;
import com.aliyun.iot.ilop.page.device.add.R;
import com.aliyun.iot.link.ui.component.nav.UIBarItem;
import com.aliyun.iot.link.ui.component.nav.UINavigationBar;
import com.aliyun.iot.link.ui.component.statusview.LinkStatusView;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DeviceManual2Activity extends DeviceAddBaseActivity implements DeviceManual2View {
    public static final String CODE = "page/deviceManual2";

    public UINavigationBar mTopBar;
    public DeviceAddSearch mDeviceAddSearch;
    public RecyclerView mRecyclerView;
    public LinkStatusView mLinkStatusView;
    public DeviceManual2Presenter mPresenter;

    public String mFilterKey;
    public DeviceAdapter mAdapter;
    /**
     * Full list from the last showProductInfo call; filtering always rebuilds mShowProductList
     * from it, so clearing the search restores every product.
     */
    public List<DeviceData> mProductList = new ArrayList<>();
    public List<DeviceData> mShowProductList = new ArrayList<>(); //展示

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity for events delivered to the two named handler methods; onDestroy
        // unregisters it so the finished activity receives no more events.
        EventBus.getDefault().register(this, "onDistributionResult");
        EventBus.getDefault().register(this, "onFinishActivity");
        setContentView(R.layout.deviceadd_activity_manual2);
        initAppBar();
        setAppBarColorWhite();

        // The presenter is created and initView builds the adapter and status view before products
        // are requested, because the result path through showProductInfo uses both.
        mPresenter = new DeviceManual2PresenterImpl(this);
        initView();
        mPresenter.getProductInfoList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        mTopBar = findViewById(R.id.device_add_top_bar);
        mDeviceAddSearch = findViewById(R.id.device_add_search);
        mRecyclerView = findViewById(R.id.device_add_rv);
        mLinkStatusView = findViewById(R.id.device_add_statusView);
        mLinkStatusView.setDefaultEmptyView(R.string.deviceadd_empty_default);

        //初始化焦点
        mTopBar.requestFocus();

        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter = new DeviceAdapter(mShowProductList);
        mRecyclerView.setAdapter(mAdapter);
        // The position indexes mShowProductList, the list the adapter was built with, so a tap on
        // a filtered grid resolves to the product that is shown.
        mAdapter.setOnItemClickListener(new DeviceAdapter.OnitemClickListener() {
            @Override
            public void onItemClick(int position) {
                DeviceData deviceData = mShowProductList.get(position);
                DeviceFindUtil.onDeviceDataItemClick(
                        new WeakReference(DeviceManual2Activity.this),
                        new WeakReference(DeviceManual2Activity.this),
                        deviceData, "2", false, "", "");
            }
        });

        mTopBar.setNavigationBackAction(new UIBarItem.Action() {
            @Override
            public void invoke(View view) {
                finish();
            }
        });

        mTopBar.setDisplayDividerEnable(false);

        // The scan page is opened with request code 0x457, which onActivityResult matches to pass
        // the result to the presenter.
        mTopBar.addItem(new UINavigationBar.UIBarButtonItem(ContextCompat.getDrawable(this, R.drawable.deviceadd_icon_scan), new UIBarItem.Action() {
            @Override
            public void invoke(View view) {
                //拉起扫码页面
                Router.getInstance().toUrlForResult(DeviceManual2Activity.this, "page/scan", 0x457);
            }
        }));

        mDeviceAddSearch.setDeviceAddSearch(new DeviceAddSearch.DeviceSearchInputListener() {
            @Override
            public void onSearchInput(String filterKey) {
                mFilterKey = filterKey;
                filterProductAndRefresh();
            }
        });
    }

    //过滤数据，并展示
    private void filterProductAndRefresh() {
        // Refills the shown list in place. An empty key copies every product; otherwise it keeps
        // products whose non-empty name contains the key, ignoring case, e.g. the key "LAMP" keeps
        // "Desk lamp" and drops a product with no name. An empty result switches to the empty
        // view.
        mShowProductList.clear();
        if (TextUtils.isEmpty(mFilterKey)) {
            mShowProductList.addAll(mProductList);
        } else {
            for (DeviceData product : mProductList) {
                if (!TextUtils.isEmpty(product.name) && product.name.toLowerCase().contains(mFilterKey.toLowerCase())) {
                    mShowProductList.add(product);
                }
            }
        }

        if (mShowProductList.isEmpty()) {
            mLinkStatusView.showEmptyView();
        } else {
            mLinkStatusView.showContentView();
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results of the scan page request are handled, and only when an Intent came back;
        // the presenter decides whether it holds usable scan data.
        if (requestCode == 0x457 && data != null) {
            mPresenter.handleScanResult(this, data);
        }
    }

    @Override
    public void onScanResultSuccess(DistributionData distributionData) {
        // A null result is ignored without showing any message.
        if (distributionData != null) {
            DeviceFindUtil.onDeviceFindScanItemClick(
                    new WeakReference(DeviceManual2Activity.this),
                    new WeakReference(DeviceManual2Activity.this),
                    distributionData, false, "", "");
        }
    }

    @Override
    public void onScanResultError(String msg) {
        // Falls back to the localized identify-failure text when the presenter supplies no
        // message.
        showToast(TextUtils.isEmpty(msg) ? getResources().getString(R.string.deviceadd_qrcode_fail_identify) : msg);
    }

    @Override
    public void showProductInfo(List<DeviceData> deviceDataList) {
        mProductList.clear();
        mProductList.addAll(deviceDataList);
        //显示产品列表
        filterProductAndRefresh();
    }

    /**
     * Closes the screen when the result equals "distributionSuccess", ignoring case; any other
     * value leaves the screen open.
     */
    public void onDistributionResult(String result) {
        if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("distributionSuccess")) {
            finish();
        }

        if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("distributionFail")) {
        }
    }

    /**
     * Closes the screen only for the exact, case-sensitive command "finish_activity".
     */
    public void onFinishActivity(String cmd) {
        if (!TextUtils.isEmpty(cmd) && "finish_activity".equals(cmd)) {
            finish();
        }
    }
}
