/*
 * Scans for nearby devices to add, lists them with a ripple animation, and lets the user bind a
 * found device or open the panel of one already bound. onCreate reads productKey and netType from
 * the launching intent, filters the presenter by productKey, attaches this view and runs the
 * presenter's init steps. Scanning starts in onResume once mDeviceFindAdapter exists, and stops in
 * onPause and onDestroy. Found devices arrive through onDeviceFindSuccess, and bind outcomes
 * through onBindSuccess and onBindFailed. The String events "distributionSuccess" and
 * "finish_activity" on EventBus close the screen.
 */
package com.aliyun.iot.ilop.module.find;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.alink.linksdk.tmp.data.deviceshadow.UpdateParam;
import com.aliyun.alink.linksdk.tmp.device.deviceshadow.DeviceShadowMgr;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.data.PanelMethodExtraData;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.listener.IProcessListener;
import com.aliyun.alink.linksdk.tmp.utils.ErrorInfo;
import com.aliyun.alink.linksdk.tmp.utils.GsonUtils;
import com.aliyun.alink.linksdk.tmp.utils.TmpEnum;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.data.find.DeviceFindData;
import com.aliyun.iot.data.find.DistributionData;
import com.aliyun.iot.event.RefreshMyDeviceEvent;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.module.base.DeviceAddBaseActivity;
import com.aliyun.iot.ilop.module.find.adapter.DeviceFindAdapter;
import com.aliyun.iot.ilop.module.find.batch.DeviceFindGroup;
import com.aliyun.iot.ilop.module.find.presenter.DeviceFindPresenterImpl;
import com.aliyun.iot.ilop.module.find.view.IDeviceFindView;
import com.aliyun.iot.ilop.module.utils.DeviceFindUtil;
import com.aliyun.iot.ilop.module.view.DeviceWaterView;
import com.aliyun.iot.ilop.module.view.ItemAnimation;
import com.aliyun.iot.ilop.page.device.add.R;
import com.aliyun.iot.link.ui.component.LinkAlertDialog;
import com.aliyun.iot.utils.AppUtils;
import com.aliyun.iot.utils.PluginUnitUtils;
import com.aliyun.iot.widget.DialogFromBottom;
import com.chad.library.adapter.base.BaseQuickAdapter;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Acts as the presenter's view: the presenter drives scanning and binding, and this class owns the
 * widgets, dialogs and navigation.
 */
public class DeviceSearchActivity extends DeviceAddBaseActivity implements IDeviceFindView {
    public static final String CODE = "page/deviceSearch";
    public static final String TAG = "provision-DeviceSearchActivity";
    public TextView tvTitle;
    public DeviceFindAdapter mDeviceFindAdapter;
    public RecyclerView mDeviceFindRv;
    public DeviceWaterView mDeviceWaterView;    //水波纹view
    public DeviceFindPresenterImpl presenter;
    /**
     * The Wi-Fi prompt currently on screen, or null when none; dismissWifiDialog closes it and
     * clears the field.
     */
    public LinkAlertDialog dialog;

    /**
     * Both values come from the launching intent; an empty productKey makes checkAndScan do
     * nothing, so no scan starts.
     */
    public String productKey;
    /**
     * Defaults to -1 when the extra is absent; the value 5 selects the Bluetooth check in
     * checkAndScan and the location check in onCreate.
     */
    public int netType;

    /**
     * Bottom dialog shown while Bluetooth is off; a new one is created on each failed check.
     */
    public DialogFromBottom dialogFromBottom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the EventBus register(subscriber, methodName) form, so posted String events reach
        // onDistributionResult and onFinishActivity; onDestroy unregisters both.
        EventBus.getDefault().register(this, "onDistributionResult");
        EventBus.getDefault().register(this, "onFinishActivity");

        setContentView(R.layout.deviceadd_activity_search);

        initAppBar();
        presenter = new DeviceFindPresenterImpl(this);

        Intent intent = getIntent();
        if (null != intent) {
            this.productKey = intent.getStringExtra("productKey");
            this.netType = intent.getIntExtra("netType", -1);
            ALog.d(TAG, " productKey :" + productKey + " netType :" + netType);
        }
        // The filter is applied before attachView and the init calls, so the presenter already
        // knows the product when setup begins.
        presenter.filter(productKey);
        presenter.attachView(this);

        presenter.initView();
        presenter.initAdapter();
        presenter.initData();

        // Opens location settings only when neither the GPS nor the network provider is enabled.
        if (5 == this.netType) {
            enableLocationService();
        }
    }

    @Override
    public void onScanFail(String errMsg) {
        // Null or empty messages are dropped, so a failure without text shows no toast.
        if (!TextUtils.isEmpty(errMsg)) {
            showToast(errMsg);
        }
    }

    public void finishSuccess() {
        // The post also reaches this activity's own onDistributionResult, which calls finish()
        // before super.finish() runs; finishing twice has no further effect.
        EventBus.getDefault().post("distributionSuccess");
        ALog.d(TAG, "<--+ result:distributionSuccess");
        super.finish();
    }


    @Override
    public void onScan(DistributionData distributionData) {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Relies on initView having set mDeviceWaterView; the order here stops the scan, the
        // ripple and any Wi-Fi prompt, then stops event delivery.
        presenter.onStopDeviceScan(this);

        mDeviceWaterView.stop();

        dismissWifiDialog();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1111 is forwarded; resultCode is not checked, so a cancelled result
        // with null data still reaches the presenter.
        if (requestCode == 1111) {
            presenter.onScan(data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // mDeviceFindAdapter is set in initAdapter, so this check keeps a resume before setup from
        // starting a scan; returning from Bluetooth or Wi-Fi settings rechecks here.
        if (null != mDeviceFindAdapter) {
            // 判断是否打开蓝牙，WiFi等
            startScan();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the scan so it runs only while the screen is in the foreground.
        if (null != mDeviceFindAdapter) {
            presenter.onStopDeviceScan(this);
        }
    }

    public void startScan() {
        // Posting to the list view's queue defers the check until the current lifecycle callback
        // has returned.
        mDeviceFindRv.post(
                new Runnable() {
                    @Override
                    public void run() {
                        checkAndScan();
                    }
                }
        );
    }

    /**
     * For netType 5 it needs Bluetooth on, and for any other type it needs Wi-Fi enabled. If the
     * radio is on it dismisses the prompt and starts both the presenter scan and the ripple;
     * otherwise it shows a prompt and starts nothing.
     */
    public void checkAndScan(){
        if(!TextUtils.isEmpty(productKey)) {

            ALog.e(TAG, "pk is not Empty");
            if (netType == 5) {
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (!mBluetoothAdapter.isEnabled()) {
                    // The layout's main_layout view is passed as the anchor for the bottom dialog;
                    // no scan runs until a later check finds Bluetooth on.
                    dialogFromBottom = new DialogFromBottom(this);
                    dialogFromBottom.show(findViewById(R.id.main_layout));
                } else {
                    // Clears a prompt left from an earlier failed check once Bluetooth is found
                    // on.
                    if (dialogFromBottom != null) {
                        dialogFromBottom.dismiss();
                    }
                    presenter.onStartDeviceScan(this);
                    mDeviceWaterView.start();
                }
            } else {
                //获取wifi状态
                WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                //wifi没打开
                if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
                    showWifiDialog();
                } else {
                    dismissWifiDialog();
                    presenter.onStartDeviceScan(this);
                    mDeviceWaterView.start();
                }
            }
        }

    }
    @Override
    public void initData() {

    }

    @Override
    public void initView() {

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceSearchActivity.this.finish();
            }
        });

        tvTitle = findViewById(R.id.tv_title);
        String strSearch = getResources().getString(R.string.deviceadd_search_ing);
        tvTitle.setText(strSearch);
        mDeviceFindRv = findViewById(R.id.device_add_find_rv);
        mDeviceWaterView = findViewById(R.id.spreadView);
        // Sets the ripple drawing colour to the component_color_FFFFFF resource.
        mDeviceWaterView.setColor(getResources().getColor(R.color.component_color_FFFFFF));
    }

    @Override
    public void initAdapter() {
        String flag = "flag";
        mDeviceFindAdapter = new DeviceFindAdapter(flag);
        mDeviceFindRv.setLayoutManager(new LinearLayoutManager(this));
        View view = LayoutInflater.from(this).inflate(R.layout.deviceadd_item_device_find_foot_view, mDeviceFindRv, false);
        // The footer is added before setAdapter and takes the position just after the last data
        // row.
        mDeviceFindAdapter.addFooterView(view);
        mDeviceFindRv.setAdapter(mDeviceFindAdapter);

        ItemAnimation itemAnimation = new ItemAnimation(mDeviceFindRv);
        mDeviceFindRv.setItemAnimator(itemAnimation);

        // Only the row's action button starts a bind, and only for groups whose first device is
        // not yet bound. The size check rejects the footer position: with 3 groups the footer is
        // position 3, and 3 > 3 fails.
        mDeviceFindAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                if (id == R.id.device_add_find_item_action) {
                    if (position != -1 && mDeviceFindAdapter.getData() != null && mDeviceFindAdapter.getData().size() > position) {
                        DeviceFindGroup deviceFindGroup = mDeviceFindAdapter.getData().get(position);
                        if (deviceFindGroup != null && deviceFindGroup.first() != null && !deviceFindGroup.first().isBindSuccess()) {
                            onDeviceItemClick(deviceFindGroup.first(), position);
                        }
                    }
                }
            }

        });

        // A tap on the whole row opens the panel, but only when the group's first device is
        // already bound; unbound rows ignore the tap.
        mDeviceFindAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (position != -1 && mDeviceFindAdapter.getData() != null && mDeviceFindAdapter.getData().size() > position) {
                    DeviceFindGroup deviceFindGroup = mDeviceFindAdapter.getData().get(position);
                    if (deviceFindGroup != null && deviceFindGroup.first() != null && deviceFindGroup.first().isBindSuccess()) {
                        onDeviceBindSuccessItemClick(deviceFindGroup.first().getIotId(), deviceFindGroup.first().getCategoryKey(), deviceFindGroup.first().getDeviceName(),deviceFindGroup.first().getPageUrl(),deviceFindGroup.first().getProductKey());
                    }
                }
            }
        });
    }

    @Override
    public void onDeviceSearchTimeOut() {

    }

    @Override
    public void onDeviceFindSuccess(List<DeviceFindData> dataList) {
        if (dataList != null && !dataList.isEmpty()) {
            // Found devices are appended through addDeviceFind, and a null or empty list leaves
            // the adapter untouched.
            mDeviceFindAdapter.addDeviceFind(dataList);
        }
    }

    /*bind device*/
    public void onDeviceItemClick(DeviceFindData item, int position) {

        // A device that already carries a token is handed straight to presenter.setOnDeviceBind.
        // Any other device goes to DeviceFindUtil; for netType 5 or 7 its row is first refreshed
        // with the partial payload "PAY_LOADS_TYPE_BLE_BIND".
        if (item != null) {
            if (!TextUtils.isEmpty(item.getToken())) {
                presenter.setOnDeviceBind(item);
                return;
            }

            // Checked only after the token path, so token binding works even before initAdapter
            // has run.
            if (mDeviceFindAdapter == null) {
                return;
            }
            if (item.getNetType() == 5 || item.getNetType() == 7) {
                mDeviceFindAdapter.notifyItemChanged(position, "PAY_LOADS_TYPE_BLE_BIND");
            }

            // The activity, the adapter and the view are passed as weak references, so the helper
            // holds none of them strongly.
            DeviceFindUtil.onDeviceFindItemClick(new WeakReference<>(this),
                    new WeakReference<>(mDeviceFindAdapter),
                    new WeakReference<>(this),
                    presenter,
                    item);
        }
    }

    public void onDistributionResult(String result) {
        if (!TextUtils.isEmpty(result)) {
            // Only the success string closes the screen; the comparison ignores case.
            if (result.equalsIgnoreCase("distributionSuccess")) {
                finish();
            }
        }

        if (!TextUtils.isEmpty(result)) {
            if (result.equalsIgnoreCase("distributionFail")) {
            }
        }
    }

    public void onFinishActivity(String event) {
        if (!TextUtils.isEmpty(event)) {
            // Exact, case-sensitive match on "finish_activity".
            if ("finish_activity".equals(event)) {
                finish();
            }
        }
    }

    public void onDeviceBindSuccessItemClick(String iotId, String catergoryKey, String des,String pageUrl,String productKey) {


        if(TextUtils.isEmpty(pageUrl)){
            Bundle bundle = new Bundle();
            bundle.putString("iotId", iotId);
            gotoDevicePanel("link://router/"+productKey, bundle,iotId);

            finish();
        }else {
            Intent intent = new Intent("com.aliyun.iot.ilop.ipc.action.navigation",
                    Uri.parse("https://com.aliyun.iot.ilop/"+pageUrl.toLowerCase()));
            intent.putExtra("iotId", iotId);
            intent.putExtra("iotTitle", des);
            intent.putExtra("productKey", productKey);
            startActivity(intent);

            finish();
        }
    }

    @Override
    public void onBindSuccess(String iotId, String productKey, String device, String pageUrl) {

        RefreshMyDeviceEvent refreshMyDeviceEvent = new RefreshMyDeviceEvent();
        refreshMyDeviceEvent.iotID = iotId;
        // Posted sticky, so a subscriber that registers later still receives the new iotID.
        EventBus.getDefault().postSticky(refreshMyDeviceEvent);

        // Takes the same two navigation routes as onDeviceBindSuccessItemClick, but closes with
        // finishSuccess so listeners learn that the bind succeeded.
        if(TextUtils.isEmpty(pageUrl)){
            Bundle bundle = new Bundle();
            bundle.putString("iotId", iotId);
            gotoDevicePanel("link://router/"+productKey, bundle,iotId);

            finishSuccess();
        }else {
            Intent intent = new Intent("com.aliyun.iot.ilop.ipc.action.navigation",
                    Uri.parse("https://com.aliyun.iot.ilop/"+pageUrl.toLowerCase()));
            intent.putExtra("iotId", iotId);
            intent.putExtra("iotTitle", device);
            intent.putExtra("productKey", productKey);
            startActivity(intent);

            finishSuccess();
        }

    }

    /**
     * 绑定失败
     */
    @Override
    public void onBindFailed(String step, String errMessage) {
        // Redraws every row first, so a row that changed state when the bind started is rebuilt
        // from the adapter data.
        if (mDeviceFindAdapter != null) {
            mDeviceFindAdapter.notifyDataSetChanged();
        }

        // Steps are matched ignoring case. The first three show fixed messages,
        // "FlagBindBussinessFail" shows the server text, and any other step shows no toast.
        if ("breezeSubDevLogin".equalsIgnoreCase(step)) {
            showToast(R.string.deviceadd_bind_bt_failed);

            return;
        }
        if ("getToken".equalsIgnoreCase(step)) {
            showToast(R.string.deviceadd_error_add_fail);
            return;
        }

        if ("bindDeviceInternal".equalsIgnoreCase(step)) {
            showToast(R.string.deviceadd_error_add_fail);
            return;
        }

        if ("FlagBindBussinessFail".equalsIgnoreCase(step)) {
            showToast(errMessage);
            return;
        }
    }

    /**
     * Runs three steps without waiting on each other: an asynchronous shadow refresh whose outcome
     * is only logged, opening the panel with request code 22, and caching the device properties on
     * a pool thread.
     */
    private void gotoDevicePanel(String url, Bundle options,String iotId){

        UpdateParam updateParam = new UpdateParam();
        // Refreshes every shadow field except the Wi-Fi status.
        updateParam.updateType = TmpEnum.DeviceShadowUpdateType.UPDATE_OPTION_ALL_TYPE_EXCEPT_WIFISTATUS;

        //刷新tsl属性
        DeviceShadowMgr.getInstance().refreshDeviceShadow(iotId, updateParam, new IProcessListener() {
            @Override
            public void onSuccess(Object o) {
                ILog.d(TAG,"DeviceShadowMgr.getInstance().refreshDeviceShadow Object: " + GsonUtils.toJson(o));
            }

            @Override
            public void onFail(ErrorInfo errorInfo) {
                ILog.d(TAG,"DeviceShadowMgr.getInstance().refreshDeviceShadow ErrorInfo: " + GsonUtils.toJson(errorInfo));
            }
        });

        //打开设备面板
        PluginUnitUtils.OpenDevicePanel(this,iotId,url,22, options,"device-bind-activity");

        //预加载
        ThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                PanelDevice panelDevice = new PanelDevice(iotId);
                // Reads properties over the local channel first; the callback ignores the result,
                // so a failed cache only means the panel loads without it.
                PanelMethodExtraData panelMethodExtraData = new PanelMethodExtraData(TmpEnum.ChannelStrategy.LOCAL_CHANNEL_FIRST);
                panelDevice.cacheProperties(new IPanelCallback() {
                    @Override
                    public void onComplete(boolean b, Object o) {

                    }
                },panelMethodExtraData);
            }
        });
    }

    public void enableLocationService() {

        // 判断gps状态是否打开
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Each provider check that throws is treated as disabled, so an exception can still lead
        // to the settings screen.
        boolean gpsEnable = false;
        boolean networkEnable = false;
        try {
            gpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            networkEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        // 判断是否获取地理位置
        if (!gpsEnable && !networkEnable) {
            AppUtils.startLocaionSourceSetting(this);
        }
    }

    private void showWifiDialog() {
        // Closes any earlier prompt first, so the field never loses track of a dialog that is
        // still showing.
        dismissWifiDialog();
        String title = AApplication.getInstance().getResources().getString(R.string.component_unopen_wifi);
        String messsage = AApplication.getInstance().getResources().getString(R.string.deviceadd_wifi_remind);
        String pos = AApplication.getInstance().getResources().getString(R.string.deviceadd_wifi_open);
        dialog = new LinkAlertDialog.Builder(DeviceSearchActivity.this)
                .setTitle(title)
                .setMessage(messsage)
                .setPositiveButton(pos, new LinkAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(LinkAlertDialog dialog) {
                        // The parameter named dialog shadows the field: the field is cleared by
                        // dismissWifiDialog, and then the clicked dialog itself is dismissed.
                        dismissWifiDialog();
                        dialog.dismiss();
                        openWifiSetting();
                    }
                })
                .setNegativeButton(AApplication.getInstance().getResources().getString(R.string.component_cancel), new LinkAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(LinkAlertDialog dialog) {
                        dismissWifiDialog();
                    }
                })
                .create();
        dialog.show();
    }

    public void openWifiSetting() {
        Intent wifiIntent = new Intent();
        // The standard WifiManager.ACTION_PICK_WIFI_NETWORK action; coming back from it triggers
        // onResume, which checks Wi-Fi again.
        wifiIntent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
        startActivity(wifiIntent);
    }

    public void dismissWifiDialog() {
        // Clearing the field makes repeated calls harmless, which matters because showWifiDialog,
        // both buttons, checkAndScan and onDestroy all call this.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        ALog.d(TAG, "onWindowFocusChanged hasFocus:" + hasFocus);
    }
}
