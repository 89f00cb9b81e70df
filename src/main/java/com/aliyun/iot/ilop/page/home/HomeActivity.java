/*
 * Runs the app's main tabbed screen, where three bottom buttons swap UserHomeFragment,
 * IntelligenceFragment and MineHomePageFragment inside R.id.homeContent. The selected position
 * lives in tabIndex and is saved for recreation. Each resume redirects to login if the user is
 * signed out; otherwise it asks for runtime permissions once, subscribes to scan events, schedules
 * a delayed device-discovery scan and routes a "url" query parameter. onPause undoes the timer,
 * the subscription and the loop scan. The activity also turns unbind notifications from the
 * persistent connection into EventBus posts on the UI thread, and shows pending alarm popups when
 * the process returns to the foreground.
 */
package com.aliyun.iot.ilop.page.home;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.api.mesh.MeshDeviceMgr;
import com.aliyun.alink.linksdk.cmp.api.ConnectSDK;
import com.aliyun.alink.linksdk.cmp.core.base.AMessage;
import com.aliyun.alink.linksdk.cmp.core.base.ConnectState;
import com.aliyun.alink.linksdk.cmp.core.listener.IConnectNotifyListener;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.Constant;
import com.aliyun.iot.JurisdicteManager;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.alarm.Alarm;
import com.aliyun.iot.alarm.AlarmPopupActivity;
import com.aliyun.iot.bean.RefreshUIBean;
import com.aliyun.iot.component.find.service.ILopScanEventMessage;
import com.aliyun.iot.component.find.service.ILopScanHelper;
import com.aliyun.iot.component.find.service.ILopScanUtils;
import com.aliyun.iot.component.find.ui.DeviceFindUISDKHelper;
import com.aliyun.iot.data.find.DeviceFindData;
import com.aliyun.iot.data.model.SceneEventMessage;
import com.aliyun.iot.event.DeviceStatusMessage;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.main.R;
import com.aliyun.iot.ilop.page.device.home.UserHomeFragment;
import com.aliyun.iot.ilop.page.device.mesh.scene.detail.MeshScenesActivity;
import com.aliyun.iot.ilop.page.mine.home.MineHomePageFragment;
import com.aliyun.iot.ilop.page.scene.intelligence.IntelligenceFragment;
import com.aliyun.iot.uploadlog.UploadLogActivity;
import com.aliyun.iot.uploadlog.record.RecordDeviceLogPopup;
import com.aliyun.iot.ut.UTUserTrack;
import com.aliyun.iot.utils.CountryUtils;
import com.aliyun.iot.utils.EditionUtil;
import com.aliyun.iot.utils.SopHixUTCrashAPIHelper;
import com.aliyun.iot.utils.SpUtil;
import com.aliyun.iot.utils.StatusBarUtil;
import com.aliyun.iot.utils.upgrade.UpgradeHelper;
import com.aliyun.iot.vital.InitSDKTimeUtil;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;

public class HomeActivity extends BaseActivity implements LifecycleObserver {
    /**
     * Bundle key under which onSaveInstanceState stores tabIndex; the restore branch of onCreate
     * reads it back, defaulting to 0.
     */
    public final static String TAB_INDEX_KEY ="TAB_INDEX_KEY";
    /**
     * Fragment tags, index-aligned with fragments and the tab buttons; doRemoveOldFragment,
     * onActivityResult and onKeyDown look fragments up by these tags.
     */
    public final static String[] tags = new String[]{"TAB_PAGE_HOUSE","TAB_PAGE_SCENE","TAB_PAGE_ME"};

    public String TAG = "HomeActivity";

    //tab
    public int tabIndex = 0;
    /**
     * Button ids in tab order, so button i selects fragments[i] and tags[i]; initTabs fills
     * tabBtns from these ids.
     */
    public int[] tabBtnIds = new int[]{R.id.tabBtnHouse,R.id.tabBtnScene,R.id.tabBtnMe};
    public LinearLayout[] tabBtns = new LinearLayout[tabBtnIds.length];
    /**
     * Icon ids whose selected state marks the active tab; initTabs and fragmentChenge toggle
     * setSelected on the matching tabIms entries.
     */
    public int tabImIds[] = new int[]{R.id.tabImgHouse,R.id.tabImgScene,R.id.tabImgMe};
    public ImageView[] tabIms = new ImageView[tabImIds.length];
    /**
     * Filled with fresh instances in both onCreate branches in the order home, intelligence, mine;
     * showFindDeviceView and onNewIntent rely on slot 0 holding a UserHomeFragment.
     */
    public Fragment[] fragments = new Fragment[3];

    /**
     * Gate so initEventBus registers the scan subscription only once per resume; cleanEventBus
     * sets it back to true in onPause.
     */
    public boolean isNeedInitEventBus = true;
    public UpgradeHelper upgradeHelper;
    /**
     * Refreshed from ILopScanUtils.querFindSetting() on each resume; it decides whether the timer
     * is started, whether the timer task starts scanning, and whether found-device events are
     * acted on.
     */
    public boolean querFindSetting = true;

    /**
     * Main-looper handler that ignores msg.what: any message, such as the delayed 4 from
     * onLanguageChenge, re-initialises the record-log popup for this activity.
     */
    public Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RecordDeviceLogPopup.getInstance(HomeActivity.this).init();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
        // Resets the once-per-instance permission flag so the first onResume of this instance runs
        // the permission check.
        hasShow.set(false);
        // Registers with the org.greenrobot bus so the @Subscribe method onAlarmPopupEvent
        // receives events; onDestroy unregisters it.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        //监听进入前后台
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // The layout must be set before initTabs, because initTabs resolves the tab views with
        // findViewById.
        setContentView(R.layout.ilop_home_activity);

        InitSDKTimeUtil.getInstance().markTime("HomePageStop");
        ILog.i("PerformanceTag", "{\"mod\":\"android\",\"event\":\"pageinit\", \"id\":\"\", \"params\":{\"pagename\":\"homepage\"}}");
        StatusBarUtil.setTranslucentStatus(this);
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            //如果不支持设置深色风格 为了兼容总不能让状态栏白白的看不清, 于是设置一个状态栏颜色为半透明,
            //这样半透明+白=灰, 状态栏的文字能看得清
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }

        launchUT();

        initMeshSdk();

        if (savedInstanceState != null) {
            // While UploadLogActivity.isShowPop is true the restored screen always opens on tab 0;
            // otherwise it uses the saved index, for example 2 if the user was on the mine tab.
            int position = UploadLogActivity.isShowPop ? 0 : savedInstanceState.getInt(TAB_INDEX_KEY, 0);
            if (HomeActivity.this.tabIndex != position) {
                HomeActivity.this.tabIndex = position;
            }
            initTabs(tabIndex);
            // Below API 24, fragments the fragment manager restored under the three tags are
            // removed before the new instances are put in.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                doRemoveOldFragment();
            }
            fragments[0] = new UserHomeFragment();
            fragments[1] = new IntelligenceFragment();
            fragments[2] =  new MineHomePageFragment();
            // Only the selected tab's fragment is attached at this point; the other two are added
            // on their first visit in fragmentChenge.
            getSupportFragmentManager().beginTransaction().replace(R.id.homeContent,fragments[tabIndex], tags[tabIndex]).commitNowAllowingStateLoss();
        }else {
            initTabs(tabIndex);
            fragments[0] = new UserHomeFragment();
            fragments[1] = new IntelligenceFragment();
            fragments[2] =  new MineHomePageFragment();
            try {
                // On a fresh start only the selected fragment is added; an IllegalStateException
                // from the commit is caught and only printed.
                getSupportFragmentManager().beginTransaction().add(R.id.homeContent, fragments[tabIndex], tags[tabIndex]).show(fragments[tabIndex]).commit();
            }catch (IllegalStateException e){
                e.printStackTrace();
            }
        }

        // Registers on the older de.greenrobot bus by method name for RefreshUIBean events; the
        // class-wide unregister in onDestroy removes it.
        EventBus.getDefault().register(this, "onLanguageChenge",RefreshUIBean.class);
        // Attaches the unbind listener to the persistent connection id; onDestroy detaches the
        // same listener object.
        ConnectSDK.getInstance().registerNofityListener(ConnectSDK.getInstance().getPersistentConnectId(), iConnectNotifyListener);

        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeshScenesActivity.startMeshScenesActivty(HomeActivity.this, "1", "2", "buttonName");
            }
        });
    }

    //清除旧的Fragment
    private void doRemoveOldFragment(){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tags.length; i++){
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tags[i]);
            if(fragment != null){
                transaction.remove(fragment);
            }
        }
        transaction.commitNowAllowingStateLoss();
    }

    private void initMeshSdk() {
        // Passes the application context, so the mesh manager is not tied to this activity's
        // lifetime.
        MeshDeviceMgr.getInstance().init(getApplicationContext());
    }

    /**
     * Starts user tracking and then queries for and loads a new patch through
     * SopHixUTCrashAPIHelper.
     */
    private void launchUT() {
        if( CountryUtils.judgeIsChina(this) ){
            SopHixUTCrashAPIHelper.startUT();
            SopHixUTCrashAPIHelper.queryAndLoadNewPatch();
        }else {
            SopHixUTCrashAPIHelper.startUT();
            SopHixUTCrashAPIHelper.queryAndLoadNewPatch();
        }
    }

    /**
     * Binds each tab's button and icon, marks only the icon at index as selected and attaches the
     * shared click listener. For example, initTabs(1) selects icon 1 and clears icons 0 and 2. An
     * index outside 0..2 selects nothing and leaves tabIndex unchanged.
     */
    private void initTabs(int index) {
        for(int i = 0 ; i < tabBtnIds.length ; i ++){
            tabBtns[i] = (LinearLayout) findViewById(tabBtnIds[i]);
            tabIms[i] = (ImageView) findViewById(tabImIds[i]);
            if(i == index){
                tabIndex = index;
                tabIms[i].setSelected(true);
            }else {
                tabIms[i].setSelected(false);
            }
            tabBtns[i].setOnClickListener(tabBtnClick);
        }
    }

    /**
     *底部tab的点击切换事件
     */
    public View.OnClickListener tabBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Maps the clicked button's id to a tab index; a view with any other id is ignored.
            int id = v.getId();
            if(id == R.id.tabBtnHouse){
                fragmentChenge(0);
            }else if(id == R.id.tabBtnScene){
                fragmentChenge(1);
            }else if(id == R.id.tabBtnMe){
                fragmentChenge(2);
            }
        }
    };

    /**
     *底部tab的切换
     * @param index 点击tab的索引
     */
    private void fragmentChenge(int index) {
        // Tapping the tab already shown does nothing, so no tracking event is recorded for it.
        if (index != tabIndex) {
            HomeTabUTUserTrack(index);
            for(int i = 0 ; i < 3 ; i ++) {
                if (i == index) {
                    tabIms[i].setSelected(true);
                } else {
                    tabIms[i].setSelected(false);
                }
            }
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // A fragment added earlier is only shown while the previous one is hidden, which keeps
            // its view state; a first visit adds it under its tag.
            if(fragments[index].isAdded()) {
                ft.show(fragments[index]).hide(fragments[tabIndex]).commitAllowingStateLoss();
                // tabIndex changes only after the transaction is built, because hide() must target
                // the fragment of the old index.
                tabIndex = index;
            } else {
                try {
                    ft.add(R.id.homeContent,fragments[index], tags[index]).show(fragments[index]).hide(fragments[tabIndex]).commitAllowingStateLoss();
                    tabIndex = index;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    ALog.d(TAG, "add fragment error try show");
                    getSupportFragmentManager().beginTransaction().show(fragments[index]).hide(fragments[tabIndex]).commitAllowingStateLoss();
                    tabIndex = index;
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current tab so that recreation, including the recreate() in onLanguageChenge,
        // reopens the same tab.
        outState.putInt(TAB_INDEX_KEY, tabIndex);
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Only logs the IoT credential identity; nothing else reads it.
        getIdentity();
        ILog.d(TAG, "onPostCreate");
        checkUpgrade();

        // Builds that are not the public edition and whose edition is not "debugtest" get a small
        // overlay button that routes to the func page.
        if (!EditionUtil.isPublicEdition()
                && !EditionUtil.getEditionDetermine().equalsIgnoreCase("debugtest")) {
            TextView logTv = new TextView(this);
            logTv.setText("调试");
            logTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!EditionUtil.isPublicEdition()) {
                        Toast.makeText(HomeActivity.this, "Build date:aar build", Toast.LENGTH_LONG).show();
                    }
                    Router.getInstance().toUrl(HomeActivity.this,"ilop://func");
                }
            });
            logTv.setBackgroundColor(Color.BLUE);
            logTv.setTextColor(Color.WHITE);
            // The status bar height is only queried on KITKAT and later; on earlier versions it
            // stays 0 and the overlay sits at the very top.
            int statusBarHeight = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
            }
            logTv.setPadding(50,0,50,0);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.LEFT;
            params.topMargin = statusBarHeight;
            // Converts a 40dp left margin to pixels; on a display with density 3.0 this gives
            // 120px.
            params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
            addContentView(logTv,params);
        }
    }

    /**
     *检测更新
     */
    private void checkUpgrade() {
        // A new helper is created on each onPostCreate; the weak reference lets the request
        // outlive the activity without holding it, and onDestroy destroys the helper.
        upgradeHelper = new UpgradeHelper();
        upgradeHelper.requestForceUpgradeInfo(new WeakReference<>(this));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Tells the record-log popup that the home page is in front; onPause clears the flag.
        RecordDeviceLogPopup.isHomePage = true;
        RecordDeviceLogPopup.getInstance(HomeActivity.this).setVisible(View.VISIBLE);

        // When signed out, scanning stops, the login welcome page opens and the activity finishes,
        // so none of the later resume steps run.
        if (!LoginBusiness.isLogin()){
            ILopScanHelper.getHelper().stopLoopScan();
            Router.getInstance().toUrl(getApplicationContext(), "https://com.aliyun.iot.ilop/page/loginWelcome");
            finish();
        } else {
            // The permission check runs at most once per instance. On devices whose
            // Build.MANUFACTURER matches the checked vendor, it is skipped once
            // onRequestPermissionsResult has stored a denial, and hasShow then stays false.
            if (!hasShow.get()) {
                if ("HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)) {
                    if (!SpUtil.getBoolean(getApplicationContext(), "commit_is_refuse_permissions", false)) {
                        JurisdicteManager.getIntance().checkJurisdict(new WeakReference<Activity>(HomeActivity.this));
                        hasShow.set(true);
                    }
                } else {
                    //申请运行时权限
                    JurisdicteManager.getIntance().checkJurisdict(new WeakReference<Activity>(HomeActivity.this));
                    hasShow.set(true);
                }
            }

            // Subscribes to scan events before the scan timer can fire, so results found by that
            // scan reach onILopScanEventMessage.
            initEventBus();
            querFindSetting = ILopScanUtils.querFindSetting();
            if(querFindSetting){
                // The scan is only scheduled when the discovery setting is on; the timer then
                // delays the first scan, see startResumeTimer.
                startResumeTimer();
            }

            Intent intent = getIntent();
            Uri uri = intent.getData();
            if (uri != null) {
                String url = uri.getQueryParameter("url");
                if (url != null && isUrlInExport(url)) {
                    // The intent data is cleared before routing, so a later resume with the same
                    // intent does not route to the URL again.
                    intent.setData(null);
                    Router.getInstance().toUrl(this, url);
                }
            }
        }
    }

    /**
     * Plain substring test: a URL containing "auth" or "account" anywhere passes, while a null or
     * empty string returns false.
     */
    private boolean isUrlInExport(String url){
        if(TextUtils.isEmpty(url))
            return false;

        boolean inExport = url.contains("message") ||
                url.contains("tmallgenie")||
                url.contains("auth")||
                url.contains("account");

        return inExport;
    }



    private void initEventBus(){
        if(isNeedInitEventBus){
            // The flag is cleared first, so repeated resumes without a pause in between do not
            // register the method twice.
            isNeedInitEventBus = false;
            EventBus.getDefault().register(this, "onILopScanEventMessage", ILopScanEventMessage.class);
        }
    }

    public void onLanguageChenge(RefreshUIBean event){
        ALog.d(TAG, "onLanguageChenge type = " + event.type);
        // Type 1 re-initialises the record-log popup after 1000 ms through the handler; any other
        // type recreates the activity, which restores the tab through onSaveInstanceState.
        if(event.type == 1){
            handler.sendEmptyMessageDelayed(4,1000);
        }else {
            recreate();
        }

    }

    public void onILopScanEventMessage(ILopScanEventMessage eventMessage) {
        ALog.d(TAG, "onILopScanEventMessage type->" + eventMessage.eventType);
        // Only eventType 1 (new devices found) is handled; other types are just logged.
        if(eventMessage.eventType == 1){
            //发现新设备
            if(!querFindSetting){
                return;
            }
            if(eventMessage.data != null){
                List<DeviceFindData> data = new ArrayList<>();
                // The payload is copied into a new list with an unchecked cast; elements that are
                // not DeviceFindData would only fail when read in the loop.
                data.addAll((List<DeviceFindData>)eventMessage.data);
                if(data.size() > 0){
                    // Shows the view for the first non-null item the helper accepts and passes the
                    // whole list along. For example, with [A, B, C] where only B qualifies, the
                    // call is showFindDeviceView(B, [A, B, C]); null items are skipped.
                    for (DeviceFindData item : data){
                        if(item != null){
                            try {
                                ALog.d(TAG, "首页发现的设备:" + item.getMac());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if(DeviceFindUISDKHelper.isNeedShowFindDeviceView(item.getType(), item.getMac())){
                                showFindDeviceView(item, data);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    //展示发现设备
    private void showFindDeviceView(DeviceFindData type, List<DeviceFindData> data){
        // No device prompt appears while the home fragment is in edit mode; the cast assumes slot
        // 0 holds the UserHomeFragment created in onCreate.
        if(((UserHomeFragment)fragments[0]).isEdit()){
            return;
        }
        DeviceFindUISDKHelper.getInstance().showFindDeviceView(type, data, this, "home");
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent: ");
        super.onNewIntent(intent);
        Uri uri = intent.getData();
        if (uri != null) {
            String url = null;
            try {
                // Decodes the whole data URI; if decoding fails, url stays null and handling falls
                // through to the extras below.
                url = URLDecoder.decode(uri.toString(),"utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // A message-center link opens the message page and skips the homeId and openGroup
            // extras.
            if (url != null && url.contains("https://iot.aliyun.com/page/messagecenter")) {
                Router.getInstance().toUrl(this,"https://com.aliyun.iot.ilop/page/message");
                return;
            }
        }
        UserHomeFragment homeFragment = null;
        if(fragments != null && fragments[0] != null && fragments[0] instanceof UserHomeFragment){
            homeFragment = (UserHomeFragment)fragments[0];
        }

        // Both extras may apply to one intent: a non-empty homeId refreshes the home fragment
        // first, then openGroup shows its group view.
        boolean isOpenGroup = intent.getBooleanExtra("openGroup",false);
        String homeId = intent.getStringExtra("homeId");
        if(!TextUtils.isEmpty(homeId)){
            if(homeFragment != null){
                homeFragment.refreshPage(homeId);
            }
        }
        Log.d(TAG, "onCreate: openGroup="+isOpenGroup);
        if(isOpenGroup){
            if(homeFragment != null){
                homeFragment.showGroup();
            }
        }
    }

    @Override
    public void onPause() {
        // Cancels the pending scan timer, drops the scan subscription and stops any running loop
        // scan, so nothing scans while this screen is paused.
        stopResumeTimer();
        cleanEventBus();
        ILopScanHelper.getHelper().stopLoopScan();
        RecordDeviceLogPopup.isHomePage = false;
        super.onPause();
    }

    //复位计时器
    public Timer resumeTimer;
    /**
     * Schedules one delayed start of the loop scan, 5 s by default. lastScanTime and scanTime
     * throttle rapid resumes: from the third start within 30 s of the previous one, the delay
     * stretches to end 30 s after that previous start. For example, resumes at 0 s, 10 s and 14 s
     * get delays of 5 s, 5 s and 26 s.
     */
    private void startResumeTimer(){
        // Any pending timer is cancelled first, so at most one scan start is scheduled.
        stopResumeTimer();
        resumeTimer = new Timer();
        long delay = 5*1000;
        if(lastScanTime > 0 && (System.currentTimeMillis() - lastScanTime) < 30 * 1000){
            if(scanTime > 1){
                delay = 30 * 1000 - System.currentTimeMillis() + lastScanTime;
            }
        }else {
            // A gap of 30 s or more, or the very first start, begins a new burst; scanTime becomes
            // 1 just below.
            scanTime = 0;
        }
        lastScanTime = System.currentTimeMillis();
        scanTime ++;
        resumeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's thread, so the scan is started on the UI
                // thread; querFindSetting is checked again there in case it changed.
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ALog.d(TAG, "delay time start");
                        if(querFindSetting){
                            // If another screen already runs the loop scan, this one leaves it
                            // alone instead of starting a second one.
                            if(!ILopScanHelper.getHelper().isStartLoopScan()){
                                ILopScanHelper.getHelper().startLoopScan(null, true, false, "home");
                            }else {
                                ALog.d(TAG, "other view is start");
                            }
                        }
                    }
                });
            }
        }, delay);
    }

    /**
     * lastScanTime is the wall-clock time of the last timer start and scanTime counts starts in
     * the current burst; only startResumeTimer reads or writes them.
     */
    public long lastScanTime = 0;
    public int scanTime = 0;
    /**
     * Cancels and clears the timer; calling it when no timer is pending does nothing to the timer.
     */
    private void stopResumeTimer(){
        if(resumeTimer != null){
            resumeTimer.cancel();
            resumeTimer = null;
        }

        int uid = 648;
        long tcpRxBytes = TrafficStats.getUidRxBytes(uid);
    }

    /**
     * Removes only the ILopScanEventMessage subscription, so RefreshUIBean events still arrive
     * while paused; the flag lets the next resume register again.
     */
    private void cleanEventBus(){
        isNeedInitEventBus = true;
        EventBus.getDefault().unregister(this,ILopScanEventMessage.class);
    }

    //测试用
    private void test(){
        String json = "{\"image\":\"http://iotx-paas-admin.oss-cn-shanghai.aliyuncs.com/publish/image/1585738057372.png\",\"isBindSuccess\":false,\"isLocal\":false,\"isWiFiSuccess\":false,\"mac\":\"78:DA:07:6B:5F:E2\",\"modelType\":\"2\",\"netType\":5,\"port\":0,\"productKey\":\"a1PGZndFsPQ\",\"productName\":\"Tmesh灯M\",\"resetFlag\":false,\"type\":7}";
        DeviceFindData data = JSON.parseObject(json, DeviceFindData.class);
        List<DeviceFindData> list = new ArrayList<>();
        list.add(data);
        showFindDeviceView(list.get(0), list);
    }

    @Override
    public void onDestroy() {
        // Releases the upgrade helper created in checkUpgrade before the activity goes away.
        if (upgradeHelper != null) {
            upgradeHelper.destroy();
            upgradeHelper = null;
        }

        // The process-lifecycle observer is removed here, so onEnterForeground no longer fires for
        // this instance.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);

        ConnectSDK.getInstance().unregisterNofityListener(iConnectNotifyListener);

        super.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        // The class-wide unregister on the older bus also drops the RefreshUIBean subscription
        // that cleanEventBus leaves in place.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ILog.d(TAG,"onActivityResult");
        // Forwards results only to the fragment of the current tab, found by its tag; the other
        // two tabs never receive them.
        String tag = tags[tabIndex];
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if(fragment != null){
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Delay in milliseconds used while an activity transition runs and, always, when no specific
     * alarm is given.
     */
    private static final long ALARM_POPUP_DEBUG_TIME = 350;

    private void showAlarmPopup(@Nullable Alarm alarm) {
        // No popup is scheduled for an activity that is finishing or destroyed.
        if (isDestroyed() || isFinishing()) {
            return;
        }

        // For example: an alarm with no transition posts after 0 ms, an alarm during a transition
        // on API 26 or later posts after 350 ms, and a null alarm always posts after 350 ms.
        long transitionDelay = 0;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O && isActivityTransitionRunning()){
            transitionDelay = ALARM_POPUP_DEBUG_TIME;
        }

        // 无指定alarm时总是延迟弹出
        long popupDelay = alarm != null ? transitionDelay : ALARM_POPUP_DEBUG_TIME;

        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                //优先使用当前alarm, 否则从全局的中心查询
                Alarm unread = Alarm.checkUnreadNotification(getApplication());
                Alarm a = alarm != null ? alarm : unread;

                if (a != null) {
                    ILog.d(TAG, "app back to foreground, alert dialog showing");
                    AlarmPopupActivity.show(HomeActivity.this, a);
                }
            }
        }, popupDelay);
    }

    @Subscribe
    public void onAlarmPopupEvent(AlarmPopupActivity.PopupEvent event) {
        showAlarmPopup(event.alarm);
    }

    /**
     * Shared flag for the once-per-instance permission check; onCreate resets it and onResume sets
     * it after asking.
     */
    public AtomicBoolean hasShow = new AtomicBoolean(false);

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission manager handles the result first. Then, on devices whose
        // Build.MANUFACTURER matches the checked vendor, the first denied entry stores a
        // preference that stops onResume from asking again.
        JurisdicteManager.getIntance().onRequestPermissionsResult(this,requestCode,permissions,grantResults);
        if ("HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)) {
            if (!SpUtil.getBoolean(getApplicationContext(), "commit_is_refuse_permissions", false)) {
                for (int i:grantResults){
                    //授权权限失败逻辑
                    if (i == PackageManager.PERMISSION_DENIED){
                        SpUtil.putBoolean(getApplicationContext(),"commit_is_refuse_permissions",true);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Asks for external storage write access only if it is not granted yet; the answer arrives in
     * onRequestPermissionsResult with request code 0x1111.
     */
    public void requestPower() {
        //判断是否已有存储权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            //申请WRITE_EXTERNAL_STORAGE权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0x1111);
        }
    }

    /**
     * Records a tab-switch event for the home (0) and intelligence (1) tabs; switching to the mine
     * tab records nothing.
     */
    private void HomeTabUTUserTrack(int index){
        if (index == 0) {
            Map<String, String> args = new HashMap<>();
            args.put("pageName", "home");
            args.put("actionType", "click");
            UTUserTrack.record("###onSwitchTab", args);
        }else if (index == 1) {
            Map<String, String> args = new HashMap<>();
            args.put("pageName", "intelligence");
            args.put("actionType", "click");
            UTUserTrack.record("###onSwitchTab", args);
        }
    }

    /**
     * Returns early if the credential manager is null; otherwise it only logs the identity.
     */
    private void getIdentity() {
        IoTCredentialManageImpl iotCredentialManage = IoTCredentialManageImpl.getInstance(AApplication.getInstance());
        if(iotCredentialManage == null){
            return;
        }
        String identity = iotCredentialManage.getIoTIdentity();
        ILog.d(TAG, "identity：" + identity);
    }

    /**
     * ProcessLifecycleOwner sends ON_START when the whole app comes to the foreground, not on each
     * activity start, so an unread alarm is shown after the 350 ms delay.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onEnterForeground() {
        showAlarmPopup(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the home tab, a true result from the fragment's onBack makes this return false
        // without calling super. Otherwise back hides the record popup and moves the task to the
        // background instead of finishing the activity.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(tabIndex == 0){
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tags[tabIndex]);
                if(fragment != null && (fragment instanceof UserHomeFragment)){
                    UserHomeFragment homeFragment = (UserHomeFragment)fragment;
                    boolean isDoBack = false;
                    if (homeFragment != null){
                        isDoBack = homeFragment.onBack();
                    }
                    if(isDoBack){
                        return false;
                    }
                }
            }
            RecordDeviceLogPopup.getInstance(HomeActivity.this).setVisible(View.GONE);
            moveTaskToBack(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Reacts only to topics containing "thing/event/notify" that carry data, reading
     * params.value.operation and iotId from the JSON payload. operation defaults to "bind" when
     * fields are missing, so only an exact "Unbind" while Constant.isLogout is false posts the two
     * messages.
     */
    public IConnectNotifyListener iConnectNotifyListener = new IConnectNotifyListener() {
        @Override
        public void onNotify(String connectId, String topic, AMessage amessage) {
            try {
                ALog.d(TAG, "iConnectNotifyListener :" + topic);
                if (topic.contains("thing/event/notify") && amessage.data != null) {
                    String dataValue = "";

                    try {
                        if (amessage.data instanceof String) {
                            dataValue = (String) amessage.data;
                            ALog.d(TAG, "thing/event/notify amesage.data is string!");
                        } else {
                            // Data that is not a String is treated as UTF-8 bytes; any other type
                            // throws ClassCastException, which the outer catch logs.
                            dataValue = new String((byte[]) amessage.data, "UTF-8");
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    String operation = "bind";
                    String iotId = null;
                    if (dataValue != null && !dataValue.isEmpty()) {
                        JSONObject jsonObject = JSON.parseObject(dataValue);
                        if (jsonObject != null && !jsonObject.isEmpty()){
                            JSONObject paramsObj = jsonObject.getJSONObject("params");
                            if (paramsObj != null && !paramsObj.isEmpty()) {
                                JSONObject value = paramsObj.getJSONObject("value");
                                if (value != null && !value.isEmpty()) {
                                    // getString returns null for a missing key, and
                                    // "Unbind".equals(null) is false, so such payloads post
                                    // nothing.
                                    operation = value.getString("operation");
                                    iotId = value.getString("iotId");
                                }
                            }
                        }
                    }

                    ALog.d(TAG, "operation:" + operation+" !Constant.isLogout:"+!Constant.isLogout);

                    if ("Unbind".equals(operation) && !Constant.isLogout) {
                        final DeviceStatusMessage deviceStatusMessage = new DeviceStatusMessage();
                        deviceStatusMessage.type = "deviceStatus";
                        deviceStatusMessage.bindType = operation;
                        deviceStatusMessage.iotId = iotId;
                        final SceneEventMessage sceneEventMessage = new SceneEventMessage();
                        sceneEventMessage.type = "update";
                        sceneEventMessage.message = "lookPanelUpdata";
                        sceneEventMessage.subType = null;
                        ALog.d(TAG, " pre post deviceStatus and lookPanelUpdata");
                        postSendMessage(deviceStatusMessage, sceneEventMessage);
                    }
                }
            } catch (Exception exp) {
                exp.printStackTrace();
                ALog.e(TAG, "", exp);
            }
        }

        @Override
        public boolean shouldHandle(String s, String s1) {
            return true;
        }

        @Override
        public void onConnectStateChange(String s, ConnectState connectState) {
        }
    };

    /**
     * The notify callback can arrive off the main thread, so both posts are moved to the UI
     * thread, the device status first and then the scene-panel update.
     */
    private void postSendMessage(final DeviceStatusMessage deviceStatusMessage, final SceneEventMessage sceneEventMessage) {
        ThreadTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ALog.d(TAG, " EventBus send deviceStatus and lookPanelUpdata");
                EventBus.getDefault().post(deviceStatusMessage);
                EventBus.getDefault().post(sceneEventMessage);
            }
        });
    }


}
