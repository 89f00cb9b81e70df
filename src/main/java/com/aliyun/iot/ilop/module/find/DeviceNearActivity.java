/*
 * Runs the nearby-device discovery screen. While a loop scan runs, each batch of discovered
 * devices is merged into rows of a RecyclerView adapter, and tapping a row binds the device, opens
 * its panel or starts batch binding. Batches come from mScanCallBack, from EventBus scan messages
 * and, at start when the launching intent asks for it, from the scan helper's cache.
 * onDeviceFindSuccess drops MACs already in viewCachList, adapterSetDetail folds what it can into
 * existing groups, and onDeviceFindSuccessImp turns the rest into new groups keyed by product key.
 * While the isDoingBleOrCombloBind flag is true, taps are ignored, onPause keeps the list and
 * onResume schedules no rescan of its own.
 */
package com.aliyun.iot.ilop.module.find;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.business.devicecenter.utils.PermissionCheckerUtils;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.JurisdicteManager;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.component.bind.BindDeviceBusines;
import com.aliyun.iot.component.bind.BindResult;
import com.aliyun.iot.component.bind.BindResultListener;
import com.aliyun.iot.component.find.ScanCallBack;
import com.aliyun.iot.component.find.service.ILopScanEventMessage;
import com.aliyun.iot.component.find.service.ILopScanHelper;
import com.aliyun.iot.component.find.ui.DeviceFindUISDKHelper;
import com.aliyun.iot.customize.Customize;
import com.aliyun.iot.data.find.DeviceFindData;
import com.aliyun.iot.data.find.DistributionData;
import com.aliyun.iot.deviceadd.listener.OnClickConnectWIFIListener;
import com.aliyun.iot.deviceadd.manager.DeviceAddManager;
import com.aliyun.iot.event.RefreshMyDeviceEvent;
import com.aliyun.iot.ilop.module.base.DeviceAddBaseActivity;
import com.aliyun.iot.ilop.module.batch.BatchBindingActivity;
import com.aliyun.iot.ilop.module.find.adapter.DeviceFindAdapter;
import com.aliyun.iot.ilop.module.find.batch.DeviceFindGroup;
import com.aliyun.iot.ilop.module.find.presenter.DeviceFindPresenterImpl;
import com.aliyun.iot.ilop.module.find.view.IDeviceFindView;
import com.aliyun.iot.ilop.module.utils.DeviceFindUtil;
import com.aliyun.iot.ilop.module.view.DeviceWaterView;
import com.aliyun.iot.ilop.module.view.ItemAnimation;
import com.aliyun.iot.ilop.page.device.add.R;
import com.aliyun.iot.link.ui.component.LinkAlertDialog;
import com.aliyun.iot.link.ui.component.nav.UIBarItem;
import com.aliyun.iot.link.ui.component.nav.UINavigationBar;
import com.aliyun.iot.ut.ProvisionUT;
import com.aliyun.iot.utils.LocationUtil;
import com.aliyun.iot.utils.PluginUnitUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.UUID;

/**
 * 附近设备
 */
public class DeviceNearActivity extends DeviceAddBaseActivity implements IDeviceFindView {
    /**
     * Upper bound on the records in one group. adapterSetDetail stops adding to a group once it
     * holds 200, and onDeviceFindSuccessImp cuts a freshly built list to its first 200 entries
     * before sorting it by MAC.
     */
    public static final int MAX_DEVICE_GROUP_COUNT = 200;
    public static final String CODE = "page/deviceAdd";
    public static final String TAG = "DeviceNearActivity";
    /**
     * Result strings carried as plain String events on EventBus: finishSuccess posts the success
     * value, and onDistributionResult finishes this screen when it receives that value.
     */
    public static final String PROVISON_RESULT_SUCCESS = "distributionSuccess";
    public static final String PROVISON_RESULT_FAILED = "distributionFail";
    public DeviceFindPresenterImpl mPresenter;

    public UINavigationBar mTopBar;
    public DeviceWaterView mDeviceWaterView;
    public RecyclerView mDeviceFindRv;
    public TextView userSeachTv;
    /**
     * Static, so one lock is shared by every instance of this activity. onDeviceFindSuccessImp
     * holds it while it appends to viewCachList and rewrites the adapter's group list.
     */
    public static final Object LOCK_OBJECT = new Object();
    public DeviceFindAdapter mDeviceFindAdapter;
    public final String ACTION_SCAN_TOO_FREQUENTLY = "ACTION_SCAN_TOO_FREQUENTLY";

    /**
     * Inflated by createHeaderView and added to the adapter as a header, so adapter positions of
     * real rows are shifted by getHeaderLayoutCount(). That is why every notifyItemChanged call
     * below adds the header count to the data index. Its visibility is decided only by
     * headerViewNeedShow.
     */
    public View headerView;

    //检查申请权限
    public boolean loctionOpen;
    /**
     * Switch and permission flags read by headerViewNeedShow and passed to the permission dialog.
     * checkCompetence and onResume fill the location ones, checkBlue fills blueIsOpen, and
     * mReceiver keeps Bluetooth, location switch and Wi-Fi current. wifiOpen starts true and is
     * changed only by mReceiver.
     */
    public boolean locationPermission;
    public boolean blueIsOpen;
    public boolean wifiOpen = true;
    /**
     * True while the header is showing. On the next headerViewNeedShow call that finds every
     * condition met, it causes one rescan after 1000 ms. It is then reset so that later calls with
     * everything still met schedule nothing.
     */
    public boolean isNeedPermission;
    /**
     * Created by the combo bind paths for each bind attempt. onDestroy marks it cancelled if a
     * bind is still running when the screen goes away.
     */
    public BindDeviceBusines bindDeviceBusines;

    /**
     * The order matters: the three check methods fill the flags before the receiver is registered,
     * and headerViewNeedShow runs last so the header reflects those fresh values. onCreate calls
     * this after the presenter setup because headerViewNeedShow dereferences headerView, which
     * initAdapter inflates.
     */
    private void checkCompetence() {
        checkBlue();  // 检查蓝牙开关
        checkLocation();
        checkLocationCompetence();
        registerReceivers();
        headerViewNeedShow();
    }
    //监听到没权限或者开关没开的时候 顶部开启提示显示
    private void headerViewNeedShow() {
        // The BLE scan and connect permissions are queried from PermissionCheckerUtils on every
        // call rather than stored in fields. A permission granted elsewhere is therefore picked up
        // the next time any flag change triggers this check.
        if (blueIsOpen && loctionOpen && locationPermission && wifiOpen &&
                PermissionCheckerUtils.hasBleScanPermission(AApplication.getInstance().getApplicationContext()) &&
                PermissionCheckerUtils.hasBleConnectPermission(AApplication.getInstance().getApplicationContext()) ) {
            if(isNeedPermission){
                // Only reached on the transition from header shown to header hidden.
                // delayStartScan cancels any pending timer first, so this and onResume's own 1000
                // ms schedule collapse into a single scan start.
                delayStartScan(1000);           //如果是打开权限  提示消失后再开始扫描并刷新列表
            }

            isNeedPermission = false;
            headerView.setVisibility(View.GONE);
        } else {
            headerView.setVisibility(View.VISIBLE);
            isNeedPermission= true;
        }
    }
    //广播监听wifi蓝牙和定位，动态判断用户开启权限
    public BroadcastReceiver mReceiver = new BroadcastReceiver() {

        // Runs for the three actions added in registerReceivers. Each case updates one flag, tells
        // JurisdicteManager about the change and re-evaluates the header. A null action or a
        // missing network-info extra throws inside the try, so the broadcast is only logged and
        // the flags stay as they were.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                switch (action) {
                    case BluetoothAdapter.ACTION_STATE_CHANGED:         //监听蓝牙打开关闭
                        // A missing extra yields 0, which matches neither STATE_OFF nor STATE_ON.
                        // The turning-on and turning-off states also fall through, leaving
                        // blueIsOpen unchanged, but the header is still re-evaluated.
                        int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                        if (blueState == BluetoothAdapter.STATE_OFF) {
                            blueIsOpen = false;
                            JurisdicteManager.getIntance().closeBleFunction(context);
                        } else if (blueState == BluetoothAdapter.STATE_ON) {
                            blueIsOpen = true;
                            JurisdicteManager.getIntance().openBleFunction();
                        }
                        headerViewNeedShow();
                        break;

                    case LocationManager.PROVIDERS_CHANGED_ACTION:      //监听定位开关
                        // Re-reads the location switch itself instead of trusting the broadcast,
                        // because this action fires for any provider change.
                        if (LocationUtil.isLocationEnabled(AApplication.getInstance())) {
                            loctionOpen = true;
                            JurisdicteManager.getIntance().openLocationServer();
                        } else {
                            loctionOpen = false;
                            JurisdicteManager.getIntance().closeLocationServer(context);
                        }
                        headerViewNeedShow();
                        break;
                    case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO) ;
                        // Only DISCONNECTED and CONNECTED change wifiOpen. Intermediate states
                        // such as connecting leave both the flag and the header untouched.
                        if(info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                            //wifi没连接上
                            ALog.d(TAG,"wifi DISCONNECTED");
                            wifiOpen = false;
                            JurisdicteManager.getIntance().closeCameraFunction(DeviceNearActivity.this);
                            headerViewNeedShow();
                        } else if(info.getState().equals(NetworkInfo.State.CONNECTED)) {
                            //wifi连接上
                            ALog.d(TAG,"wifi CONNECTED");
                            wifiOpen = true;
                            JurisdicteManager.getIntance().openCameraFunction();
                            headerViewNeedShow();
                        }
                        break;
                }
            } catch (Exception e){
                e.printStackTrace();
                ALog.e(TAG,"mReceiver error");
            }
        }
    };

    /**
     * Registered once from checkCompetence in onCreate and unregistered in onDestroy, so the pair
     * spans the whole activity lifetime. onResume calls the check methods directly instead of
     * registering again.
     */
    private void registerReceivers(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mReceiver,filter);
    }
    /**
     * Below Android 6.0 the permission is granted at install time, so PackageManager is asked.
     * From 6.0 on the runtime grant is asked through ContextCompat. Either check that fails sets
     * locationPermission to false; otherwise it becomes true.
     */
    private void checkLocationCompetence(){
        if (     //android 6.0及以上需要定位权限
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M &&
                getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, getPackageName()) != PackageManager.PERMISSION_GRANTED){
            ALog.d(TAG,"no location competence");
            locationPermission = false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                   ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) !=
                           PackageManager.PERMISSION_GRANTED ) {
            ALog.d(TAG,"no location competence");
            locationPermission = false;
        } else {
            ALog.d(TAG,"location competence yes");
            locationPermission = true;
        }
    }

    /**
     * Reads the system location switch into loctionOpen. Also called from onResume, since the user
     * may have changed it in settings while this screen was hidden.
     */
    private void checkLocation() {
        if (!LocationUtil.isLocationEnabled(this)) {        //定位开关未打开
            ALog.d(TAG, "location enabled fase");
            loctionOpen = false;
        } else {
            ALog.d(TAG, "location enabled true");
            loctionOpen = true;
        }
    }

    /**
     * A device with no Bluetooth adapter is treated as Bluetooth on, and JurisdicteManager is told
     * BLE is available, so the header does not block a device that cannot turn Bluetooth on. Any
     * state other than STATE_OFF, including the turning states, also counts as on.
     */
    private void checkBlue() {
        BluetoothAdapter blueAdapter = BluetoothAdapter.getDefaultAdapter();        //蓝牙开关检查逻辑
        if (blueAdapter != null) {
            int state = blueAdapter.getState();
            ALog.d(TAG, "bule state->" + state);
            if (BluetoothAdapter.STATE_OFF == state) {
                ALog.d(TAG, "blue off");
                blueIsOpen = false;
            } else {
                blueIsOpen = true;
            }
        } else {
            blueIsOpen = true;
            JurisdicteManager.getIntance().openBleFunction();
            ALog.d(TAG, "blueAdapter->null");
        }
    }

    /**
     * Cancels the previous delay timer, so only the latest request survives. For example, onResume
     * at t=0 and a header transition at t=200 give one scan at t=1200. The task runs on the
     * Timer's own thread, reads isNeedLoadCacah for the log and the call, and then clears it so
     * later scans do not repeat that state.
     */
    private void delayStartScan(int time){
        stopScanTimer();
        ALog.d(TAG, "delayStartScan time->" + time);
        delayScanTimer = new Timer();
        delayScanTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                ALog.d(TAG, "delayScanTimer doing isNeedLoadCacah->" + isNeedLoadCacah);
                startILopScan(isNeedLoadCacah,false);
                isNeedLoadCacah = false;
            }
        },time);
    }

    /**
     * Set when a combo bind starts or when an already-bound row is sent to Wi-Fi setup. Cleared on
     * bind failure, on a success without Wi-Fi, and when the Wi-Fi form's connect or back action
     * runs. While it is true, both click listeners and onDeviceItemClick return early, onPause
     * keeps the list, onResume skips its rescan and onDestroy cancels bindDeviceBusines.
     */
    public boolean isDoingBleOrCombloBind = false;

    /**
     * Starts from the intent extra "dotKey", which makes initData load the scan helper's cached
     * list once. The bind and Wi-Fi steps set it to true again, and delayStartScan clears it after
     * the next scan start.
     */
    public boolean isNeedLoadCacah = false;

    /**
     * Receives results from the loop scan started in startILopScan. Found devices take the same
     * path as EventBus scan messages.
     */
    public ScanCallBack mScanCallBack = new ScanCallBack() {
        @Override
        public void onDeviceTimeOut() {
            // The timeout dialog appears only when the list is empty. Once any group is shown, a
            // scan timeout is ignored and scanning state is left to the helper.
            if(mDeviceFindAdapter != null && mDeviceFindAdapter.getData() != null && mDeviceFindAdapter.getData().size() == 0) {
                onDeviceSearchTimeOut();
            }
        }

        @Override
        public void onScanFilterSuccess(List<DeviceFindData> found) {
            onDeviceFindSuccess(found);
        }
    };

    /**
     * Holds the pending scan start from delayStartScan. stopScanTimer cancels it and clears the
     * field, so a null field means nothing is pending.
     */
    public Timer delayScanTimer;
    /**
     * Holds the pending panel opening from delayOpenCombloDevicePanel. onDestroy cancels it so the
     * panel is not opened from a timer after the screen is gone.
     */
    public Timer openDevicePanelTimer;

    /**
     * Sends the bind-success notification at once and cancels any earlier panel timer. With time 0
     * it opens the panel and finishes on the calling thread. Otherwise a Timer does both after
     * time ms; the bind callbacks and the Wi-Fi connect action pass 500, so the panel opens half a
     * second after those events.
     */
    final void delayOpenCombloDevicePanel(final BindResult bindResult,int time){
        DeviceFindUISDKHelper.getInstance().notifyBindDeviceSuccess(bindResult.getIotId());       //发送ble设备绑定成功的广播
        stopOpenDevicePanelTimer();
        if(time == 0){
            DeviceFindUISDKHelper.getInstance().openCombloDevicePanel(DeviceNearActivity.this, bindResult);
            finish();
        } else {
            ALog.d(TAG, "delayOpenCombloDevicePanel time->" + time);
            openDevicePanelTimer = new Timer();
            openDevicePanelTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    ALog.d(TAG, "timer doing openCombloDevicePanel");
                    DeviceFindUISDKHelper.getInstance().openCombloDevicePanel(DeviceNearActivity.this, bindResult);
                    finish();
                }
            }, time);
        }
    }

    /**
     * Clearing the field lets the next delayOpenCombloDevicePanel create a fresh Timer, since a
     * cancelled Timer cannot be scheduled again.
     */
    private void stopOpenDevicePanelTimer(){
        if(openDevicePanelTimer != null){
            ALog.d(TAG, "stopOpenDevicePanelTimer");
            openDevicePanelTimer.cancel();
            openDevicePanelTimer = null;
        }
    }

    /**
     * Same pattern as stopOpenDevicePanelTimer. stopScan also calls this, so stopping the loop
     * scan drops any pending restart as well.
     */
    private void stopScanTimer(){
        if(delayScanTimer != null){
            ALog.d(TAG, "stopScanTimer");
            delayScanTimer.cancel();
            delayScanTimer = null;
        }
    }

    /**
     * Merges a new batch into the adapter's existing groups, editing both lists in place. For each
     * new record it walks the groups with the same product key and either appends the record to a
     * group, replaces a single group's record with the fresher copy, or removes a stale copy from
     * a group. A record that is consumed is removed from newDataList, which is the caller's list,
     * so onDeviceFindSuccessImp only builds new rows from what is left. One notifyDataSetChanged
     * at the end redraws everything.
     */
    private void adapterSetDetail(List<DeviceFindData> newDataList){
        java.util.Iterator<DeviceFindData> newDataIterator = newDataList.iterator(); //下面用迭代的方式来遍历而不用foreach的方式,便于数据删除

        // This is the adapter's live data list. excludeAdapterData removes from this same list
        // while the for loop below is iterating it, which works only because every path that calls
        // excludeAdapterData leaves the for loop with break right after.
        List<DeviceFindGroup> deviceFindGroupList = mDeviceFindAdapter.getData();

        while (newDataIterator.hasNext()) {
            DeviceFindData deviceNew = newDataIterator.next();
            for (DeviceFindGroup deviceFindGroup : deviceFindGroupList) {                       //adapter中的数据
                // Branch for a group that already holds more than one record with this product
                // key. What may join depends on the group type chosen in onDeviceFindSuccessImp: 0
                // for plain groups, 1 for combo or BLE mesh groups.
                if (deviceFindGroup.dataList.size() > 1 && deviceFindGroup.first() != null && deviceFindGroup.first().getProductKey().equals(deviceNew.getProductKey())) {//adapter中数据是聚合数据
                    ALog.d(TAG, "当前遍历的是一个聚合数据：" + deviceFindGroup.first());
                    if (deviceFindGroup.getGropType() == 0) {
                        ALog.d(TAG, "批量绑定的聚合");
                        // A type 0 record with netType 3, 7 or 5 joins a plain group unless the
                        // group already has 200 entries or a record with the same MAC. The record
                        // is removed from the batch in every case, so a repeat of a known MAC does
                        // not produce a second row.
                        if(deviceNew.getType() == 0 && (deviceNew.getNetType() == 3 || deviceNew.getNetType() == 7 || deviceNew.getNetType() == 5)){
                            ALog.d(TAG, "进来的数据可以被聚合:" + deviceNew);
                            if (deviceFindGroup.dataList.size() < MAX_DEVICE_GROUP_COUNT && !isGroupContains(deviceNew, deviceFindGroup)) {
                                ALog.d(TAG, "进行聚合");
                                deviceFindGroup.dataList.add(deviceNew);
                            }
                            try {
                                ALog.d(TAG, "从发现的设备列表中移除调这个设备");
                                newDataIterator.remove();
                                // Also drops any single-record row elsewhere in the list that is
                                // the same device, because that device now lives inside this
                                // group.
                                excludeAdapterData(deviceNew);      //从列表中移除已经聚合的设备
                                ALog.d(TAG, "完成了一次操作");
                            } catch (Exception e) {
                                e.printStackTrace();
                                ALog.d(TAG, "newDataIterator.remove() 错误");
                            }
                            break;
                        } else if(deviceNew.getType() != 0 && (deviceNew.getNetType() == 3 || deviceNew.getNetType() == 7)){
                            // A non-zero type record with netType 3 or 7 does not belong in a
                            // plain group. The first group member that dataEquals it is removed,
                            // but the record stays in the batch, so it later becomes a row of its
                            // own.
                            ALog.d(TAG, "进来的数据不可以被聚合:" + deviceNew);
                            Iterator<DeviceFindData> groupListDataIterator = deviceFindGroup.dataList.iterator(); //dataList是列表已经聚合的数据
                            while (groupListDataIterator.hasNext()) {
                                DeviceFindData groupListData = groupListDataIterator.next();
                                if (groupListData.dataEquals(deviceNew)) {
                                    try {
                                        ALog.d(TAG, "在已聚合数据中找到了同样的设备A进行已聚合移除：" + groupListData);
                                        groupListDataIterator.remove();
                                        ALog.d(TAG, "完成了一次操作");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        ALog.d(TAG, "groupListDataIterator.remove() 错误");
                                    }
                                    break;
                                }
                            }
                            // Non-combo records stop scanning groups here. The two combo subtypes
                            // keep going, so a later combo group with the same product key can
                            // still absorb them.
                            if(deviceNew.getType() != DiscoveryType.COMBO_SUBTYPE_0X03_DEVICE.getType() && deviceNew.getType() != DiscoveryType.COMBO_SUBTYPE_0X04_DEVICE.getType()){
                                break;
                            }
                            //combo设备继续遍历后续adapter数据
                            ALog.d(TAG, "combo设备 交给需要便利后续adapter");
                        }
                    } else if (deviceFindGroup.getGropType() == 1) {
                        // For a combo or mesh group, a combo subtype record with netType 3 or 7
                        // joins under the same 200-entry and MAC rules as above.
                        ALog.d(TAG, "combo的聚合");
                        if((deviceNew.getType() == DiscoveryType.COMBO_SUBTYPE_0X04_DEVICE.getType() || deviceNew.getType() == DiscoveryType.COMBO_SUBTYPE_0X03_DEVICE.getType()) && (deviceNew.getNetType() == 3 || deviceNew.getNetType() == 7)){
                            ALog.d(TAG, "进来的数据可以被聚合:" + deviceNew);
                            if (deviceFindGroup.dataList.size() < MAX_DEVICE_GROUP_COUNT && !isGroupContains(deviceNew, deviceFindGroup)) {
                                ALog.d(TAG, "进行聚合");
                                deviceFindGroup.dataList.add(deviceNew);
                            }
                            try {
                                ALog.d(TAG, "从发现的设备列表中移除调这个设备");
                                newDataIterator.remove();
                                excludeAdapterData(deviceNew);      //从列表中移除已经聚合的设备
                                ALog.d(TAG, "完成了一次操作");
                            } catch (Exception e) {
                                e.printStackTrace();
                                ALog.d(TAG, "newDataIterator.remove() 错误");
                            }
                            break;

                        } else if((deviceFindGroup.first().getType()  == 7 || deviceFindGroup.first().getType()  == 8) && deviceFindGroup.first().getNetType() == 5){
                            // This test looks at the group's first record, not the new one. Any
                            // new record with the same product key joins a group whose first
                            // record is type 7 or 8 with netType 5. Other rows are only excluded
                            // when the record was actually added.
                            ALog.d(TAG, "进来的数据可以被聚合 mesh :" + deviceNew);
                            boolean flagAdd = false;
                            if (deviceFindGroup.dataList.size() < MAX_DEVICE_GROUP_COUNT && !isGroupContains(deviceNew, deviceFindGroup)) {
                                ALog.d(TAG, "进行聚合");
                                deviceFindGroup.dataList.add(deviceNew);
                                flagAdd = true;
                            }
                            try {
                                ALog.d(TAG, "从发现的设备列表中移除调这个设备");
                                newDataIterator.remove();
                                if(flagAdd) {
                                    excludeAdapterData(deviceNew);      //从列表中移除已经聚合的设备
                                }
                                ALog.d(TAG, "完成了一次操作");
                            } catch (Exception e) {
                                e.printStackTrace();
                                ALog.d(TAG, "newDataIterator.remove() 错误");
                            }
                            break;

                        } else if(deviceNew.getType() != 0 && (deviceNew.getNetType() == 3 || deviceNew.getNetType() == 7)){//非聚合设备不能进入聚合集合中
                            // Other non-zero type records with netType 3 or 7 are taken out of
                            // this group if present and left in the batch to become their own row.
                            // Unlike the plain-group case, combo records stop here too.
                            ALog.d(TAG, "进来的数据不可以被聚合:" + deviceNew);
                            Iterator<DeviceFindData> groupListDataIterator = deviceFindGroup.dataList.iterator(); //dataList是列表已经聚合的数据
                            while (groupListDataIterator.hasNext()) {
                                DeviceFindData groupListData = groupListDataIterator.next();
                                if (groupListData.dataEquals(deviceNew)) {
                                    try {
                                        ALog.d(TAG, "在已聚合数据中找到了同样的设备A进行已聚合移除：" + groupListData);
                                        groupListDataIterator.remove();
                                        ALog.d(TAG, "完成了一次操作");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        ALog.d(TAG, "groupListDataIterator.remove() 错误");
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                    }

                } else {
                    // Branch for a row holding a single record (or an empty list, where first() is
                    // checked against null). The next three cases depend on whether that single
                    // record is groupable, non-groupable, or a mesh record.
                    if (deviceFindGroup.first() != null && deviceFindGroup.first().getProductKey().equals(deviceNew.getProductKey())) {   //adapter 中的数据是未聚合数据
                        ALog.d(TAG, "当前遍历的是一个未聚合数据：" + deviceFindGroup.first());
                        // The row holds a groupable record (type 0, netType 3 or 7). A new
                        // groupable record joins it, turning the row into a group of two. Any
                        // other record only replaces the row's record when dataEquals says it is
                        // the same device.
                        if (deviceFindGroup.first().getType() == 0 && (deviceFindGroup.first().getNetType() == 3 || deviceFindGroup.first().getNetType() == 7)) {
                            ALog.d(TAG, "当前这个设备是可聚合的");
                            if (deviceNew.getType() == 0 && (deviceNew.getNetType() == 3 || deviceNew.getNetType() == 7)) {
                                ALog.d(TAG, "进来的数据可以被聚合:" + deviceNew);
                                boolean flagAdd = false;
                                if (deviceFindGroup.dataList.size() < MAX_DEVICE_GROUP_COUNT && !isGroupContains(deviceNew, deviceFindGroup)) {
                                    ALog.d(TAG, "进行聚合");
                                    deviceFindGroup.dataList.add(deviceNew);
                                    flagAdd = true;
                                }
                                try {
                                    ALog.d(TAG, "从发现的设备列表中移除调这个设备");
                                    newDataIterator.remove();
                                    if(flagAdd) {
                                        excludeAdapterData(deviceNew);      //从列表中移除已经聚合的设备
                                    }
                                    ALog.d(TAG, "完成了一次操作");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ALog.d(TAG, "newDataIterator.remove() 错误");
                                }
                                break;
                            } else if(deviceNew.getType() != 0 && (deviceNew.getNetType() == 3 || deviceNew.getNetType() == 7)){
                                // A non-groupable record reported for the same device replaces the
                                // stored one in place, so the row keeps its position but shows the
                                // newer record's fields. A different device with this product key
                                // is left in the batch.
                                ALog.d(TAG, "进来的数据不可以被聚合:" + deviceNew);
                                if (deviceFindGroup.first().dataEquals(deviceNew)) {
                                    ALog.d(TAG, "当前的设备被替换");
                                    // set(0) keeps the group object and its list position, so only
                                    // this row's contents change.
                                    deviceFindGroup.dataList.set(0, deviceNew);
                                    try {
                                        ALog.d(TAG, "从发现的设备列表中移除调这个设备");
                                        newDataIterator.remove();
                                        ALog.d(TAG, "完成了一次操作");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        ALog.d(TAG, "newDataIterator.remove() 错误");
                                    }
                                    break;
                                }
                            } else {
                                // Records with netType other than 3 or 7 get the same
                                // replace-if-same-device handling as the non-groupable case.
                                ALog.d(TAG, "进来的数据不满足当前逻辑:" + deviceNew);
                                if (deviceFindGroup.first().dataEquals(deviceNew)) {
                                    ALog.d(TAG, "当前的设备被替换");
                                    deviceFindGroup.dataList.set(0, deviceNew);
                                    try {
                                        ALog.d(TAG, "从发现的设备列表中移除调这个设备");
                                        newDataIterator.remove();
                                        ALog.d(TAG, "完成了一次操作");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        ALog.d(TAG, "newDataIterator.remove() 错误");
                                    }
                                    break;
                                }
                            }
                        } else if(deviceFindGroup.first().getType() != 0 && (deviceFindGroup.first().getNetType() == 3 || deviceFindGroup.first().getNetType() == 7)) { // 当前不可聚合设备
                            // The row holds a non-groupable record with netType 3 or 7.
                            ALog.d(TAG, "当前这个设备是不可聚合的");
                            // A groupable record reaching a non-groupable row first checks whether
                            // a groupable row with the same key appears from here on. For example,
                            // with rows [X non-groupable pk A, Y groupable pk A] and new Z
                            // groupable pk A: at X the search finds Y, so X is skipped; the loop
                            // then reaches Y and Z joins it.
                            if(deviceNew.getType() == 0 && (deviceNew.getNetType() == 3 || deviceNew.getNetType() == 7)){
                                ALog.d(TAG, "进来的数据可以被聚合:" + deviceNew);
                                int index = deviceFindGroupList.indexOf(deviceFindGroup);
                                ALog.d(TAG, "index=" + index);
                                boolean flag = true; //没有可聚合设备
                                // The search starts at this row's own index, which cannot match
                                // because this row was just found non-groupable. The product key
                                // is compared ignoring case here, unlike the exact equals used
                                // elsewhere in this method.
                                for (int j = index; j < deviceFindGroupList.size(); j++) {
                                    if (deviceFindGroupList.get(j).first().getProductKey().equalsIgnoreCase(deviceNew.getProductKey())
                                            && deviceFindGroupList.get(j).first().getType() == 0 && (deviceFindGroupList.get(j).first().getNetType() == 3 || deviceFindGroupList.get(j).first().getNetType() == 7)) {
                                        flag = false; //当前数据后面有可聚合设备
                                        break;
                                    }
                                }
                                // With no groupable row ahead, the record only replaces this row's
                                // record when it is the same device. Otherwise it stays in the
                                // batch and becomes a new row.
                                if(flag){
                                    ALog.d(TAG, "当前遍历的这个数据的后面无可聚合数据");
                                    if (deviceFindGroup.first().dataEquals(deviceNew)) {
                                        ALog.d(TAG, "当前的设备被替换");
                                        deviceFindGroup.dataList.set(0, deviceNew);
                                        try {
                                            ALog.d(TAG, "从发现的设备列表中移除调这个设备");
                                            newDataIterator.remove();
                                            ALog.d(TAG, "完成了一次操作");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            ALog.d(TAG, "newDataIterator.remove() 错误");
                                        }
                                        break;
                                    }
                                } else {
                                    ALog.d(TAG, "当前遍历的这个数据的后面有可聚合数据 跳过当前");
                                }
                            } else if((deviceNew.getType() == DiscoveryType.COMBO_SUBTYPE_0X03_DEVICE.getType() || deviceNew.getType() == DiscoveryType.COMBO_SUBTYPE_0X04_DEVICE.getType()) && (deviceNew.getType() == deviceFindGroup.first().getType()) && deviceNew.getProductKey().equals(deviceFindGroup.first().getProductKey())){
                                // A combo record of exactly the same subtype and product key as
                                // this single combo row joins it, making a combo group of two. The
                                // row is not re-typed here; its group type was fixed when it was
                                // created.
                                ALog.d(TAG, "combo 聚合:" + deviceNew);
                                boolean flagAdd = false;
                                if (deviceFindGroup.dataList.size() < MAX_DEVICE_GROUP_COUNT && !isGroupContains(deviceNew, deviceFindGroup)) {
                                    ALog.d(TAG, "进行聚合");
                                    deviceFindGroup.dataList.add(deviceNew);
                                    flagAdd = true;
                                }
                                try {
                                    ALog.d(TAG, "从发现的设备列表中移除调这个设备");
                                    newDataIterator.remove();
                                    if(flagAdd) {
                                        excludeAdapterData(deviceNew);      //从列表中移除已经聚合的设备
                                    }
                                    ALog.d(TAG, "完成了一次操作");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ALog.d(TAG, "newDataIterator.remove() 错误");
                                }
                                break;
                            } else {
                                // Every other record only replaces this row's record when it is
                                // the same device.
                                ALog.d(TAG, "进来的数据不可以被聚合:" + deviceNew);
                                if (deviceFindGroup.first().dataEquals(deviceNew)) {
                                    ALog.d(TAG, "当前的设备被替换");
                                    deviceFindGroup.dataList.set(0, deviceNew);
                                    try {
                                        ALog.d(TAG, "从发现的设备列表中移除调这个设备");
                                        newDataIterator.remove();
                                        ALog.d(TAG, "完成了一次操作");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        ALog.d(TAG, "newDataIterator.remove() 错误");
                                    }
                                    break;
                                }
                            }
                        } else if((deviceFindGroup.first().getType()  == 7 || deviceFindGroup.first().getType()  == 8) && deviceFindGroup.first().getNetType() == 5) { // 当前不可聚合设备(mesh)
                            // A single mesh row (first record type 7 or 8, netType 5) absorbs any
                            // new record with the same product key except type 11, under the usual
                            // 200-entry and MAC rules. Type 11 records pass through untouched.
                            ALog.d(TAG, "进来的数据不可以被聚合 mesh :" + deviceNew);
                            if (deviceNew.getType() != 11) {
                                boolean flagAdd = false;
                                if (deviceFindGroup.dataList.size() < MAX_DEVICE_GROUP_COUNT && !isGroupContains(deviceNew, deviceFindGroup)) {
                                    ALog.d(TAG, "进行聚合");
                                    deviceFindGroup.dataList.add(deviceNew);
                                    flagAdd = true;
                                }
                                try {
                                    ALog.d(TAG, "从发现的设备列表中移除调这个设备");
                                    newDataIterator.remove();
                                    if(flagAdd) {
                                        excludeAdapterData(deviceNew);      //从列表中移除已经聚合的设备
                                    }
                                    ALog.d(TAG, "完成了一次操作");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ALog.d(TAG, "newDataIterator.remove() 错误");
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
        // Groups were changed in place and rows may have been removed, so the whole list is
        // redrawn rather than individual positions.
        mDeviceFindAdapter.notifyDataSetChanged();

    }

    /**
     * Compares MACs ignoring case. A null record, a null group, or a group with a null or empty
     * list counts as not contained, so the first record is always allowed into an empty group.
     */
    private boolean isGroupContains(DeviceFindData deviceFindData, DeviceFindGroup deviceFindGroup) {
        if (deviceFindData == null || deviceFindGroup == null ||  deviceFindGroup.dataList == null || deviceFindGroup.dataList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < deviceFindGroup.dataList.size(); i++) {
            if (deviceFindGroup.dataList.get(i).getMac().equalsIgnoreCase(deviceFindData.getMac())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Request code 2 (REQUEST_PERMISSION) with a first result of granted marks location permission
     * and re-evaluates the header, which can start a rescan. A denial leaves the flag as it was.
     * Every result is still forwarded to JurisdicteManager.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (2 == requestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                locationPermission = true;
                headerViewNeedShow();
            }
        }
        JurisdicteManager.getIntance().onRequestPermissionsResult(this,requestCode, permissions, grantResults);
    }

    public static final int REQUEST_PERMISSION = 2;

    /**
     * The EventBus handlers are registered by method name, so onDistributionResult,
     * onFinishActivity and onILopScanEventMessage must keep those exact names. The presenter is
     * built and its init steps run before checkCompetence, because checkCompetence ends in
     * headerViewNeedShow, which needs the header inflated during adapter setup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ALog.d(TAG, "onCreate");
        EventBus.getDefault().register(this, "onDistributionResult");
        EventBus.getDefault().register(this, "onFinishActivity");
        EventBus.getDefault().register(this, "onILopScanEventMessage", ILopScanEventMessage.class);
        setContentView(R.layout.deviceadd_activity_near);
        initAppBar();
        setAppBarColorWhite();

        mPresenter = new DeviceFindPresenterImpl(this);
        mPresenter.attachView(this);
        mPresenter.initView();
        mPresenter.initAdapter();
        mPresenter.initData();
        checkCompetence();
    }

    /**
     * If a combo bind is still in progress, its business object is marked cancelled so its
     * callbacks stop acting for this screen. The scan delay timer is not cancelled here because
     * onPause, which always comes first, already stopped it through stopScan.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ALog.d(TAG, "onDestroy");
        if (mDeviceWaterView != null) {
            mDeviceWaterView.stop();                //停止扫描动画
        }

        JurisdicteManager.getIntance().destroyDialog();

        if(isDoingBleOrCombloBind && bindDeviceBusines != null){
            ALog.d(TAG, "setmCancelled");
            isDoingBleOrCombloBind = false;
            bindDeviceBusines.setmCancelled(true);
        }

        EventBus.getDefault().unregister(this);
        if(mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        stopOpenDevicePanelTimer();
    }

    /**
     * Looks up the views, sets the title and starts the ripple animation. The scan button runs a
     * permission check through JurisdicteManager and opens the code-scan page only when that
     * returns true. Its result comes back to onActivityResult with request code 1111.
     */
    @Override
    public void initView() {
        mTopBar = findViewById(R.id.device_add_top_bar);
        mDeviceWaterView = findViewById(R.id.spreadView);
        mDeviceFindRv = findViewById(R.id.device_add_find_rv);
        userSeachTv = findViewById(R.id.device_add_user_serch_tv);
        mDeviceWaterView.setColor(getResources().getColor(R.color.color_custom_action));      //设置扫描图标颜色
        mTopBar.setTitle(getResources().getString(R.string.automatic_discovery));                   //设置标题
        UINavigationBar.UIBarButtonItem uiBarButtonItem = new UINavigationBar.UIBarButtonItem(ContextCompat.getDrawable(this, R.drawable.deviceadd_icon_scan), new UIBarItem.Action() {
            @Override
            public void invoke(View v) {
                boolean b = JurisdicteManager.getIntance().checkJurisdict(
                        new WeakReference<Activity>(DeviceNearActivity.this), false, false, false,
                        false, false,true,false,true);
                if (b) {
                    Router.getInstance().toUrlForResult(DeviceNearActivity.this,"page/scan",1111);
                }
            }
        });
        mTopBar.addItem(uiBarButtonItem);
        mTopBar.setNavigationBackAction(new UIBarItem.Action() {
            @Override
            public void invoke(View v) {
                DeviceNearActivity.this.finish();
            }
        });
        mDeviceWaterView.start();
        userSeachTvMessageSet();

    }

    /**
     * Inflated against the RecyclerView for layout parameters but not attached, because the
     * adapter attaches it as a header. A tap opens the permission dialog with the current flags,
     * and the dialog's callback re-runs headerViewNeedShow so the header hides and a rescan starts
     * once everything is granted.
     */
    private void createHeaderView(ViewGroup parent){
        headerView = LayoutInflater.from(this).inflate(R.layout.deviceadd_near_header_view,parent,false);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean bleScanPermission = PermissionCheckerUtils.hasBleScanPermission(AApplication.getInstance().getApplicationContext());
                boolean bleConnectPermission = PermissionCheckerUtils.hasBleConnectPermission(AApplication.getInstance().getApplicationContext());
                JurisdicteManager.getIntance().showDialogJursidict(
                        DeviceNearActivity.this,
                        loctionOpen,
                        locationPermission,
                        blueIsOpen,
                        wifiOpen,
                        true,true,
                        bleScanPermission,
                        bleConnectPermission,
                        bleScanPermission && bleConnectPermission,
                        true, () -> refreshHeaderView());
            }

            private void refreshHeaderView() {
                headerViewNeedShow();
            }
        });
    }


    /**
     * The footer is added before the header, and the header must be created before addHeaderView.
     * ItemAnimation receives the header count so its animations line up with data rows. Both
     * listeners below treat position as an index into getData() and add the header count back when
     * notifying single rows.
     */
    @Override
    public void initAdapter() {
        mDeviceFindAdapter = new DeviceFindAdapter();
        mDeviceFindRv.setLayoutManager(new LinearLayoutManager(this));
        View footerView = LayoutInflater.from(this).inflate(R.layout.deviceadd_item_device_find_foot_view, mDeviceFindRv, false);
        mDeviceFindAdapter.addFooterView(footerView);
        mDeviceFindRv.setAdapter(mDeviceFindAdapter);
        createHeaderView(mDeviceFindRv);
        mDeviceFindAdapter.addHeaderView(headerView);

        mDeviceFindRv.setItemAnimator(new ItemAnimation(mDeviceFindRv, mDeviceFindAdapter.getHeaderLayoutCount()));       //设置adapter刷新动画
        mDeviceFindAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // A running combo bind or Wi-Fi step blocks every child tap, so a second bind
                // cannot start over the first.
                if(isDoingBleOrCombloBind) {
                    ALog.d(TAG,"isDoingBleOrCombloBind true");
                    return;
                }
                if(position != -1 &&  mDeviceFindAdapter.getData() != null && mDeviceFindAdapter.getData().size() > position && mDeviceFindAdapter.getData().get(position) != null) {
                    findItemClick(mDeviceFindAdapter.getData().get(position).first());           // 统计点击事件
                }
                // flagBleMesh is set when the first record or any record is a cloud BLE mesh
                // device; flagBoothMesh is set when any record is not. Only a row made entirely of
                // cloud BLE mesh records skips the Bluetooth and location checks and needs just a
                // network.
                boolean flagBleMesh = false;
                boolean flagBoothMesh = false;
                if(mDeviceFindAdapter.getData().size() > position && mDeviceFindAdapter.getData().get(position) != null && mDeviceFindAdapter.getData().get(position).first() != null &&  mDeviceFindAdapter.getData().get(position).dataList!= null){
                    if(mDeviceFindAdapter.getData().get(position).first().getType() == DiscoveryType.CLOUD_BLE_MESH_DEVICE.getType()){
                        flagBleMesh = true;
                    }
                    for (DeviceFindData deviceFindData: mDeviceFindAdapter.getData().get(position).dataList) {
                        if (deviceFindData.getType() == DiscoveryType.CLOUD_BLE_MESH_DEVICE.getType()){
                            flagBleMesh = true;
                            continue;
                        }
                        flagBoothMesh = true;
                    }
                }
                if(!flagBleMesh || flagBoothMesh) {  // ble mesh 设备 点击只检查网络 其他设备检查蓝牙和位置权限
                    boolean locationCompetence = true;       //是否有定位权限
                    // From Android 13 (TIRAMISU) on, a missing location switch or permission no
                    // longer blocks the tap. Below that it blocks like a missing network.
                    // Bluetooth being off blocks non-mesh rows on every version.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && (!loctionOpen || !locationPermission)) {
                        locationCompetence = false;
                    }
                    if (!blueIsOpen) {
                        showToast(R.string.device_near_item_click_tips);
                        return;
                    }

                    if (!isNetworkAvailable(DeviceNearActivity.this) || !locationCompetence) {    //无网或无定位权限  禁止点击
                        showToast(R.string.device_near_item_click_tips);
                        return;
                    }
                } else {
                    if (!isNetworkAvailable(DeviceNearActivity.this)) {    //无网  禁止点击
                        showToast(R.string.device_near_item_click_tips);
                        return;
                    }
                }

                // The action button of a combo or mesh group with more than one record goes to
                // batch handling: combo groups to comboBatchBind, others to BatchBindingActivity
                // with request code 4386. A single unbound record starts a bind through
                // onDeviceItemClick.
                if (view.getId() == R.id.device_add_find_item_action) { //绑定wifi或者去绑定
                    if(position != -1 &&  mDeviceFindAdapter.getData() != null && mDeviceFindAdapter.getData().size() > position) {
                        DeviceFindGroup deviceFindGroup = mDeviceFindAdapter.getData().get(position);
                        if (deviceFindGroup != null && deviceFindGroup.getGropType() == 1 && deviceFindGroup.dataList.size() > 1) {
                            if(deviceFindGroup.first().getType() == DiscoveryType.COMBO_SUBTYPE_0X03_DEVICE.getType() || deviceFindGroup.first().getType() == DiscoveryType.COMBO_SUBTYPE_0X04_DEVICE.getType()){
                                comboBatchBind(deviceFindGroup);
                            } else {
                                BatchBindingActivity.start(DeviceNearActivity.this, deviceFindGroup, 4386);
                            }
                        } else {
                            if (deviceFindGroup != null && deviceFindGroup.first() != null && !deviceFindGroup.first().isBindSuccess()) {
                                onDeviceItemClick(deviceFindGroup.first(),position);
                            } else if (deviceFindGroup != null && deviceFindGroup.first() != null && !deviceFindGroup.first().isWiFiSuccess() && deviceFindGroup.first().isBindSuccess() ) {
                                // Bound but not yet on Wi-Fi: a BindResult is rebuilt from the
                                // stored record and the Wi-Fi form is opened with flag true. That
                                // flag makes the form's back action also send the bind-success
                                // notification. Setting the busy flag keeps onPause from clearing
                                // the list while the form covers this screen.
                                isDoingBleOrCombloBind = true;                  //已经绑定，但未wifi配网
                                isNeedLoadCacah = true;
                                BindResult bindResult = new BindResult();
                                bindResult.setIotId(deviceFindGroup.first().getIotId());
                                bindResult.setPageRouterUrl(deviceFindGroup.first().getPageUrl());
                                bindResult.setDn(deviceFindGroup.first().getDeviceName());
                                bindResult.setPk(deviceFindGroup.first().getProductKey());
                                showWiFiSetting(position,deviceFindGroup.first(),bindResult,true);
                            }
                        }
                    }
                } else if (view.getId() == R.id.device_add_batch_count){      //批量绑定入口
                    // The batch-count badge always opens the batch screen, whatever the group
                    // type.
                    if(position != -1 &&  mDeviceFindAdapter.getData() != null && mDeviceFindAdapter.getData().size() > position) {
                        DeviceFindGroup deviceFindGroup = mDeviceFindAdapter.getData().get(position);
                        BatchBindingActivity.start(DeviceNearActivity.this, deviceFindGroup, 4386);
                    }
                }
            }
        });

        mDeviceFindAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Row taps are ignored during a bind for the same reason as child taps.
                if(isDoingBleOrCombloBind) {
                    ALog.d(TAG,"isDoingBleOrCombloBind true");
                    return;
                }
                if (position != -1 && mDeviceFindAdapter.getData() != null && mDeviceFindAdapter.getData().size() > position) {
                    DeviceFindGroup deviceFindGroup = mDeviceFindAdapter.getData().get(position);
                    List<DeviceFindData> dataList = deviceFindGroup.dataList;
                    // A single-record row only reacts when its record is already bound: combo
                    // records open their panel at once through delayOpenCombloDevicePanel with 0
                    // delay, and others go through onDeviceBindSuccessItemClick. Tapping an
                    // unbound single row does nothing here; binding starts from its action button.
                    if(dataList != null && dataList.size() == 1){
                        if (position != -1 && mDeviceFindAdapter.getData() != null && mDeviceFindAdapter.getData().size() > position) {
                            DeviceFindGroup deviceFindGroup1 = mDeviceFindAdapter.getData().get(position);
                            if(deviceFindGroup1 != null && deviceFindGroup1.first() != null && deviceFindGroup1.first().isBindSuccess()) {            //判定绑定状态
                                if(deviceFindGroup1.first().getType() == DiscoveryType.COMBO_SUBTYPE_0X03_DEVICE.getType() || deviceFindGroup1.first().getType() == DiscoveryType.COMBO_SUBTYPE_0X04_DEVICE.getType()){  //绑定成功的combo设备打开原设备面板
                                    BindResult bindResult = new BindResult();
                                    bindResult.setPk(deviceFindGroup1.first().getProductKey());
                                    bindResult.setDn(deviceFindGroup1.first().getDeviceName());
                                    bindResult.setIotId(deviceFindGroup1.first().getIotId());
                                    bindResult.setPageRouterUrl(deviceFindGroup1.first().getPageUrl());
                                    delayOpenCombloDevicePanel(bindResult,0);
                                } else {        //绑定成功的设备跳转设备面板
                                    onDeviceBindSuccessItemClick(deviceFindGroup1.first().getIotId(),
                                            deviceFindGroup1.first().getCategoryKey(),
                                            deviceFindGroup1.first().getDeviceName(),
                                            deviceFindGroup1.first().getPageUrl(),
                                            deviceFindGroup1.first().getProductKey());
                                }
                            }
                        }
                    } else if (dataList != null && dataList.size() > 1) {       //批量绑定打开批量列表
                        // Multi-record rows open batch handling exactly as the action button does:
                        // combo groups of type 1 go to comboBatchBind, everything else to
                        // BatchBindingActivity with 4386.
                        if(deviceFindGroup.getGropType() == 1) {
                            if(deviceFindGroup.first().getType() == DiscoveryType.COMBO_SUBTYPE_0X03_DEVICE.getType() || deviceFindGroup.first().getType() == DiscoveryType.COMBO_SUBTYPE_0X04_DEVICE.getType()){
                                comboBatchBind(deviceFindGroup);
                            } else {
                                BatchBindingActivity.start(DeviceNearActivity.this, deviceFindGroup, 4386);
                            }
                        } else {
                            BatchBindingActivity.start(DeviceNearActivity.this, deviceFindGroup, 4386);
                        }
                    }
                }
            }
        });

        // Starts the adapter with an empty group list, so getData().size() is 0 until the first
        // batch. While it is 0, onDeviceFindSuccessImp skips adapterSetDetail.
        mDeviceFindAdapter.addDeviceGroups(new ArrayList<DeviceFindGroup>());
    }

    @Override
    public void initData() {
        // The launching intent decides whether the scan helper's cached results are shown; without
        // the extra the cache is left alone.
        isNeedLoadCacah = getIntent().getBooleanExtra("dotKey", false);
        ALog.d(TAG, "isNeedLoadCacah->" + isNeedLoadCacah);
        // Runs 200 ms later on the main thread, after the view setup has finished.
        mDeviceFindRv.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isNeedLoadCacah) {
                    List<DeviceFindData> cachList = new ArrayList<>();
                    List<DeviceFindData> queryList = ILopScanHelper.getHelper().querCachFindList();
                    if (queryList != null) {
                        Iterator<DeviceFindData> iterator = queryList.iterator();
                        while (iterator.hasNext()) {
                            DeviceFindData findData = iterator.next();
                            //缓存中的ble mesh设备不加载
                            if (findData != null && (findData.getType() == DiscoveryType.APP_FOUND_BLE_MESH_DEVICE.getType()
                                    || findData.getType() == DiscoveryType.CLOUD_BLE_MESH_DEVICE.getType())) {
                                iterator.remove();
                            }
                        }
                        cachList.addAll(queryList);
                        // The cache is cleared right after it is copied, so its results are shown
                        // once. Cached BLE mesh records were already dropped from it by the loop
                        // above and are never listed here.
                        ILopScanHelper.getHelper().cleanCachFindList();
                    }
                    if (cachList.size() > 0) {
                        onDeviceFindSuccess(cachList);
                    }
                }
            }
        }, 200L);
    }

    /**
     * Hands the whole group to the provisioning page through PluginUnitUtils, with a flag telling
     * that page it is a combo batch bind.
     */
    private void comboBatchBind(DeviceFindGroup deviceFindGroup) {
        ALog.d(TAG, "comboBatchBind");
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("BEATCH_COMBO_BIND_KEY",true);
        mBundle.putParcelableArrayList("BEATCH_COMBO_BIND__DATA_KEY", (ArrayList<DeviceFindData>)deviceFindGroup.dataList);
        PluginUnitUtils.OpenPluginUnit(this, "page/provision", mBundle);
    }

    /**
     * Builds a record with netType 3, a random iotId and a MAC made of the current epoch seconds
     * and dn. Two calls in the same second with the same dn therefore share a MAC and would be
     * merged by the MAC-based dedup.
     */
    public static DeviceFindData mockDevice(String pk, String dn, int type) {
        DeviceFindData deviceFindData = new DeviceFindData();
        deviceFindData.setProductKey(pk);
        deviceFindData.setProductName(dn);
        deviceFindData.setType(type);
        deviceFindData.setNetType(3);
        deviceFindData.setIotId(UUID.randomUUID().toString());
        deviceFindData.setMac("" + System.currentTimeMillis() / 1000 + ":" + dn);
        deviceFindData.setDeviceName(dn);
        return deviceFindData;
    }


    private void testData() {
        findViewById(R.id.del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tt = "{\"bindSuccess\":false,\"deviceStatus\":\"need_bind\",\"id\":\"020318\",\"image\":\"http://iotx-paas-admin.oss-cn-shanghai.aliyuncs.com/publish/image/1585738057372.png\",\"local\":false,\"mac\":\"C8:47:8C:02:03:19\",\"netType\":3,\"port\":0,\"productId\":\"4449924\",\"productKey\":\"YOUR_PRODUCT_KEY\",\"productName\":\"\u98de\u71d5\u793a\u4f8b\u706f01\",\"type\":5,\"wiFiSuccess\":false}";
                DeviceFindData deviceFindData = JSON.parseObject(tt,DeviceFindData.class);
                List<DeviceFindData> mData=new ArrayList<>();
                mData.add(deviceFindData);
                onDeviceFindSuccess(mData);
            }
        });

        findViewById(R.id.bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // wifi直连单独设备
                DeviceFindData deviceFindData = mockDevice("pk2","dn_1_" + new Date().getTime() , DiscoveryType.LOCAL_ONLINE_DEVICE.getType());
                List<DeviceFindData> mData=new ArrayList<>();
                mData.add(deviceFindData);
                onDeviceFindSuccess(mData);
            }
        });
        findViewById(R.id.wifi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // combo单独设备
                DeviceFindData deviceFindData = mockDevice("pk1","dn_1_" + new Date().getTime() , DiscoveryType.COMBO_SUBTYPE_0X03_DEVICE.getType());
                List<DeviceFindData> mData=new ArrayList<>();
                mData.add(deviceFindData);
                onDeviceFindSuccess(mData);
            }
        });
        findViewById(R.id.wifisu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceFindData deviceFindData = mockDevice("pk1","dn_1_11" , DiscoveryType.COMBO_SUBTYPE_0X03_DEVICE.getType());
                List<DeviceFindData> mData=new ArrayList<>();
                mData.add(deviceFindData);
                onDeviceFindSuccess(mData);
            }
        });
    }

    /**
     * Builds one text from two strings: the first part is grey, the second is a blue clickable
     * span without underline that calls onDeviceManualAdd. LinkMovementMethod is what delivers
     * taps to the ClickableSpan, and the transparent highlight color hides the press background.
     * The zero-width space appended last leaves the text ending with a character outside the link.
     */
    private void userSeachTvMessageSet(){
        final String firstMessage=AApplication.getInstance().getString(R.string.device_near_botm_tips);
        final  String secondMessage=AApplication.getInstance().getString(R.string.deviceadd_device_manual);

        String totalMessage=firstMessage+secondMessage;
        SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder(totalMessage);

        mSpannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")),0,firstMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan subaClickable = new ClickableSpan() {
            @Override
            public void onClick( @NonNull View widget) {
                onDeviceManualAdd();
            }
            @Override
            public void updateDrawState( @NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#0097FF"));

            }
        };
        mSpannableStringBuilder.setSpan(subaClickable,firstMessage.length(),totalMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        userSeachTv.setMovementMethod(LinkMovementMethod.getInstance());
        userSeachTv.setHighlightColor(Color.TRANSPARENT);
        mSpannableStringBuilder.append("\u200B");
        userSeachTv.setText(mSpannableStringBuilder);
    }


    /**
     * Removes from found, in place, every record whose MAC matches one in viewCachList ignoring
     * case. Null records and records not yet seen stay. For example, with viewCachList holding
     * AA:01 and found [aa:01, BB:02], only BB:02 remains. If found cannot be modified, the
     * exception is caught and the whole batch is dropped before onDeviceFindSuccessImp.
     */
    @Override
    public void onDeviceFindSuccess(List<DeviceFindData> found) {
        try {
            java.util.Iterator<DeviceFindData> iterator = found.iterator();
            while (iterator.hasNext()) {
                DeviceFindData next = iterator.next();
                if(next != null) {
                    //统计发现设备的事件
                    showDev(next);
                    ALog.d(TAG,"onDeviceFindSuccess: 发现设备的mac=" + next.getMac());
                    if (viewCachList != null && viewCachList.size() > 0) {
                        for (DeviceFindData findDate : viewCachList) {
                            //判断新发现的设备是否已经扫描到过
                            if (findDate != null && !TextUtils.isEmpty(findDate.getMac()) && findDate.getMac().equalsIgnoreCase(next.getMac())) {
                                ALog.d(TAG,"onDeviceFindSuccess: 删除已经扫描到的设备 ");
                                iterator.remove();
                                break;
                            }
                        }
                    }
                }
            }       //过滤已经扫描到的设备

            onDeviceFindSuccessImp(found);

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Every record that reached onDeviceFindSuccessImp is kept here. It is cleared only by
     * cleanData, which onPause calls when no bind is running, so devices found before the pause
     * can be listed again after resume.
     */
    public List<DeviceFindData> viewCachList = new ArrayList<>();
    /**
     * Both the method monitor and the static LOCK_OBJECT are held. Calls from the scan callback,
     * EventBus and the cache loader therefore never interleave in the adapter or viewCachList.
     */
    private synchronized void onDeviceFindSuccessImp(List<DeviceFindData> found) {

        // A null or empty batch, including one emptied by onDeviceFindSuccess, returns without
        // touching viewCachList.
        if(found == null || found.isEmpty()) {
            return;
        }
        synchronized(LOCK_OBJECT) {
            viewCachList.addAll(found);         //记录已经扫描到的设备

            // adapterSetDetail removes the records it merged from found, so the map below is built
            // only from records that still need a new row.
            if (mDeviceFindAdapter.getData().size() > 0) {
                adapterSetDetail(found);        //系列化相同设备(修改adapter数据)
            }

            // found may be empty at this point if adapterSetDetail absorbed every record, in which
            // case nothing is added.
            if (found.size() > 0) {
                //1.先按照productKey进行区分
                Map<String, List<DeviceFindData>> sectionMap = new LinkedHashMap<>();   //这个map保存了key相同的所有元素集合
                // Records are keyed in a LinkedHashMap so rows keep the order in which keys were
                // first seen. Groupable records share their product key; combo mesh and
                // non-groupable records each get a random UUID key and stay alone. For example,
                // [A1 groupable pk P, B non-groupable pk P, A2 groupable pk P] becomes P:[A1, A2]
                // then uuid:[B], so two rows.
                for (int i = 0; i < found.size(); i++) {
                    DeviceFindData finDdata = found.get(i);
                    String pk = finDdata.getProductKey();
                    //如果没找到数据会返回null
                    List<DeviceFindData> deviceFindDataList = sectionMap.get(pk);

                    if (isComboMesh(finDdata)){             // combo mesh设备不聚合
                        List<DeviceFindData> noSectionItemlist = new ArrayList<>();
                        noSectionItemlist.add(finDdata);
                        sectionMap.put(UUID.randomUUID().toString(), noSectionItemlist);
                    } else if(checkIsGetTogether(finDdata)) {
                        if (deviceFindDataList == null) {
                            deviceFindDataList = new ArrayList<>();
                        }
                        deviceFindDataList.add(finDdata);
                        sectionMap.put(pk, deviceFindDataList);
                    } else {
                        List<DeviceFindData> noSectionItemlist = new ArrayList<>();
                        noSectionItemlist.add(finDdata);
                        sectionMap.put(UUID.randomUUID().toString(), noSectionItemlist);
                    }

                }
                //2.遍历将list转换为Group
                List<DeviceFindGroup> groupList = new ArrayList<>();
                Set<String> keys = sectionMap.keySet();
                Iterator<String> keysIterator = keys.iterator();
                while (keysIterator.hasNext()) {
                    String pk = keysIterator.next();
                    List<DeviceFindData> list = new ArrayList<>();
                    if (sectionMap.get(pk) != null) {
                        list.addAll(sectionMap.get(pk));
                    }
                    if (!list.isEmpty()) {
                        // Both branches cap the list at MAX_DEVICE_GROUP_COUNT the same way.
                        // subList returns a view, which is why the type is logged when the list is
                        // no longer an ArrayList.
                        if(list.get(0).getType() == DiscoveryType.COMBO_SUBTYPE_0X03_DEVICE.getType() || list.get(0).getType() == DiscoveryType.COMBO_SUBTYPE_0X04_DEVICE.getType()){
                            if(list.size() > MAX_DEVICE_GROUP_COUNT){
                                list = list.subList(0,MAX_DEVICE_GROUP_COUNT);
                            }
                            if (!(list instanceof ArrayList)) {
                                ALog.d(TAG,"not ArrayList");
                            }
                        }
                        else {
                            if(list.size() > MAX_DEVICE_GROUP_COUNT){
                                list = list.subList(0,MAX_DEVICE_GROUP_COUNT);
                            }
                            if (!(list instanceof ArrayList)) {
                                ALog.d(TAG,"not ArrayList");
                            }
                        }

                        // The TreeSet orders records by MAC and treats equal MACs as one, so
                        // duplicates inside a batch collapse. For example, [MAC B, MAC A, MAC B]
                        // becomes [A, B]. The comparison is case-sensitive. If any MAC is null,
                        // compareTo throws, the catch swallows it, and the list stays as it was.
                        try {
                            // 按照mac排序并去重
                            TreeSet<DeviceFindData> set = new TreeSet<>(new Comparator<DeviceFindData>() {
                                @Override
                                public int compare(DeviceFindData deviceFindData, DeviceFindData t1) {
                                    return deviceFindData.getMac().compareTo(t1.getMac());
                                }
                            });
                            set.addAll(list);
                            list = new ArrayList<>(set);
                        }catch (Exception e){

                        }
                        // Group type 1 is set when the first record is a combo subtype or either
                        // BLE mesh type, and 0 otherwise. adapterSetDetail chooses its merge rules
                        // from this value.
                        DeviceFindGroup deviceFindGroup = new DeviceFindGroup(list);
                        if(list != null && (list.get(0).getType() == DiscoveryType.COMBO_SUBTYPE_0X03_DEVICE.getType() || list.get(0).getType() == DiscoveryType.COMBO_SUBTYPE_0X04_DEVICE.getType() || list.get(0).getType() == DiscoveryType.CLOUD_BLE_MESH_DEVICE.getType() || list.get(0).getType() == DiscoveryType.APP_FOUND_BLE_MESH_DEVICE.getType())){
                            deviceFindGroup.setGropType(1);
                        } else {
                            deviceFindGroup.setGropType(0);
                        }
                        groupList.add(deviceFindGroup);
                    }
                }


                //3.添加数据
                mDeviceFindAdapter.addDeviceGroups(groupList);
            }
        }
    }

    private void DiscoveryTypeCombo0X03(DeviceFindData deviceFindData,int position){
        // Marks the bind as running and stops the scan before binding, so new scan results do not
        // reshape the list while the row is busy.
        isDoingBleOrCombloBind = true;
        stopScan();
        ALog.d(TAG, "do bind ble 0x03");
        // The adapter position is the data index plus the header count. The string payload tells
        // the adapter to show this row's binding state without a full rebind.
        mDeviceFindAdapter.notifyItemChanged(mDeviceFindAdapter.getHeaderLayoutCount() + position, "PAY_LOADS_TYPE_DO_BIND");
        DeviceFindUISDKHelper.getInstance().stopTmpSchedule();
        bindDeviceBusines = new BindDeviceBusines();
        // Binds over BLE using the record's product key and MAC. Exactly one of the two listener
        // methods below decides how the row and the busy flag end up.
        bindDeviceBusines.bindBleDevice(deviceFindData.getProductKey(), deviceFindData.getMac(),
                new BindResultListener() {
                    @Override
                    public void onBindFailed(String reason, String desc) {
                        ALog.d(TAG, "Flag02 DiscoveryTypeCombo0X03 bindBleDevice onBindFailed reason->" + reason + ", desc->" + desc);
                        // On failure the helper's schedule is restarted, the busy flag is cleared
                        // so taps work again, and the row is reset with the clear payload.
                        DeviceFindUISDKHelper.getInstance().restartTmpSchedule();
                        isDoingBleOrCombloBind = false;
                        showToast(R.string.deviceadd_bind_bt_failed);
                        mDeviceFindAdapter.notifyItemChanged(position + mDeviceFindAdapter.getHeaderLayoutCount(), "PAY_LOADS_TYPE_CLEAR");
                    }

                    @Override
                    public void onBindSuccess(BindResult bindResult) {
                        ALog.d(TAG, "Flag02 DiscoveryTypeCombo0X03 bindBleDevice onBindSuccess bindResult->" + bindResult.toString());
                        // Setting isNeedLoadCacah on success means the next delayed scan start
                        // passes true. The row moves to the Wi-Fi state before the branch below.
                        isNeedLoadCacah = true;
                        showToast("绑定成功");
                        mDeviceFindAdapter.notifyItemChanged(position + mDeviceFindAdapter.getHeaderLayoutCount(), "PAY_LOADS_TYPE_DO_WIFI");
                        //绑定成功进行wifi配网
                        if(deviceFindData.getNetType() == 3){             //wifi配网
                            // Records with netType 3 go on to the Wi-Fi form and the busy flag
                            // stays set until the form's back or connect action. All other records
                            // clear it and open the panel after 500 ms.
                            showWiFiSetting(position,deviceFindData,bindResult,false);
                        } else {
                            isDoingBleOrCombloBind = false;
                            delayOpenCombloDevicePanel(bindResult,500);
                        }
                    }
                });
    }

    /**
     * Opens the shared Wi-Fi form and installs both of its listeners on the DeviceAddManager
     * singleton; each call replaces the listeners set by the previous one. flag is true only when
     * called for a row that was already bound, and then the back action also sends the
     * bind-success notification.
     */
    final void showWiFiSetting(final int position, final DeviceFindData deviceFindData, final BindResult bindResult, final boolean flag){
        DeviceAddManager.getInstance().showConnectWIFI(DeviceNearActivity.this);
        DeviceAddManager.getInstance().setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Backing out ends the bind state so taps work again, and sets isNeedLoadCacah for
                // the next scan start. The panel is not opened on this path.
                isDoingBleOrCombloBind = false;
                isNeedLoadCacah = true;
                if(flag) {
                    DeviceFindUISDKHelper.getInstance().notifyBindDeviceSuccess(bindResult.getIotId());       //点击返回发送ble绑定成功的广播
                }
            }
        });
        DeviceAddManager.getInstance().setConnectWIFIListener(new OnClickConnectWIFIListener() {          //配网逻辑
            @Override
            public void startConnectWIFI(String wifiName, String wifiPassword) {
                if(mDeviceFindAdapter != null) {
                    mDeviceFindAdapter.notifyItemChanged(position + mDeviceFindAdapter.getHeaderLayoutCount(), "PAY_LOADS_TYPE_DO_WIFI_SETTING");
                }
                showToast(R.string.skip_connection_process);
                // The connection request is sent through the UI SDK helper with the record's MAC
                // and the bound iotId. The screen does not wait for a result: it clears the busy
                // flag, schedules the panel 500 ms later and closes the Wi-Fi form.
                DeviceFindUISDKHelper.getInstance().wifiConnect(deviceFindData.getMac(),bindResult.getIotId(),wifiName,wifiPassword);
                isDoingBleOrCombloBind = false;
                isNeedLoadCacah = true;

                delayOpenCombloDevicePanel(bindResult,500);     //开始配网后打开设备面板
                DeviceAddManager.getInstance().closeActivity();
            }
        });
    }

    /**
     * Follows the 0x03 path step for step: stop the scan, show the binding row, bind over BLE,
     * then on success either open the Wi-Fi form or open the panel after 500 ms. On failure the
     * busy flag is cleared before logging instead of after the schedule restart; the outcome is
     * the same.
     */
    private void DiscoveryTypeCombo0X04(DeviceFindData deviceFindData,int position){
        isDoingBleOrCombloBind = true;
        stopScan();
        ALog.d(TAG, "do bind ble 0x04");
        mDeviceFindAdapter.notifyItemChanged(mDeviceFindAdapter.getHeaderLayoutCount() + position, "PAY_LOADS_TYPE_DO_BIND");
        DeviceFindUISDKHelper.getInstance().stopTmpSchedule();
        bindDeviceBusines = new BindDeviceBusines();
        bindDeviceBusines.bindBleDevice(deviceFindData.getProductKey(), deviceFindData.getMac(),
                new BindResultListener() {
                    @Override
                    public void onBindFailed(String reason, String desc) {
                        isDoingBleOrCombloBind = false;
                        ALog.d(TAG, "Flag02 DiscoveryTypeCombo0X04 bindBleDevice onBindFailed reason->" + reason + ", desc->" + desc);
                        DeviceFindUISDKHelper.getInstance().restartTmpSchedule();
                        showToast(R.string.deviceadd_bind_bt_failed);
                        mDeviceFindAdapter.notifyItemChanged(position + mDeviceFindAdapter.getHeaderLayoutCount(), "PAY_LOADS_TYPE_CLEAR");
                    }

                    @Override
                    public void onBindSuccess(BindResult bindResult) {
                        isNeedLoadCacah = true;
                        ALog.d(TAG, "Flag02 DiscoveryTypeCombo0X04 bindBleDevice onBindSuccess bindResult->" + bindResult.toString());
                        showToast("绑定成功");
                        mDeviceFindAdapter.notifyItemChanged(position + mDeviceFindAdapter.getHeaderLayoutCount(), "PAY_LOADS_TYPE_DO_WIFI");
                        //绑定成功进行wifi配网
                        if(deviceFindData.getNetType() == 3){             //wifi配网
                            showWiFiSetting(position,deviceFindData,bindResult,false);
                        } else {
                            isDoingBleOrCombloBind = false;
                            delayOpenCombloDevicePanel(bindResult,500);
                        }
                    }
                });
    }

    /**
     * Sends an analytics event for a tapped row with source "discover". A null record sends
     * nothing.
     */
    private void findItemClick(DeviceFindData deviceNew) {
        if(deviceNew != null){
            ProvisionUT.getProvisionUT().scanDeviceItemClick("discover", deviceNew.getProductKey(), deviceNew.getProductId(), deviceNew.getMac(), deviceNew.getProductName(), deviceNew.getDeviceName(), deviceNew.getDevType());
        }
    }

    /**
     * Sends an analytics event for each shown device with source "discover". onDeviceFindSuccess
     * calls it before deduplication, so repeated MACs are reported again.
     */
    private void showDev(DeviceFindData deviceFindData) {
        if(deviceFindData != null) {
            ProvisionUT.getProvisionUT().showScanDevice("discover", deviceFindData.getProductKey(), deviceFindData.getProductId(), deviceFindData.getMac(), deviceFindData.getProductName(), deviceFindData.getDeviceName(), deviceFindData.getDevType(), deviceFindData.getCategoryKey());
        }
    }

    /**
     * Combo mesh records are never merged: onDeviceFindSuccessImp gives each one its own random
     * key.
     */
    private boolean isComboMesh(DeviceFindData findData){
        return DiscoveryType.APP_FOUND_COMBO_MESH_DEVICE.getType() == findData.getType();
    }

    /**
     * Decides which records share a product-key row in onDeviceFindSuccessImp: type 0 with netType
     * 3 or 7, both combo subtypes, and both BLE mesh types.
     */
    private boolean checkIsGetTogether(DeviceFindData findData){
        return (findData.getType() == 0 && (findData.getNetType() == 3 || findData.getNetType() == 7))
                || findData.getType() == DiscoveryType.COMBO_SUBTYPE_0X03_DEVICE.getType()
                || findData.getType() == DiscoveryType.COMBO_SUBTYPE_0X04_DEVICE.getType()
                || findData.getType() == DiscoveryType.CLOUD_BLE_MESH_DEVICE.getType()
                || findData.getType() == DiscoveryType.APP_FOUND_BLE_MESH_DEVICE.getType();
    }

    /**
     * Removes every row that holds exactly one record equal to the given device, and leaves
     * multi-record rows alone. The group that just absorbed the device has at least two entries by
     * then, so it is never removed. There is no notify here; adapterSetDetail's final
     * notifyDataSetChanged redraws the list.
     */
    private void excludeAdapterData(DeviceFindData deviceFindData){
        if (mDeviceFindAdapter.getData().size() > 0) {
            Iterator<DeviceFindGroup> deviceFindGroupIterator = mDeviceFindAdapter.getData().iterator();
            int i = 0;
            while (deviceFindGroupIterator.hasNext()) {                                  //移除dataList中只有一个元素且与该设备相同的项（已聚合的不操作）
                ALog.d(TAG, "i=" + i);
                DeviceFindGroup deviceFindGroup = deviceFindGroupIterator.next();
                List<DeviceFindData> deviceFindDataList = deviceFindGroup.dataList;
                if (deviceFindDataList != null && deviceFindDataList.size() == 1 && deviceFindGroup.first().dataEquals(deviceFindData)) {
                    ALog.d(TAG, "excludeAdapterData");
                    deviceFindGroupIterator.remove();
                }
                i++;
            }
        }
    }

    /**
     * Scanning and its pending restart stop whenever the screen is hidden. The list is cleared
     * unless a bind is running, so returning from the Wi-Fi form or from a bind keeps the rows.
     * onResume then schedules a new scan.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopScan();
        if (mDeviceFindAdapter != null) {
            mDeviceWaterView.pause();
        }
        if(!isDoingBleOrCombloBind) {
            ALog.d(TAG, "onPause clean datas");
            cleanData();
        }
    }

    /**
     * Clearing viewCachList together with the adapter lets devices found after resume show up
     * again instead of being filtered as already seen.
     */
    private void cleanData() {
        if(mDeviceFindAdapter != null) {
            ALog.d(TAG, "cleanData");
            mDeviceFindAdapter.clear();
        }

        if(viewCachList != null && viewCachList.size() > 0) {
            ALog.d(TAG, "clean viewCachList");
            viewCachList.clear();
        }
    }

    /**
     * Stops the helper's loop scan and its timer, and drops any scan start still waiting in
     * delayScanTimer.
     */
    private void stopScan(){
        ALog.d(TAG, "stopScan");
        ILopScanHelper.getHelper().stopLoopScan();      //停止扫描并且停止定时器
        stopScanTimer();
    }

    /**
     * Starts the helper's loop scan with mScanCallBack as the receiver and source "discover".
     * delayStartScan always passes false for the timer flag.
     */
    private void startILopScan(boolean isNeedLoadCacah,boolean isNeedScanTimer){
        ALog.d(TAG, "startAndBindILopScanService");
        ILopScanHelper.getHelper().startLoopScan(mScanCallBack,isNeedScanTimer,true,"discover");
    }

    /**
     * True while the timeout dialog is on screen. onResume then schedules no scan behind the
     * dialog, and either dialog button resets the flag.
     */
    public boolean isTimeOutShow = false;

    /**
     * Pauses the ripple and shows the dialog unless the activity is already finishing, because a
     * dialog on a finishing activity would be attached to a closing window.
     */
    @Override
    public void onDeviceSearchTimeOut() {
        mDeviceWaterView.pause();
        if(!isFinishing()){
            showDialog();
        }
    }

    /**
     * The dialog cannot be dismissed by back or outside taps, so the user must choose. Search
     * again resumes the ripple and rescans after 1000 ms without the cache. Manual add opens the
     * manual page, choosing the customized page when Customize reports customization.
     */
    private void showDialog(){
        String title = AApplication.getInstance().getResources().getString(R.string.deviceadd_find_title);
        LinkAlertDialog.Builder tempBuilder = new LinkAlertDialog.Builder(this);
        LinkAlertDialog dialog = tempBuilder
                .setTitle(title)
                .setMessage("")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton(AApplication.getInstance().getResources().getString(R.string.deviceadd_find_search),
                        AApplication.getInstance().getResources().getColor(R.color.color_custom_action),
                        new LinkAlertDialog.OnClickListener() {
                            @Override
                            public void onClick(LinkAlertDialog dialog) {
                                isTimeOutShow = false;
                                dialog.dismiss();
                                mDeviceWaterView.resume();
                                isNeedLoadCacah = false;
                                delayStartScan(1000);
                            }
                        })
                .setNegativeButton(AApplication.getInstance().getResources().getString(R.string.deviceadd_device_manual),
                        AApplication.getInstance().getResources().getColor(R.color.color_custom_action),
                        new LinkAlertDialog.OnClickListener() {
                            @Override
                            public void onClick(LinkAlertDialog dialog) {
                                isTimeOutShow = false;
                                dialog.dismiss();
                                mDeviceWaterView.pause();
                                if (Customize.getInstance().isCustomized()) {
                                    Router.getInstance().toUrl(DeviceNearActivity.this, "page/deviceManual2");
                                } else {
                                    Router.getInstance().toUrl(DeviceNearActivity.this, "page/deviceManual");
                                }
                            }
                        }).create();
        dialog.show();
        isTimeOutShow = true;
    }

    /**
     * Ignored for a null record or while a bind is running. A record that DeviceFindUtil marks for
     * binding and that carries a token is bound through the presenter first, ahead of the combo
     * checks. Combo subtypes 0x03 and 0x04 take their own BLE bind paths, and any other record
     * goes to DeviceFindUtil's generic click handling after the row shows its binding state.
     */
    public void onDeviceItemClick(DeviceFindData deviceFindData,int position) {
        if(deviceFindData != null && !isDoingBleOrCombloBind) {
            if(DeviceFindUtil.isToSetDeviceBind(deviceFindData) && !TextUtils.isEmpty(deviceFindData.getToken())) {
                mDeviceFindAdapter.notifyItemChanged(position + mDeviceFindAdapter.getHeaderLayoutCount(), "PAY_LOADS_TYPE_BLE_BIND");
                mPresenter.setOnDeviceBind(deviceFindData);
            }else if(mDeviceFindAdapter == null){
                return;
            } else if(DiscoveryType.COMBO_SUBTYPE_0X03_DEVICE.getType() == deviceFindData.getType()) {//combo设备单独处理
                DiscoveryTypeCombo0X03(deviceFindData,position);
            } else if(DiscoveryType.COMBO_SUBTYPE_0X04_DEVICE.getType() == deviceFindData.getType()) {
                DiscoveryTypeCombo0X04(deviceFindData,position);
            } else {//普通逻辑处理
                mDeviceFindAdapter.notifyItemChanged(position + mDeviceFindAdapter.getHeaderLayoutCount(), "PAY_LOADS_TYPE_BLE_BIND");
                DeviceFindUtil.onDeviceFindItemClick(new WeakReference<>(this), new WeakReference<>(mDeviceFindAdapter), new WeakReference<>(DeviceNearActivity.this), mPresenter, deviceFindData);
            }

        }
    }

    /**
     * A parsed code-scan result is passed on as a scan item click with empty extra strings. A null
     * result only hides the loading indicator.
     */
    @Override
    public void onScan(DistributionData distributionData) {
        if(distributionData != null) {
            DeviceFindUtil.onDeviceFindScanItemClick(new WeakReference<>(this),
                    new WeakReference<>(DeviceNearActivity.this),
                    distributionData, false, "", "");
        } else {
            hideLoading();
        }
    }

    /**
     * Uses the presenter's message when it is non-empty, and the generic code-recognition failure
     * string otherwise.
     */
    @Override
    public void onScanFail(String headerTitle) {
        String headerTitleRes = getResources().getString(R.string.deviceadd_qrcode_fail_identify);
        showToast(TextUtils.isEmpty(headerTitle) ? headerTitleRes : headerTitle);
    }



    /**
     * The refresh event is posted sticky, so a device list subscribing later still receives the
     * new iotId. An empty routerUrl opens the deploy guide through gotoDevicePanel. Otherwise an
     * implicit navigation intent is started with the lowercased routerUrl as the path, and iotId,
     * name and product key as extras. Both paths end with finishSuccess.
     */
    @Override
    public void onBindSuccess(String iotId, String pk, String dn,String routerUrl) {

        RefreshMyDeviceEvent mRefreshMyDeviceEvent = new RefreshMyDeviceEvent();
        mRefreshMyDeviceEvent.iotID = iotId;
        EventBus.getDefault().postSticky(mRefreshMyDeviceEvent);
        if(TextUtils.isEmpty(routerUrl)) {
            Bundle bundle = new Bundle();
            bundle.putString("iotId", iotId);
            gotoDevicePanel("link://router/" + pk
                    , bundle, iotId);
            finishSuccess();
        } else {
            Intent intent = new Intent("com.aliyun.iot.ilop.ipc.action.navigation",
                    Uri.parse("https://com.aliyun.iot.ilop/" + routerUrl.toLowerCase()));
            intent.putExtra("iotId", iotId);
            intent.putExtra("iotTitle", dn);
            intent.putExtra("productKey", pk);
            startActivity(intent);
            finishSuccess();
        }

    }


    /**
     * Only iotid is read. When it is non-empty, the deploy guide page is opened with it under
     * "IOTID"; an empty iotid opens nothing.
     */
    private void gotoDevicePanel(String defaeltRoute, Bundle bundle, String iotid) {
        if (!TextUtils.isEmpty(iotid)) {
                Bundle bundleOptions = new Bundle();
                bundleOptions.putString("IOTID", iotid);
                Router.getInstance().toUrl(getApplicationContext(),"https://com.aliyun.iot.ilop/page/device/deploy/guide", bundleOptions);
        }
    }

    /**
     * The full refresh resets any row that was showing a binding state. The failure type is
     * compared ignoring case: breezeSubDevLogin gets the Bluetooth message, getToken and
     * bindDeviceInternal the add-failed message, and FlagBindBussinessFail shows msg as given. Any
     * other type only refreshes the list.
     */
    @Override
    public void onBindFailed(String type, String msg) {
        if(mDeviceFindAdapter != null){
            mDeviceFindAdapter.notifyDataSetChanged();
        }

        if ("breezeSubDevLogin".equalsIgnoreCase(type)) {
            showToast(R.string.deviceadd_bind_bt_failed);
        } else if ("getToken".equalsIgnoreCase(type)) {
            showToast(R.string.deviceadd_error_add_fail);
        } else if ("bindDeviceInternal".equalsIgnoreCase(type)) {
            showToast(R.string.deviceadd_error_add_fail);
        } else if ("FlagBindBussinessFail".equalsIgnoreCase(type)) {
            showToast(msg);
        }
    }

    /**
     * EventBus delivers every posted String to this method and to onFinishActivity, so each
     * filters by value. Only the success value closes this screen.
     */
    public void onDistributionResult(String result) {
        if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase(PROVISON_RESULT_SUCCESS)) {
            finish();
        }
        if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase(PROVISON_RESULT_FAILED)) {
        }
    }

    /**
     * 1111 is the code-scan page opened from the title bar, and its data is handed to the
     * presenter. 4386 is the batch binding screen: only RESULT_OK closes this screen, and it does
     * so without a transition animation.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1111) {
            mPresenter.onScan(data);
        } else if (requestCode == 4386) {
            if(resultCode == Activity.RESULT_OK) {
                finish();
                overridePendingTransition(0, 0); // 去掉默认的activity切换动画
            }
        }
    }

    /**
     * Posts the success string so every String subscriber, including onDistributionResult, sees
     * that provisioning succeeded. It then finishes through super.finish().
     */
    public void finishSuccess() {
        EventBus.getDefault().post(PROVISON_RESULT_SUCCESS);
        ALog.d(TAG, "<--+" + " result:" + PROVISON_RESULT_SUCCESS);
        super.finish();
    }

    /**
     * Overrides the base activity's fast-click interval with 500 ms.
     */
    @Override
    public long getTimeOfFastClick() {
        return 500L;
    }

    /**
     * Returns false when there is no connectivity service, no active network, or the active
     * network reports itself unavailable. It does not test whether the internet can actually be
     * reached.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isAvailable()) {
            return false;
        }
        return true;
    }

    /**
     * Records the manual-add tap, then stops scanning and the ripple before routing, so no scan
     * results arrive while the manual page is in front. The target page depends on Customize, as
     * in the timeout dialog.
     */
    public void onDeviceManualAdd() {
        ProvisionUT.getProvisionUT().clickAddManual("discover");
        stopScan();
        mDeviceWaterView.pause();           //点击手动添加设备停止水波纹
        if (Customize.getInstance().isCustomized()) {
            Router.getInstance().toUrl(this, "page/deviceManual2");
        } else {
            Router.getInstance().toUrl(this, "page/deviceManual");
        }
    }

    /**
     * Same routing as onBindSuccess, but without the refresh event or the success post, and it
     * closes with a plain finish().
     */
    public void onDeviceBindSuccessItemClick(String iotID, String xlink, String dn, String pageUrl, String productKey) {      //打开设备面板

        if (TextUtils.isEmpty(pageUrl)) {
            Bundle bundle = new Bundle();
            bundle.putString("iotId", iotID);
            gotoDevicePanel("link://router/" + productKey
                    , bundle, iotID);
            finish();
        } else {
            Intent intent = new Intent("com.aliyun.iot.ilop.ipc.action.navigation",
                    Uri.parse("https://com.aliyun.iot.ilop/" + pageUrl.toLowerCase()));
            intent.putExtra("iotId", iotID);
            intent.putExtra("iotTitle", dn);
            intent.putExtra("productKey", productKey);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Closes this screen when any EventBus String equals "finish_activity" exactly; other strings
     * are ignored.
     */
    public void onFinishActivity(String nessage) {
        if (!TextUtils.isEmpty(nessage)) {
            if ("finish_activity".equals(nessage)) {
                finish();
            }
        }
    }

    /**
     * Event type 1 carries a list of found devices, which takes the same path as results from
     * mScanCallBack. Other event types are only logged, and a type 1 event without data is
     * ignored.
     */
    public void onILopScanEventMessage(ILopScanEventMessage iLopScanEventMessage){
        ALog.d(TAG,"deviceNear onILopScanEventMessage type->" + iLopScanEventMessage.eventType);
        if (iLopScanEventMessage.eventType == 1) {
            if(iLopScanEventMessage.data != null){
                onDeviceFindSuccess((List<DeviceFindData>) iLopScanEventMessage.data);
            }
        }
    }

    /**
     * Restarts the ripple if it had stopped and schedules a scan in 1000 ms unless a bind is
     * running or the timeout dialog is up. Location permission and switch are re-read because they
     * may have changed in settings; Bluetooth and Wi-Fi rely on mReceiver. If headerViewNeedShow
     * also schedules a scan, delayStartScan cancels the earlier timer, so only one scan starts.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            ALog.d(TAG,"onResume" );
            if (!mDeviceWaterView.isStart()) {                  //水波纹动画
                mDeviceWaterView.setVisibility(View.VISIBLE);
                mDeviceWaterView.resume();
            }
            if (mDeviceFindAdapter != null && !isDoingBleOrCombloBind && !isTimeOutShow) {
                delayStartScan(1000);
            }
            checkLocationCompetence();
            checkLocation();        //onResume检查定位权限
            headerViewNeedShow();
        } catch (Exception e) {
            e.printStackTrace();
            ALog.e(TAG,"onResume error");
        }
    }

}
