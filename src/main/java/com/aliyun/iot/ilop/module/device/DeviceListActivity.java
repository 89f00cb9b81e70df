/*
 * Shows the device models of a category as a list sorted by pinyin initial, with a side letter
 * index, and starts adding a device when one is picked or scanned. onCreate reads the category and
 * optional network-provisioning extras, then asks DeviceListPresenterImpl to set up views, adapter
 * and data; the presenter reports back through the IDeviceListView callbacks such as onSuccess,
 * onFailed, onScan and onBind*. The isNetWork flag changes behaviour throughout: when it is true
 * the screen returns results to its caller instead of just finishing, and it never runs the
 * background discovery scan. When it is false, each resume registers for scan events and starts a
 * delayed loop scan, and each pause undoes both.
 */
package com.aliyun.iot.ilop.module.device;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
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
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.component.find.service.ILopScanEventMessage;
import com.aliyun.iot.component.find.service.ILopScanHelper;
import com.aliyun.iot.component.find.service.ILopScanUtils;
import com.aliyun.iot.component.find.ui.DeviceFindUISDKHelper;
import com.aliyun.iot.data.find.DeviceData;
import com.aliyun.iot.data.find.DeviceFindData;
import com.aliyun.iot.data.find.DistributionData;
import com.aliyun.iot.event.RefreshMyDeviceEvent;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.module.base.DeviceAddBaseActivity;
import com.aliyun.iot.ilop.module.device.adapter.DeviceListAdapter;
import com.aliyun.iot.ilop.module.device.presenter.DeviceListPresenterImpl;
import com.aliyun.iot.ilop.module.device.view.IDeviceListView;
import com.aliyun.iot.ilop.module.utils.DeviceFindUtil;
import com.aliyun.iot.ilop.module.utils.PinyinComparator;
import com.aliyun.iot.ilop.page.device.add.R;
import com.aliyun.iot.link.ui.component.nav.UIBarItem;
import com.aliyun.iot.link.ui.component.nav.UINavigationBar;
import com.aliyun.iot.link.ui.component.statusview.LinkStatusView;
import com.aliyun.iot.utils.PluginUnitUtils;
import com.aliyun.iot.ilop.module.view.LetterListView;
import com.github.promeg.pinyinhelper.Pinyin;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceListActivity extends DeviceAddBaseActivity implements IDeviceListView, DeviceListAdapter.OnItemClickListener {

    public static final String CODE = "page/deviceList";
    public static final String TAG = "provision-DeviceListActivity";

    /**
     * Created in the constructor and used only to post and cancel the delayed hiding of the letter
     * overlay.
     */
    public Handler handler;
    public PinyinComparator pinyinComparator;
    public String categoryName;
    public String categoryKey;
    public String defCategoryKey;
    public TextView overlay;
    /**
     * A single shared Runnable instance, so handler.removeCallbacks can cancel a pending hide
     * before a new one is posted.
     */
    public OverlayThread overlayThread;
    public LinkStatusView linkStatusView;
    public UINavigationBar mDeviceListTopBar;
    public RecyclerView mDeviceList;
    public LetterListView letterListView;
    public RelativeLayout rlLetter;
    public DeviceListAdapter adapter;
    public WindowManager windowManager;

    public DeviceListPresenterImpl presenter;

    /**
     * Non-null only while a delayed scan start is pending or scheduled; stopResumeTimer cancels it
     * and sets it back to null.
     */
    public Timer resumeTimer;

    public DeviceListActivity() {
        handler = new Handler();
    }

    /**
     * Guards against registering twice for ILopScanEventMessage across repeated onResume calls;
     * cleanEventBus sets it back to true.
     */
    public boolean isNeedInitEventBus = true;


    /**
     * True when the caller opened this screen during network provisioning; ssid and password are
     * then passed on unchanged to the add-device flow.
     */
    public boolean isNetWork = false;
    public String ssid;
    public String password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The saved support-fragment state is dropped before super.onCreate, so fragments are not
        // rebuilt from a previous instance after the process is recreated.
        if (null != savedInstanceState) {
            try {
                savedInstanceState.remove("android:support:fragments");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        super.onCreate(savedInstanceState);
        // Uses EventBus's named-method registration, so these String events are delivered to
        // onDistributionResult and onFinishActivity; onDestroy unregisters both.
        EventBus.getDefault().register(this, "onDistributionResult");
        EventBus.getDefault().register(this, "onFinishActivity");


        categoryName = getIntent().getStringExtra("categoryName");
        categoryKey = getIntent().getStringExtra("categoryKey");
        defCategoryKey = getIntent().getStringExtra("KEY_DEF_CATEGORY_KEY");

        isNetWork = getIntent().getBooleanExtra("NET_WORK_KEY", false);
        ssid = getIntent().getStringExtra("NET_WORK_SSID_KEY");
        password = getIntent().getStringExtra("NET_WORK_PASSWORD_KEY");

        // initAdapter uses mDeviceList, which initView assigns, so initView has to run before
        // initAdapter.
        setContentView(R.layout.deviceadd_activity_device_list);
        this.initAppBar();
        this.setAppBarColorWhite();

        presenter = new DeviceListPresenterImpl(this);
        presenter.attachView(this);
        presenter.initView();
        presenter.initAdapter();
        presenter.initData();
    }

    /**
     * On "distributionSuccess" the screen always finishes. On "distributionFail" it finishes only
     * in network mode, returning RESULT_OK with categoryKey set to the marker "distributionFail".
     * Both checks ignore case, and any other value is ignored.
     */
    public void onDistributionResult(String distributionResult) {
        if (!TextUtils.isEmpty(distributionResult) && distributionResult.equalsIgnoreCase("distributionSuccess")) {
            finish();
        }
        if (!TextUtils.isEmpty(distributionResult) && distributionResult.equalsIgnoreCase("distributionFail")) {
            if (isNetWork) {
                ALog.d(TAG, "isNetWork->" + isNetWork);
                Intent intentExtra = new Intent();
                intentExtra.putExtra("categoryKey", "distributionFail");
                setResult(RESULT_OK, intentExtra);
                finish();
            }
        }
    }

    public void onFinishActivity(String distributionResult) {
        if (!TextUtils.isEmpty(distributionResult) && "finish_activity".equals(distributionResult)) {
            finish();
        }
    }

    @Override
    public void initAdapter() {
        adapter = new DeviceListAdapter();
        mDeviceList.setLayoutManager(new LinearLayoutManager(this));
        mDeviceList.setAdapter(adapter);
        adapter.setOnItemClick(this);
    }

    /**
     * The list view is shown and the letter index is hidden until onSuccess runs. A non-empty
     * defCategoryKey takes precedence over categoryKey when loading.
     */
    @Override
    public void initData() {
        mDeviceList.setVisibility(View.VISIBLE);
        letterListView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(defCategoryKey)) {
            presenter.initDeviceList(defCategoryKey);
        } else {
            presenter.initDeviceList(categoryKey);
        }
        pinyinComparator = new PinyinComparator();
    }

    /**
     * The overlay is added straight to the WindowManager as a non-touchable, non-focusable
     * floating view, so it never takes input from the list. It must be removed with removeOverlay
     * before the activity goes away.
     */
    private void initOverlay() {
        overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.deviceadd_device_overlay, null);
        overlay.setVisibility(View.INVISIBLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(overlay, lp);
    }

    @Override
    public void initView() {
        linkStatusView = findViewById(R.id.linkStatusView);
        initStatusView(linkStatusView);
        mDeviceListTopBar = findViewById(R.id.device_add_top_bar);
        mDeviceList = findViewById(R.id.device_list);
        letterListView = (LetterListView) findViewById(R.id.letterList);
        rlLetter = (RelativeLayout) findViewById(R.id.rl_letter);
        mDeviceListTopBar.setTitle(AApplication.getInstance().getString(R.string.deviceadd_category_list_activity_name));

        mDeviceListTopBar.setNavigationBackAction(new UIBarItem.Action() {
            @Override
            public void invoke(View view) {
                back();
            }
        });
        initOverlay();
        // The listener updates the overlay, which initOverlay created just above; overlayThread is
        // created afterwards, so a letter touch cannot reach it before initView has finished.
        letterListView.setTextColor(R.color.color_custom_action);
        letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
        overlayThread = new OverlayThread();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1111 hands the result to the presenter's scan handling. For request 2222, the
        // screen leaves through back() only when the result says a network was provided; a missing
        // Intent is ignored.
        if (requestCode == 1111) {
            presenter.onScan(data);
        } else if (requestCode == 2222) {
            if (data != null) {
                boolean haveNetWork = data.getBooleanExtra("NET_WORK_KEY", false);
                ALog.d(TAG, "REQUEST_DISTRIBUTION isOtherNetWork->" + haveNetWork);
                if (haveNetWork) {
                    back();
                }
            }
        }
    }

    @Override
    public void isDistribution(boolean distribution) {

    }

    /**
     * Hides both the list and the index and shows the error view. The status text is only replaced
     * when msg is non-empty, so otherwise the view keeps its previous text.
     */
    @Override
    public void onFailed(String msg) {
        mDeviceList.setVisibility(View.GONE);
        letterListView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(msg)) {
            upDataStatusView(linkStatusView, msg);
        }
        linkStatusView.showErrorView();
    }

    @Override
    public void retry() {
        // After the base retry, the data load runs again with the same category key rule as the
        // first load.
        super.retry();
        this.initData();
    }

    @Override
    public void onSuccess(List<DeviceData> deviceDataList) {
        linkStatusView.showContentView();
        letterListView.setVisibility(View.VISIBLE);
        if (null != deviceDataList && !deviceDataList.isEmpty()) {
            for (int i = 0; i < deviceDataList.size(); i++) {
                String pinyin = Pinyin.toPinyin(deviceDataList.get(i).productName.charAt(0)).substring(0, 1).toUpperCase();
                if (pinyin.matches("[A-Z]")) {
                    deviceDataList.get(i).sortLetters = pinyin.toUpperCase();
                } else {
                    deviceDataList.get(i).sortLetters = "#";
                }
            }
            Collections.sort(deviceDataList, pinyinComparator);
            changeHeight(deviceDataList);
            adapter.addDevice(deviceDataList);
        }
    }

    @Override
    public void onBindSuccess(String deviceIotId, final String productKey, String productName, String channelKey, final String navigationPath) {
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                DeviceListActivity.this.showToast(R.string.deviceadd_bind_bt_success);
            }
        });
        RefreshMyDeviceEvent event = new RefreshMyDeviceEvent();
        event.iotID = deviceIotId;
        EventBus.getDefault().postSticky(event);
        if (TextUtils.isEmpty(navigationPath)) {
            Bundle bundle = new Bundle();
            bundle.putString("iotId", deviceIotId);
            String url = "link://router/" + productKey;
            gotoDevicePanel(url, bundle, deviceIotId);
            finish();
        } else {
            Intent intent = new Intent("com.aliyun.iot.ilop.ipc.action.navigation",
                    Uri.parse("https://com.aliyun.iot.ilop/" + navigationPath.toLowerCase()));
            intent.putExtra("iotId", deviceIotId);
            intent.putExtra("iotTitle", productName);
            intent.putExtra("productKey", productKey);
            startActivity(intent);
        }
    }

    @Override
    public void onBindFailed(final String scheme, String apiPath) {
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if ("breezeSubDevLogin".equalsIgnoreCase(scheme)) {
                    DeviceListActivity.this.showToast(R.string.deviceadd_bind_bt_failed);
                } else if ("getToken".equalsIgnoreCase(scheme)) {
                    DeviceListActivity.this.showToast(R.string.deviceadd_error_add_fail);
                } else if ("bindDeviceInternal".equalsIgnoreCase(scheme)) {
                    DeviceListActivity.this.showToast(R.string.deviceadd_error_add_fail);
                }
            }
        });
    }

    /**
     * The shadow refresh and the property caching both run asynchronously and only log or ignore
     * their results, so the panel opens without waiting for either. The panel is opened with
     * request code 1005.
     */
    private void gotoDevicePanel(String url, Bundle bundle, final String iotId) {
        UpdateParam updateParam = new UpdateParam();
        updateParam.updateType = TmpEnum.DeviceShadowUpdateType.UPDATE_OPTION_ALL_TYPE_EXCEPT_WIFISTATUS;
        DeviceShadowMgr.getInstance().refreshDeviceShadow(iotId, updateParam, new IProcessListener() {
            @Override
            public void onSuccess(Object o) {
                ILog.d(TAG, "DeviceShadowMgr.getInstance().refreshDeviceShadow Object: " + GsonUtils.toJson(o));
            }

            @Override
            public void onFail(ErrorInfo errorInfo) {
                ILog.d(TAG, "DeviceShadowMgr.getInstance().refreshDeviceShadow ErrorInfo: " + GsonUtils.toJson(errorInfo));
            }
        });
        PluginUnitUtils.OpenDevicePanel(DeviceListActivity.this, iotId, url, 1005, bundle, "device-bind-activity");
        //后台缓存设备属性
        ThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                PanelDevice panelDevice = new PanelDevice(iotId);
                // Local channel first is requested for caching the properties.
                PanelMethodExtraData methodExtraData = new PanelMethodExtraData(TmpEnum.ChannelStrategy.LOCAL_CHANNEL_FIRST);
                panelDevice.cacheProperties(new IPanelCallback() {
                    @Override
                    public void onComplete(boolean b, Object o) {

                    }
                }, methodExtraData);
            }
        });
    }

    @Override
    public void onScan(DistributionData distributionData) {
        if (distributionData != null) {
            DeviceFindUtil.onDeviceFindScanItemClick(new WeakReference<>(this), new WeakReference<>(this),
                    distributionData, isNetWork, ssid, password);
        }
    }

    @Override
    public void onScanFail(String error) {
        // Falls back to the generic "could not identify" QR message when no error text is given.
        showToast(TextUtils.isEmpty(error) ? getResources().getString(R.string.deviceadd_qrcode_fail_identify) : error);
    }

    @Override
    public void onItemClick(DeviceData deviceData, int position) {
        DeviceFindUtil.onDeviceDataItemClick(new WeakReference<>(this), new WeakReference<>(this),
                deviceData, "2", isNetWork, ssid, password);
    }

    /**
     * The letter array comes from the list returned by removeDuplicateUser. The index height is
     * 18dp per letter. For example, 5 letters at a display density of 2.0 give 36 px each and a
     * height of 180 px. The float from applyDimension is truncated to int before it is multiplied.
     */
    private void changeHeight(List<DeviceData> users) {
        users = LetterListView.removeDuplicateUser(users);

        String[] letters = new String[users.size()];
        for (int i = 0; i < users.size(); i++) {
            letters[i] = users.get(i).sortLetters;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) letterListView.getLayoutParams();
        int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                18, getResources().getDisplayMetrics());
        params.height = h * letters.length;
        letterListView.setLayoutParams(params);
        letterListView.setSortLetter(letters);
    }

    /**
     * Returns early if initOverlay never ran, which avoids removing a view that was never added.
     */
    public void removeOverlay() {

        if (null == windowManager || null == overlay) {
            return;
        }
        windowManager.removeViewImmediate(overlay);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the window-level overlay and drops every EventBus registration of this activity,
        // including the scan subscription.
        removeOverlay();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key takes the same path as the toolbar back action, so in network mode
        // the category keys are still returned to the caller.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        //停止
        if (!isNetWork) {
            cleanEventBus();
            stopResumeTimer();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume outside network mode re-subscribes to scan events and schedules a new scan
        // start.
        if (!isNetWork) {
            initEventBus();
            startResumeTimer();
        }
    }

    /**
     * Registers only once while the flag is false, so back-to-back resumes do not register twice.
     */
    private void initEventBus() {
        if (isNeedInitEventBus) {
            isNeedInitEventBus = false;
            EventBus.getDefault().register(this, "onILopScanEventMessage", ILopScanEventMessage.class);
        }
    }

    /**
     * Unregisters only the ILopScanEventMessage subscription; the distribution and finish
     * subscriptions remain until onDestroy.
     */
    private void cleanEventBus() {
        isNeedInitEventBus = true;
        EventBus.getDefault().unregister(this, ILopScanEventMessage.class);
    }

    /**
     * Any pending timer is cancelled first, so only one delayed start exists at a time. If the
     * find setting is off, no timer is created. Otherwise the scan starts on the UI thread 5000 ms
     * after resume, unless onPause cancels it first.
     */
    private void startResumeTimer() {
        stopResumeTimer();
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

    private void stopResumeTimer() {
        if (null != resumeTimer) {
            resumeTimer.cancel();
            resumeTimer = null;
        }
    }

    /**
     * The find setting is checked again when the timer fires, because it may have changed during
     * the delay. The scan is not started if another screen has already started the loop scan.
     */
    private void startILopScan() {
        ALog.d(TAG, "startAndBindILopScanService");
        if (ILopScanUtils.querFindSetting()) {
            if (!ILopScanHelper.getHelper().isStartLoopScan()) {
                ILopScanHelper.getHelper().startLoopScan(null, true, false, null);
            } else {
                ALog.d(TAG, "other view start");
            }
        } else {
            ALog.d(TAG, "querFindSetting -> false");
        }
    }

    /**
     * Only event type 1 is handled, and its data is treated as a list of DeviceFindData. The list
     * is copied before it is iterated. A find-device dialog is shown for the first device that the
     * UI helper says needs it, and the whole list is passed along; at most one dialog is opened
     * per event.
     */
    public void onILopScanEventMessage(ILopScanEventMessage message) {
        ALog.d(TAG, "onILopScanEventMessage type->" + message.eventType);
        switch (message.eventType) {
            case 1: {
                if (message.data != null) {
                    List<DeviceFindData> deviceFindData = new ArrayList<>();
                    deviceFindData.addAll((List<DeviceFindData>) message.data);
                    if (deviceFindData.size() > 0) {
                        for (DeviceFindData deviceData : deviceFindData) {
                            if (DeviceFindUISDKHelper.isNeedShowFindDeviceView(deviceData.getType(), deviceData.getMac())) {
                                //显示弹框
                                showFindDeviceView(deviceData, deviceFindData);
                                //显示一个就行了
                                break;
                            }
                        }
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    private void showFindDeviceView(DeviceFindData deviceData, List<DeviceFindData> list) {
        DeviceFindUISDKHelper.getInstance().showFindDeviceView(deviceData, list, this, "");
    }

    // 设置字母
    public class LetterListViewListener implements LetterListView.OnTouchingLetterChangedListener {
        private LetterListViewListener() {
        }

        @Override
        public void onTouchingLetterChanged(final String s) {
            if (TextUtils.isEmpty(s)) {
                return;
            }
            if (adapter == null) {
                return;
            }
            int position = adapter.getPositionForSection(s.charAt(0));
            if (position != -1) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mDeviceList.getLayoutManager();
                // Puts the first item of the section at the top of the list rather than just
                // scrolling it into view.
                linearLayoutManager.scrollToPositionWithOffset(position, 0);

                overlay.setTextColor(getResources().getColor(R.color.color_custom_action));
                overlay.setText(s);
                overlay.setVisibility(View.VISIBLE);
                // Cancelling the pending hide before posting a new one restarts the 700 ms
                // countdown, so the overlay stays visible while the user drags across letters.
                handler.removeCallbacks(overlayThread);
                handler.postDelayed(overlayThread, 700);
            }
        }
    }

    // 隐藏字母浮层
    public class OverlayThread implements Runnable {
        private OverlayThread() {
        }

        @Override
        public void run() {
            overlay.setVisibility(View.GONE);
        }
    }

    /**
     * In network mode the screen reports the category keys back to the caller. Otherwise it just
     * closes.
     */
    private void back() {
        if (isNetWork) {
            ALog.d(TAG, "back ck network");
            backProvis();
        } else {
            finish();
        }
    }

    /**
     * Returns RESULT_OK with categoryKey and defCategoryKey as they were received, so the caller
     * can reopen the same category.
     */
    private void backProvis() {
        Intent intentExtra = new Intent();
        intentExtra.putExtra("categoryKey", categoryKey);
        intentExtra.putExtra("KEY_DEF_CATEGORY_KEY", defCategoryKey);
        ALog.d(TAG, "backProvis ck->" + categoryKey + " defCategoryKey->" + defCategoryKey);
        setResult(RESULT_OK, intentExtra);
        finish();
    }
}
