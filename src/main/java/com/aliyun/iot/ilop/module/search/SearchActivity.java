/*
 * A device-add screen lists products, narrows them as the user types, and turns a scanned QR code
 * into a device to add. On creation it subscribes to EventBus, builds the bar, views and adapter,
 * then shows products from the shared ApplicationHelper.globalProductList or, if that is empty,
 * requests them through GlobalBusiness, whose onSuccess and onFailed update the UI on the main
 * thread. Each text edit sends the keyword to GlobalBusiness.searchRequset, and onSearchSuccess
 * passes the matches to the adapter. A tapped item, or a scanned product key that passes
 * DeviceFindBusiness.onScanProductInfo, is handed on to DeviceFindUtil.
 */
package com.aliyun.iot.ilop.module.search;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.component.find.DeviceFindBusiness;
import com.aliyun.iot.component.find.ScanQRCodeCallBack;
import com.aliyun.iot.data.find.DeviceData;
import com.aliyun.iot.data.find.DistributionData;
import com.aliyun.iot.ilop.ApplicationHelper;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.module.base.DeviceAddBaseActivity;
import com.aliyun.iot.ilop.module.scan.AddVirtualDeviceScanHelper;
import com.aliyun.iot.ilop.module.utils.DeviceFindUtil;
import com.aliyun.iot.ilop.page.device.add.R;
import com.aliyun.iot.link.ui.component.nav.UIBarItem;
import com.aliyun.iot.link.ui.component.nav.UINavigationBar;
import com.aliyun.iot.link.ui.component.statusview.AbstractStatusView;
import com.aliyun.iot.link.ui.component.statusview.LinkStatusView;
import com.aliyun.iot.utils.SystemHotPermission;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends DeviceAddBaseActivity implements GlobalCallBack, SearchCallBack, ScanQRCodeCallBack {

    public static final String CODE_SEARCH = "page/categorySearch";
    public static String TAG = "provision-SearchActivity";
    public LinkStatusView linkStatusView;
    public UINavigationBar topBar;
    public GlobalBusiness business;
    public SearchAdapter adapter;
    public String keyWord;

    /**
     * Set by filterScanProduct and read back in onScanQRCodeFilterSuccess, because the filter
     * callback receives only the DistributionData; a second scan before that callback arrives
     * overwrites both values.
     */
    public String deviceName;
    public String bindType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deviceadd_device_seatch_activity);
        // Passes onFinishActivity as the subscriber method name, so posted String events are
        // delivered to it until onDestroy unregisters.
        EventBus.getDefault().register(this, "onFinishActivity");
        initAppBar();
        setAppBarColorWhite();
        business = new GlobalBusiness(this);
        // Order matters: initData can call addAllProduct at once when the cache is filled, and
        // that uses both adapter and business, so they must exist first.
        initView();
        initAdapter();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 适配器初始化
     */
    private void initAdapter() {
        adapter = new SearchAdapter();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rl_search);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setOnRightItem(new SearchAdapter.OnRightItem() {
            @Override
            public void onRightItem(final DeviceData product) {
                ALog.d(TAG, "onRightItem() called with: product = [" + product + "]");
                // A null item is ignored rather than passed on.
                if (null == product) {
                    return;
                }

                // net type 3 without hotspot permission stops here
                if (product.netType == 3) {
                    boolean isOpen = SystemHotPermission.getInstance().isHotPermission(SearchActivity.this);
                    if (!isOpen) {
                        ALog.d(TAG, "wifi may need phone ap provision strategy.");
                        return;
                    }
                }

                // The activity goes in as weak references, so the helper does not by itself keep
                // it from being collected.
                DeviceFindUtil.onDeviceDataItemClick(
                        new WeakReference<>(SearchActivity.this),
                        new WeakReference<>(SearchActivity.this),
                        product,
                        "3",
                        false,
                        "",
                        "");
            }
        });
    }

    /**
     * 初始化视图
     */
    private void initView() {
        linkStatusView = (LinkStatusView) findViewById(R.id.linkStatusView);
        topBar = (UINavigationBar) findViewById(R.id.device_add_top_bar);
        topBar.setTitle(getResources().getString(R.string.deviceadd_device_add));
        topBar.setNavigationBackAction(new UIBarItem.Action() {
            @Override
            public void invoke(View view) {
                finish();
            }
        });
        topBar.setDisplayDividerEnable(false);
        EditText editText = findViewById(R.id.et_name);
        editText.setFocusable(true);
        editText.setCursorVisible(true);
        editText.setFocusableInTouchMode(true);
        // Focus is requested at once so the user can type without tapping the field first.
        editText.requestFocus();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                ILog.d(TAG, "beforeTextChanged：" + s.toString());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ILog.d(TAG, "onTextChanged：" + s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                ILog.d(TAG, "afterTextChanged：" + s.toString());
                // Every edit sends its own request, including an empty keyword after the field is
                // cleared; nothing debounces or cancels earlier requests.
                keyWord = s.toString();
                business.searchRequset(keyWord, SearchActivity.this);
            }
        });
    }

    private void initData() {
        // A filled cache is shown without any request; only an empty one triggers the loading view
        // and allProductRequest.
        if(ApplicationHelper.globalProductList.size()==0) {
            showLoading();
            business.allProductRequest(this);
        }else {
            // The raw List cast lets the shared list be passed as List<Object>; addAllProduct
            // filters the element types.
            addAllProduct((List) ApplicationHelper.globalProductList);
        }
    }

    /**
     * Keeps only DeviceData entries; a null or empty list changes nothing. Example: [productA,
     * "x", productB] gives the adapter [productA, productB], and business.getAllProduct receives
     * that same filtered list.
     */
    private void addAllProduct(List<Object> list) {
        if (list != null && list.size() > 0) {
            List<DeviceData> productModelList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) instanceof DeviceData) {
                    productModelList.add((DeviceData) list.get(i));
                }
            }
            adapter.addProduct(productModelList);

            business.getAllProduct(productModelList);
        }
    }

    @Override
    public void onSuccess(final List<Object> list) {
        // UI work is posted to the main thread because this callback's thread is not assumed; the
        // content view is shown before products are added.
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                linkStatusView.showContentView();
                addAllProduct(list);
            }
        });
    }

    @Override
    public void onFailed(final String msg) {
        ThreadTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SearchActivity.this.hideLoading();
                // A non-empty message is shown as given; otherwise the default load-error text is
                // used with a custom retry tint. Both retry buttons rerun initData, which checks
                // the cache again before requesting.
                if (!TextUtils.isEmpty(msg)) {
                    linkStatusView.setDefaultErrorView(
                            msg,
                            getResources().getString(R.string.component_retry),
                            new AbstractStatusView.OnRetryListener() {
                                @Override
                                public void onRetry(View view) {
                                    SearchActivity.this.initData();
                                }
                            }
                    );
                } else {
                    linkStatusView.setErrorRetryTint(ContextCompat.getColor(SearchActivity.this, R.color.color_custom_action));
                    linkStatusView.setDefaultErrorView(
                            R.string.component_load_error,
                            R.string.component_retry,
                            new AbstractStatusView.OnRetryListener() {
                                @Override
                                public void onRetry(View view) {
                                    SearchActivity.this.initData();
                                }
                            }
                    );
                }

                // The error view is configured first and shown only after, on either branch.
                linkStatusView.showErrorView();
            }
        });
    }

    public void onFinishActivity(String event) {
        // Only the exact string "finish_activity" closes the screen; any other String event is
        // ignored.
        if (!TextUtils.isEmpty(event)) {
            if ("finish_activity".equals(event)) {
                finish();
            }
        }
    }

    @Override
    public void onSearchSuccess(List<DeviceData> lists) {
        // Unlike onSuccess, results are handed to the adapter directly without posting to the main
        // thread.
        adapter.addProduct(lists);
    }

    @Override
    public void onSearchFailed() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1111 is treated as a scan result; everything else just goes to the
        // superclass.
        if (requestCode == 1111) {
            onScan(data);
        }
    }

    private void onScan(Intent intent) {
        if (null == intent) {
            return;
        }

        // The "result" extra is preferred; "barCode" is read only when it is missing or empty.
        String qrCode = intent.getStringExtra("result");
        if (android.text.TextUtils.isEmpty(qrCode)) {
            qrCode = intent.getStringExtra("barCode");
        }

        ALog.d(TAG, "+<--qrCode:" + qrCode);
        if (android.text.TextUtils.isEmpty(qrCode)) {
            return;
        }

        // An experience_pk query parameter takes priority over pk. A code with neither, such as
        // plain text, shows a toast. Opaque URIs like "mailto:x" make getQueryParameter throw,
        // which is logged and shows the same toast.
        try {
            Uri uri = Uri.parse(qrCode);

            String pk = uri.getQueryParameter("pk");
            String deviceName = uri.getQueryParameter("dn");
            String bindType = uri.getQueryParameter("bind");
            String locale = uri.getQueryParameter("locale");

            String experience_pk = uri.getQueryParameter("experience_pk");
            if (!TextUtils.isEmpty(experience_pk)) {
                // On this path the experience key and locale are used; dn and bind are read but
                // not passed on.
                new AddVirtualDeviceScanHelper<>(new WeakReference(this), new WeakReference<Activity>(this), experience_pk, locale);
            } else if (!android.text.TextUtils.isEmpty(pk)) {
                filterScanProduct(pk, deviceName, bindType, this);
            } else {
                showToast(R.string.deviceadd_qrcode_fail_identify);
            }
        } catch (Exception e) {
            ILog.e(TAG, "exception happens when dealCode:" + qrCode);
            e.printStackTrace();
            showToast(R.string.deviceadd_qrcode_fail_identify);
        }
    }

    private void filterScanProduct(String productKey, String deviceName, String bindType, ScanQRCodeCallBack callBack) {
        // The loading view stays up until one of the two scan-filter callbacks hides it.
        showLoading();

        this.deviceName = deviceName;
        this.bindType = bindType;

        DeviceFindBusiness.onScanProductInfo(productKey, deviceName, callBack);
    }

    @Override
    public void onScanQRCodeFilterSuccess(DistributionData device) {
        hideLoading();
        if (device == null) {
            return;
        }

        // The dn from the QR code replaces the returned device name, so it becomes null when the
        // code had no dn parameter.
        device.deviceName = deviceName;
        // The bind parameter travels with the device as an extra entry named qrcode_params_bind.
        device.setExtraDeviceInfo("qrcode_params_bind", this.bindType);
        DeviceFindUtil.onDeviceFindScanItemClick(
                new WeakReference<>(this),
                new WeakReference<>(this),
                device,
                false,
                "",
                "");
    }

    @Override
    public void onScanQRCodeFilterFail(String desc) {
        hideLoading();
        // The failure description from the filter is shown as-is in a toast.
        showToast(desc);
    }
}
