/*
 * Shows a two-pane device category browser, with root categories on the left and their entries on
 * the right, plus search, QR scanning and background device discovery. onCreate attaches a
 * presenter and asks it to set up the views, the adapter and the data. Results come back through
 * the root and right success and fail callbacks, which fill the category view or switch the status
 * view to its error state. The last selected category id, name and key are kept in fields so retry
 * can repeat the request. Scan-event handling and a delayed discovery scan run only between
 * onResume and onPause, while the distribution and finish subscriptions last from onCreate to
 * onDestroy and can close the screen.
 */
package com.aliyun.iot.ilop.module.manual;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.alink.linksdk.tmp.utils.GsonUtils;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.alink.linksdk.tools.ut.AUserTrack;
import com.aliyun.iot.JurisdicteManager;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.bean.RefreshUIBean;
import com.aliyun.iot.component.find.service.ILopScanEventMessage;
import com.aliyun.iot.component.find.service.ILopScanHelper;
import com.aliyun.iot.component.find.service.ILopScanUtils;
import com.aliyun.iot.component.find.ui.DeviceFindUISDKHelper;
import com.aliyun.iot.data.find.DeviceFindData;
import com.aliyun.iot.data.find.DistributionData;
import com.aliyun.iot.ilop.module.base.DeviceAddBaseActivity;
import com.aliyun.iot.ilop.module.manual.data.ManualRightData;
import com.aliyun.iot.ilop.module.manual.data.ManualRootData;
import com.aliyun.iot.ilop.module.manual.model.DeviceManualModelImpl;
import com.aliyun.iot.ilop.module.manual.presenter.DeviceManualPresenterImpl;
import com.aliyun.iot.ilop.module.manual.view.IDeviceManualView;
import com.aliyun.iot.ilop.module.utils.DeviceFindUtil;
import com.aliyun.iot.ilop.module.view.DeviceAddSearch;
import com.aliyun.iot.ilop.page.device.add.R;
import com.aliyun.iot.link.ui.component.nav.UIBarItem;
import com.aliyun.iot.link.ui.component.nav.UINavigationBar;
import com.aliyun.iot.link.ui.component.statusview.LinkStatusView;
import com.aliyun.iot.ut.ProvisionUT;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceManualActivity extends DeviceAddBaseActivity implements IDeviceManualView, DeviceCategoryView.OnItemClick, DeviceAddSearch.DeviceAddToUrlListener {
    public static final String CODE = "page/deviceManual";
    public static final String TAG = "DeviceManualActivity";
    public UINavigationBar mDeviceTopBar;
    public DeviceAddSearch mDeviceAddSearch;
    public DeviceCategoryView mDeviceCategoryView;
    public DeviceManualPresenterImpl presenter;
    /**
     * The category currently shown on the right (the first root entry by default, or the last one
     * clicked); retry rebuilds the request from these three fields.
     */
    public int categoryId;
    public String categoryName;
    public String categoryKey;
    public LinkStatusView linkStatusView;
    public RecyclerView mContentRight;
    /**
     * Set in onCreate and paired with endTime to report the page-load duration once.
     */
    public long startTime;//启动时间
    public long endTime;//结束时间
    /**
     * Cleared by the first load outcome so the load time is recorded only once per activity
     * instance.
     */
    public boolean isFrist = true;//第一次启动page

    /**
     * True whenever scan events are not registered; it stops repeated onResume calls from
     * registering the handler twice.
     */
    public boolean isNeedInitEventBus = true;

    /**
     * Unregisters only the scan-event subscription and re-arms the flag so the next onResume
     * registers again; the onCreate subscriptions stay.
     */
    private void cleanEventBus() {
        isNeedInitEventBus = true;
        EventBus.getDefault().unregister(DeviceManualActivity.this, ILopScanEventMessage.class);
    }

    /**
     * The handler is bound by its method name, so renaming onILopScanEventMessage would silently
     * stop delivery.
     */
    private void initEventBus() {
        if (isNeedInitEventBus) {
            isNeedInitEventBus = false;
            EventBus.getDefault().register(DeviceManualActivity.this, "onILopScanEventMessage", ILopScanEventMessage.class);
        }
    }

    /**
     * Called from rootDeviceFail, rightDeviceSuccess and rightDeviceFail; whichever of these runs
     * first sets endTime and reports the duration.
     */
    private void pageLoadUTUserTrack() {
        //first网络数据返回来的时间
        if (isFrist) {
            isFrist = false;
            endTime = System.currentTimeMillis();
            AUserTrack.record("pageLoad", "pageAddDevice", startTime, endTime);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate so the measured load time also covers the base activity
        // setup.
        startTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        // Both handlers are bound by method name and stay registered until onDestroy unregisters
        // everything for this object.
        EventBus.getDefault().register(this, "onDistributionResult");
        EventBus.getDefault().register(this, "onFinishActivity");
        setContentView(R.layout.deviceadd_activity_manual);
        initAppBar();
        setAppBarColorWhite();
        // The view must be attached before the presenter's init calls run, since they lead back
        // into this activity's initView, initAdapter and initData.
        presenter = new DeviceManualPresenterImpl(this);
        presenter.attachView(this);
        presenter.initView();
        presenter.initAdapter();
        presenter.initData();
    }

    @Override
    public void initView() {
        mDeviceTopBar = findViewById(R.id.device_add_top_bar);
        mDeviceAddSearch = findViewById(R.id.device_add_search);
        mDeviceCategoryView = findViewById(R.id.device_add_category);
        mDeviceCategoryView.setActivity(this);
        String manualTitle = this.getResources().getString(R.string.deviceadd_device_manual);
        String listTitle = this.getResources().getString(R.string.list_of_supported_devices);
        // When logged out, the page shows the supported-device list title and the scan button is
        // never added.
        boolean isLogin = LoginBusiness.isLogin();
        String finalTitle = isLogin ? manualTitle : listTitle;
        mDeviceTopBar.setTitle(finalTitle);
        Drawable scanWhite = ContextCompat.getDrawable(this, R.drawable.deviceadd_icon_scan);
        UINavigationBar.UIBarButtonItem scanItem = new UINavigationBar.UIBarButtonItem(scanWhite, new UIBarItem.Action() {
            @Override
            public void invoke(View view) {
                //判断是否获取了权限
                if (!JurisdicteManager.getIntance().checkJurisdict(new WeakReference<Activity>(DeviceManualActivity.this),
                        false, false, false, false,
                        false, true, false, true)) return;
                // Reached only when the permission check passes; request code 1111 is the one
                // onActivityResult looks for.
                Router.getInstance().toUrlForResult(DeviceManualActivity.this, "page/scan", 1111);
            }
        });
        if (isLogin) {
            mDeviceTopBar.addItem(scanItem);
        }
        mDeviceTopBar.setDisplayDividerEnable(false);
        mDeviceTopBar.setNavigationBackAction(new UIBarItem.Action() {
            @Override
            public void invoke(View view) {
                DeviceManualActivity.this.finish();
            }
        });
        mDeviceAddSearch.setDeviceAddSearch(this);
        // These come from the category view, so they must be read after mDeviceCategoryView is
        // found and before initData or the callbacks use them.
        mContentRight = mDeviceCategoryView.getmDeviceRight();
        linkStatusView = mDeviceCategoryView.getStatusView();
        this.initStatusView(linkStatusView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the scan request is handled, and a result without an Intent is ignored.
        if (requestCode == 1111) {
            if (data != null) {
                presenter.onScan(data);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every subscription of this object, including the distribution and finish
        // handlers registered in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initAdapter() {
        mDeviceCategoryView.initAdapter();
        mDeviceCategoryView.setOnItemClickListener(this);
    }

    @Override
    public void initData() {
        // The content view is shown optimistically; a failure callback later hides the right list
        // and shows the error view.
        presenter.initRootList();
        mContentRight.setVisibility(View.VISIBLE);
        linkStatusView.showContentView();
    }

    @Override
    public void onRightClick(ManualRightData data, int position) {
        ALog.d(TAG, "" + GsonUtils.toJson(data));
        // Entries that lack a key or a name do nothing when clicked.
        if (TextUtils.isEmpty(data.getCategoryKey()) || TextUtils.isEmpty(data.getCategoryName())) {
            return;
        }
        // STANDARD opens the device list for the category; PICKED opens the distribution guide,
        // using the picked key as its first argument when present, so with no picked key and
        // category key K both arguments are K.
        if ("STANDARD".equals(data.getCategoryType())) {
            Bundle bundle = new Bundle();
            bundle.putString("categoryName", data.getCategoryName());
            bundle.putString("categoryKey", data.getCategoryKey());
            Router.getInstance().toUrl(this, "page/deviceList", bundle);
        } else if ("PICKED".equals(data.getCategoryType())) {
            ProvisionUT.getProvisionUT().clickCategory(data.getCategoryKey(), data.getPickedCategoryKey());
            if (TextUtils.isEmpty(data.getPickedCategoryKey())) {
                ALog.d(TAG, "ck->" + data.getCategoryKey());
                DeviceFindUtil.onOverseasDistributionGuideClick(this, data.getCategoryKey(), data.getCategoryKey());
            } else {
                ALog.d(TAG, "pck->" + data.getPickedCategoryKey());
                DeviceFindUtil.onOverseasDistributionGuideClick(this, data.getPickedCategoryKey(), data.getCategoryKey());
            }
        } else {
            // Any other category type is only logged.
            ALog.d(TAG, "typ not font->" + data.getCategoryType());
        }
    }

    @Override
    public void onLeftClick(ManualRootData data, int position) {
        // Clears a previous error state before the new request, since the fail callbacks hide the
        // right list.
        mContentRight.setVisibility(View.VISIBLE);
        linkStatusView.showContentView();
        categoryId = data.getId();
        categoryName = data.getCategoryName();
        categoryKey = data.getCategoryKey();
        if (TextUtils.isEmpty("" + categoryId)) {
            return;
        }
        if (TextUtils.isEmpty(categoryName)) {
            return;
        }
        // For remote data with a logged-in user, the spinner is shown and the right pane is
        // emptied under the new name; rightDeviceSuccess or rightDeviceFail hides the spinner.
        presenter.initRightList(categoryName, categoryId, categoryKey);
        if (!DeviceManualModelImpl.isLocal) {
            if (LoginBusiness.isLogin()) {
                showLoading();
                mDeviceCategoryView.addRight(categoryName, new ArrayList<ManualRightData>());
            }
        }
    }

    @Override
    public void rootDeviceSuccess(List<ManualRootData> list) {
        // A null or empty root list changes nothing: no selection, no error view and no load-time
        // record.
        if (list != null && !list.isEmpty()) {
            mDeviceCategoryView.addLeftData(list);
            // The first root category becomes the default selection and its right pane is cleared
            // before its entries are requested.
            categoryId = list.get(0).getId();
            categoryName = list.get(0).getCategoryName();
            categoryKey = list.get(0).getCategoryKey();
            mDeviceCategoryView.addRight(categoryName, new ArrayList<ManualRightData>());
            presenter.initRightList(categoryName, categoryId, categoryKey);
        }
    }

    @Override
    public void rootDeviceFail(String msg) {
        // Hides the right list, copies a non-empty message onto the status view, then shows the
        // error view that retry leads away from.
        mContentRight.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(msg)) {
            upDataStatusView(linkStatusView, msg);
        }
        pageLoadUTUserTrack();
        linkStatusView.showErrorView();
    }

    @Override
    public void rightDeviceSuccess(String leftName, List<ManualRightData> list) {
        // Ends the loading state started in onLeftClick; the new entries replace the right pane
        // under leftName.
        hideLoading();
        mDeviceCategoryView.addRight(leftName, list);
        pageLoadUTUserTrack();

    }

    @Override
    public void rightDeviceFail(String msg) {
        hideLoading();
        mContentRight.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(msg)) {
            upDataStatusView(linkStatusView, msg);
        }
        pageLoadUTUserTrack();
        linkStatusView.showErrorView();
    }

    @Override
    public void onToSearchUrl() {
        Router.getInstance().toUrl(this, "page/categorySearch");
    }

    /**
     * A distribution success closes the screen; a failure or any other string leaves it open.
     */
    public void onDistributionResult(String ret) {
        if (!TextUtils.isEmpty(ret)) {
            if (ret.equalsIgnoreCase("distributionSuccess")) {
                this.finish();
            }
        }
        if (!TextUtils.isEmpty(ret)) {
            if (ret.equalsIgnoreCase("distributionFail")) {
                //配网失败，不做处理
            }
        }
    }

    /**
     * Closes the screen only for the exact, case-sensitive value "finish_activity".
     */
    public void onFinishActivity(String finishType) {
        if (!TextUtils.isEmpty(finishType)) {
            if ("finish_activity".equals(finishType)) {
                this.finish();
            }
        }
    }


    /**
     * Only eventType 1 with non-null data is handled; the data is copied into a new list so the
     * full list passed to the find view is independent of the message.
     */
    public void onILopScanEventMessage(ILopScanEventMessage msg) {
        ALog.d(TAG, "onILopScanEventMessage type->" + msg.eventType);
        if (msg.eventType == 1) {
            if (msg.data != null) {
                List<DeviceFindData> list = new ArrayList<>();
                list.addAll((List<DeviceFindData>) msg.data);
                if (list.size() > 0) {
                    Iterator<DeviceFindData> it = list.iterator();
                    // show the first device that still needs the find view
                    while (it.hasNext()) {
                        DeviceFindData value = it.next();
                        if (DeviceFindUISDKHelper.isNeedShowFindDeviceView(value.getType(), value.getMac())) {
                            showFindDeviceView(value, list);
                            return;
                        }
                    }
                }
            }
        }
    }

    private void showFindDeviceView(DeviceFindData findData, List<DeviceFindData> list) {
        DeviceFindUISDKHelper.getInstance().showFindDeviceView(findData, list, this, "");
    }



    /**
     * This override reports a fixed value of 500 to the base activity.
     */
    @Override
    public long getTimeOfFastClick() {
        return 500;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to JurisdicteManager, which ran the permission check for the scan
        // button.
        JurisdicteManager.getIntance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void retry() {
        super.retry();
        mContentRight.setVisibility(View.VISIBLE);
        linkStatusView.showContentView();
        if (TextUtils.isEmpty(categoryName)) {
            presenter.initRootList();
        } else {
            ManualRootData data = new ManualRootData();
            data.setId(categoryId);
            data.setCategoryName(categoryName);
            data.setCategoryKey(categoryKey);
            onLeftClick(data, 0);
        }
    }

    @Override
    public void onPause() {
        //停止服务
        cleanEventBus();
        stopResumeTimer();
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        initEventBus();
        startResumeTimer();
    }

    /**
     * Holds the pending delayed scan; it is null when none is scheduled.
     */
    public Timer resumeTimer;

    private void stopResumeTimer() {
        if (resumeTimer != null) {
            resumeTimer.cancel();
            resumeTimer = null;
        }
    }

    private void startResumeTimer() {
        // Cancelling first means repeated resumes never leave two timers pending; the timer fires
        // once, after 5000 ms, and switches to the UI thread before scanning.
        stopResumeTimer();
        //开始发现服务并且5秒之后发现一次
        if (ILopScanUtils.querFindSetting()) {
            resumeTimer = new Timer();
            resumeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    ThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ALog.d(TAG, "delay time start");
                            startILopScan();
                        }
                    });
                }
            }, 5000);
        }
    }

    private void startILopScan() {
        ALog.d(TAG, "startAndBindILopScanService");
        // The find setting is checked again when the timer fires, and an already running loop scan
        // is left alone rather than started twice.
        if (ILopScanUtils.querFindSetting()) {
            if (!ILopScanHelper.getHelper().isStartLoopScan()) {
                ILopScanHelper.getHelper().startLoopScan(null, true);
            } else {
                ALog.d(TAG, "other view is start");
            }
        } else {
            ALog.d(TAG, "querFindSetting -> false");
        }
    }

    @Override
    public void onScanFail(String errorMessage) {
        // Falls back to the generic could-not-identify text when the scan gives no message.
        showToast(TextUtils.isEmpty(errorMessage) ? this.getResources().getString(R.string.deviceadd_qrcode_fail_identify) : errorMessage);
    }

    public void onLanguageChenge(RefreshUIBean bean) {
        ALog.d(TAG, "onLanguageChenge");
        // Recreating the activity rebuilds every view, so text loaded from resources picks up the
        // new language.
        recreate();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            // Dropping the saved fragment state keeps fragments from being restored when the
            // activity is recreated.
            outState.remove("android:support:fragments");
        }
    }

    @Override
    public void onScan(DistributionData data) {
        // A null result is ignored; the activity is passed twice as weak references so the callee
        // holds no strong reference to it.
        if(data != null){
            DeviceFindUtil.onDeviceFindScanItemClick(new WeakReference<>(this),
                    new WeakReference<Activity>(this), data, false, "", "");
        }
    }
}
