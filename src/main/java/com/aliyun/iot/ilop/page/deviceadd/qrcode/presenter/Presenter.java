/*
 * Runs the shared device-provisioning flow; concrete subclasses supply start and cancelProvision.
 * It shows the progress and device-AP fragments, binds the found device through
 * DeviceBindBusiness, and on success either opens the device guide page or, for NET_WIFI devices,
 * only flags a batch query. startTimer starts a main-looper Handler that ticks once a second. Each
 * tick turns elapsed time minus paused time into a three-stage progress value and calls onTimeout
 * once doTimoutTime runs out. The mProvisionStopped flag is shared with the bind callbacks, so
 * results that arrive after stopProvision are dropped.
 */
package com.aliyun.iot.ilop.page.deviceadd.qrcode.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.CallSuper;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.add.LinkType;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.component.find.service.ILopScanHelper;
import com.aliyun.iot.component.find.ui.DeviceFindUISDKHelper;
import com.aliyun.iot.event.RefreshMyDeviceEvent;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.bind.Device;
import com.aliyun.iot.ilop.page.bind.DeviceBindBusiness;
import com.aliyun.iot.ilop.page.bind.LinkUTBindingCallBack;
import com.aliyun.iot.ilop.page.bind.OnBindDeviceCompletedListener;
import com.aliyun.iot.ilop.page.device.add.qrcode.R;
import com.aliyun.iot.ilop.page.deviceadd.offlinelog.DeviceDiagnose;
import com.aliyun.iot.ilop.page.deviceadd.offlinelog.DeviceOffLogHelper;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.DeviceApFragment;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.ProgressFragment;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.ProvisionActivity;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.model.SimpleModel;
import com.aliyun.iot.utils.BroadcastHelper;

import de.greenrobot.event.EventBus;

/**
 * Presentor常规能力:开始配网、取消配网、超时处理
 * 子类有具体实现
 */
public abstract class Presenter {

    public static final String TAG = "provision-Presenter";

    public static final boolean DEBUG_LOCAL = true;
    public static final int DEVICE_DETAIL_REQUEST_CODE = 1004;
    public static final int SETTING_TYPE_WORK_WIFI = 1;
    public static final int SETTING_TYPE_DEVCIE_AP_WIFI = 2;

    /**
     * Shared singleton that holds productKey, deviceName, token and netType for the current
     * provisioning run.
     */
    public final SimpleModel mModel;

    public final ProvisionActivity mActivity;

    /**
     * Full progress span in seconds; startTimer derives oneTime and twoTime from it, and
     * doBindDevice copies it into doTimoutTime.
     */
    public int mTimeoutS = 120;
    /**
     * 第一阶段时长(秒)，占据整个进度条的50%
     */
    public int oneTime;
    /**
     * 第二阶段时长(秒)，占据进度条的50-90%
     */
    public int twoTime;
    /**
     * 超时时间(秒)，开始绑定后改为mTimeoutS
     */
    public int doTimoutTime = 60;

    public String mWiFiFrameOssKey;
    public String mErrorMsg;
    public String mErrorCode;

    /**
     * Set only when a tick reaches doTimoutTime; startTimer clears it.
     */
    public boolean mTimeout;
    /**
     * Once true, onSuccess and onFailed from the bind listener return without acting; bindDevice
     * and onRetry reset it.
     */
    public boolean mProvisionStopped;
    public boolean mStopped;

    public long mStartTimeMs;
    public String devicePageRouterUrl;
    public Handler mUiHandler;

    public ProgressFragment mProgressFrag;
    public DeviceApFragment deviceApFragment;

    public String deviceIotId;
    public String devicePK;
    public String deviceDN;

    public DeviceBindBusiness mBindBusines;
    /**
     * While true, ticks are not processed; passueTime accumulates the milliseconds spent paused so
     * they are not counted as elapsed time.
     */
    public boolean isPasue = false;
    public long startPassueTime;
    public long passueTime = 0;

    public String iotId;
    public String pk;
    public String dn;
    public String pageRouterUrl;

    /**
     * While true, reaching the timeout neither reports it nor schedules another tick, so the loop
     * silently ends.
     */
    public boolean isQueryBatch = false;
    public String jumpType;

    public DeviceInfo deviceInfo;

    public Presenter(final ProvisionActivity activity) {
        mActivity = activity;
        mModel = SimpleModel.getInstance();
        mUiHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                // Any queued message counts as one tick. A tick that arrives while paused only
                // logs and does not reschedule, so the loop stays idle until continueTime posts a
                // new message.
                if (!isPasue) {
                    updateProgress();
                } else {
                    ALog.d(TAG, "time isPasue");
                }
            }
        };
    }

    /**
     * Computes elapsed time without pauses, maps it to a progress percent, pushes it to the
     * progress fragment if one is present, and schedules the next tick one second later; past
     * doTimoutTime it reports the timeout instead.
     */
    private void updateProgress() {
        long time = (System.currentTimeMillis() - mStartTimeMs);
        ALog.d(TAG, "updateProgress time->" + time);
        time = time - passueTime;
        ALog.d(TAG, "updateProgress2 time->" + time);
        // doTimoutTime is 60 until binding starts. With the defaults, the timeout therefore lands
        // in stage two (at 60000 ms: 50 + (20000/60000)*40 = 63). Stage three is reached only
        // after doBindDevice raises the limit to mTimeoutS.
        if (time < (doTimoutTime * 1000)) {
            if (mProgressFrag != null) {
                ALog.d(TAG, "time:" + time + " doTimoutTime:" + doTimoutTime);
                int progress = 0;
                // Stage one reduces to 50 * time / (oneTime*1000). For example, with oneTime 40
                // and time 20000 ms, the progress is 25.
                if (time < (oneTime * 1000)) {
                    float speed = mTimeoutS * 0.5f / oneTime;
                    ALog.d(TAG, "speed:" + speed);
                    progress = (int) ((((speed * time) / (mTimeoutS * 1000.0f)) * 100));
                } else if (time < ((oneTime + twoTime) * 1000)) {
                    float y = ((mTimeoutS * 0.90f / (oneTime + twoTime) * (time - (oneTime * 1000))) / (twoTime * (mTimeoutS * 0.90f / (oneTime + twoTime)) * 1000.0f));
                    int p1 = (int) (y * 40);
                    ALog.d(TAG, "time <50s   time=" + (time - (oneTime * 1000)) + "  p=" + y + " p2=" + p1);
                    progress = 50 + p1;
                } else {
                    float y = ((0.96f * mTimeoutS / mTimeoutS * (time - ((oneTime + twoTime) * 1000))) / ((mTimeoutS - oneTime - twoTime) * (0.96f * mTimeoutS / mTimeoutS) * 1000.0f));
                    int p1 = (int) (y * 6);
                    ALog.d(TAG, "time >50s   time=" + (time - ((oneTime + twoTime) * 1000)) + "  p=" + y + " p2=" + p1);
                    progress = 90 + p1;
                }

                doUpgradeProgress(progress);
            }
            mUiHandler.sendEmptyMessageDelayed(0, 1000);
        } else {
            // Returning here posts no further message, so the progress loop ends without onTimeout
            // being called.
            if (isQueryBatch) {
                ALog.d(TAG, "doing beach seach isQueryBatch->" + isQueryBatch);
                return;
            }
            mTimeout = true;
            onTimeout(doTimoutTime);
            // onTimeout in this class already stops the timer through stopProvision; this call
            // also covers subclass overrides that skip it.
            stopTimer();
        }
    }

    public void addDeviceApFragment() {
        // Fragment changes are posted to the UI thread so this method can be called from SDK
        // callback threads.
        ThreadTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.dismissLoading();
                deviceApFragment = new DeviceApFragment();
                mActivity.addFragment(deviceApFragment, true);
            }
        });
    }

    /**
     * This overload always adds the progress fragment to the back stack.
     */
    public void addProgressFragment(String jumpType) {
        this.jumpType = jumpType;
        addProgressFragment(true, jumpType);
    }

    public void addProgressFragment(boolean addToBackStack, String jumpType) {
        this.jumpType = jumpType;
        // jumpType reaches the fragment as the "JumpType" argument. mProgressFrag is replaced, so
        // ticks update only the newest fragment.
        mProgressFrag = new ProgressFragment();

        Bundle mBundle = new Bundle();
        mBundle.putString("JumpType", jumpType);

        mProgressFrag.setArguments(mBundle);
        mActivity.addFragment(mProgressFrag, addToBackStack);
    }

    /**
     * Hooks from here down to onSsidPasswordReady are empty in this class and do nothing unless a
     * subclass overrides them.
     */
    public void onTryAnotherMethod() {
    }

    public void onRetry() {
        mProvisionStopped = false;
    }

    public void onTimeout(int timeout) {
        ALog.d(TAG, "onTimeouts mTimeoutS:" + timeout);
        stopProvision();
    }

    /**
     * Overrides must call super so the pending ticks are removed and mStopped is set.
     */
    @CallSuper
    public void destroy() {
        mStopped = true;
        stopTimer();
    }

    public abstract void start();

    public abstract void cancelProvision();

    /**
     * Overrides must call super. It sets the flag that bind callbacks check, stops ticking, and
     * marks any active bind as cancelled.
     */
    @CallSuper
    public void stopProvision() {
        mProvisionStopped = true;
        stopTimer();
        if (mBindBusines != null) {
            mBindBusines.setCancelled(true);
        }
    }

    public void onBackPressed() {
    }


    public void onShowHelp() {
    }

    public void errorDiagnosis() {
    }

    public void cleanWiFiPassword() {
    }

    public void onQrcodeNextStep() {
    }

    public void onGuideOk(String resp) {
    }

    public void onGuideHotSpotOk() {
    }

    public void onSsidPasswordReady(String ssid, String passwrod, String token) {

    }

    /**
     * Builds the DeviceInfo from the shared model. linkType is left unset here, so the Device gets
     * whatever DeviceInfo defaults to.
     */
    public void bindDevice() {
        DeviceInfo device = new DeviceInfo();
        device.productKey = mModel.productKey;
        device.deviceName = mModel.deviceName;
        device.token = mModel.token;
        bindDevice(device);
    }

    public void bindDevice(DeviceInfo deviceInfo) {
        bindDevice(deviceInfo, false, null);
    }

    public void bindDevice(DeviceInfo deviceInfo, boolean isNeedAuth) {
        bindDevice(deviceInfo, isNeedAuth, null);
    }

    public void bindDevice(DeviceInfo deviceInfo, LinkUTBindingCallBack linkUTBinding) {
        bindDevice(deviceInfo, false, linkUTBinding);
    }

    /**
     * When isComboMesh is true, a successful bind only stores iotId, pk, dn and pageRouterUrl on
     * this presenter and does not finish the flow.
     */
    public void bindDevice(DeviceInfo deviceInfo, final boolean isComboMesh, LinkUTBindingCallBack linkUTBinding) {
        // Clears the listener and UT callback on the previous DeviceBindBusiness before it is
        // replaced by a new one.
        if (mBindBusines != null) {
            mBindBusines.setOnBindDeviceCompletedListener(null);
            mBindBusines.setLinkUTBindingCallBack(null);
        }

        mBindBusines = new DeviceBindBusiness();
        mBindBusines.setLinkUTBindingCallBack(linkUTBinding);
        final Device device = new Device();
        device.pk = deviceInfo.productKey;
        device.dn = deviceInfo.deviceName;
        device.token = deviceInfo.token;
        device.linkType = deviceInfo.linkType;
        device.netType = mModel.netType;
        mBindBusines.setGroupId("");
        mBindBusines.setDevice(device);
        // Cleared before binding so that the new bind's callbacks are not ignored because an
        // earlier run was stopped.
        mProvisionStopped = false;
        ALog.d(TAG, "+-->bindDevice device:" + device);
        mBindBusines.bindDevice(new OnBindDeviceCompletedListener() {

            @Override
            public void doBindDevice() {
                ALog.d(TAG, "do bind deivce ");
                //开始绑定后超时时间延长到mTimeoutS
                doTimoutTime = mTimeoutS;
                ALog.d(TAG, "updata doTimoutTime->" + doTimoutTime);
            }

            @Override
            public void onSuccess(String iotId, String dn, String pageRouterUrl) {
                ALog.d(TAG, "+<--onSuccess iotId:" + iotId + " dn:" + dn + " pageRouterUrl:" + pageRouterUrl);
                if (mProvisionStopped) {
                    ALog.w(TAG, "return mProvisionStopped:" + mProvisionStopped);
                    return;
                }
                if (isComboMesh) {
                    Presenter.this.iotId = iotId;
                    Presenter.this.pk = device.pk;
                    Presenter.this.dn = dn;
                    Presenter.this.pageRouterUrl = pageRouterUrl;
                    return;
                }
                bindDeviceSuccess(iotId, device.pk, dn, pageRouterUrl);
            }

            @Override
            public void onFailed(Exception e, String errorCode, String localizedMsg) {
                ALog.w(TAG, "+<--onFailed e:" + e + " errorCode:" + errorCode + " localizedMsg:" + localizedMsg);
                if (mProvisionStopped) {
                    ALog.w(TAG, "return mProvisionStopped:" + mProvisionStopped);
                    return;
                }
                bindDeviceFailed(errorCode, localizedMsg);
            }
        });
    }

    /**
     * Finishes a successful bind by stopping ticks, opening the device guide page, removing the
     * device name from both find helpers, and finishing the activity.
     */
    public void bindDeviceEnd() {
        stopTimer();
        // The finish broadcast is sent only when the bind returned no device page router URL; the
        // Bundle built here is not attached to it.
        if (TextUtils.isEmpty(devicePageRouterUrl)) {
            Bundle mBundle = new Bundle();
            mBundle.putString("iotId", deviceIotId);
            BroadcastHelper.sendBroadcast(mActivity, "com.aliyun.iot.ilop.page.category.finish");
        }

        gotoDevicePanel(deviceIotId);
        DeviceFindUISDKHelper.getInstance().removeBachMac(deviceDN);
        ILopScanHelper.getHelper().removeFindDeviceByMac(deviceDN);
        mActivity.finishSuccess();
    }

    /**
     * The reported code is the bind code prefixed with "999103+"; for example, "6608" becomes
     * "999103+6608". A null or empty localizedMsg falls back to the generic system-failure string.
     */
    public void bindDeviceFailed(String errrorCode, String localizedMsg) {
        ALog.d(TAG, "bindDeviceFailed->errorCode:" + errrorCode + " localizedMsg:" + localizedMsg);
        stopTimer();
        mErrorCode = "999103+" + errrorCode;
        if (!TextUtils.isEmpty(localizedMsg)) {
            mErrorMsg = localizedMsg;
        } else {
            mErrorMsg = mActivity.getString(R.string.deviceadd_error_system_fail);
        }
        // Showing the failure fragment and stopping the diagnose log are wrapped in try/catch, so
        // any exception is only printed and this method returns normally.
        try {
            mActivity.addFailFragment(mErrorCode, mErrorMsg, mWiFiFrameOssKey);
            DeviceDiagnose.getInstance().stopDiagnoseLog(false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a sticky refresh event carrying the iotId, records the ids for the panel navigation,
     * and closes diagnose and offline logging before choosing how to finish.
     */
    public void bindDeviceSuccess(String iotId, String pk, String dn, String pageRouterUrl) {
        ALog.d(TAG, "bindDeviceSuccess->iotId:" + iotId + " pk:" + pk + " dn:" + dn + " pageRouterUrl:" + pageRouterUrl);
        final RefreshMyDeviceEvent tag = new RefreshMyDeviceEvent();
        tag.iotID = iotId;
        // Sticky posting keeps the event available to subscribers that register later.
        EventBus.getDefault().postSticky(tag);
        this.devicePageRouterUrl = pageRouterUrl;
        deviceIotId = iotId;
        devicePK = pk;
        deviceDN = dn;

        DeviceDiagnose.getInstance().stopDiagnoseLog(false, false);
        DeviceOffLogHelper.getInstance().clearDeviceLogInfo();

        //WiFi设备继续查询批量配网状态
        if (!TextUtils.isEmpty(mModel.netType) && mModel.netType.equals("NET_WIFI")) {
            ALog.d(TAG, "now netType =  NET_WIFI");
            queryDeviceHasBatch();
        } else {
            bindDeviceEnd();
        }
    }

    /**
     * In this class it only raises isQueryBatch, which stops the timer from reporting a timeout.
     * bindDeviceEnd is not reached on this path unless an override calls it.
     */
    public void queryDeviceHasBatch() {
        isQueryBatch = true;
        ALog.d(TAG, "isQueryBatch->" + isQueryBatch);
    }

    public void gotoDevicePanel(String iotId) {
        // Navigation happens only for a non-empty iotId; the PK, DN and router URL are taken from
        // the fields set in bindDeviceSuccess.
        if (!TextUtils.isEmpty(iotId)) {
            Bundle bundle = new Bundle();
            bundle.putString("IOTID", iotId);
            bundle.putString("PK", devicePK);
            bundle.putString("DN", deviceDN);
            bundle.putString("DevicePageRouterUrl", devicePageRouterUrl);
            ILog.e(TAG, "iotid:" + iotId + " pk:" + devicePK + " dn:" + deviceDN + " devicePageRouterUrl:" + devicePageRouterUrl);
            Router.getInstance().toUrl(mActivity, "https://com.aliyun.iot.ilop/page/device/deploy/guide", bundle);
        }
    }

    /**
     * Pausing applies only to ALI_SOFT_AP devices. Pending ticks are removed, which stops the
     * loop.
     */
    public void startTimePassue() {
        if (deviceInfo != null && (LinkType.ALI_SOFT_AP.getName().equals(deviceInfo.linkType))) {
            // continueTime subtracts this start time from the resume time to get the length of the
            // pause.
            startPassueTime = System.currentTimeMillis();
            isPasue = true;
            mUiHandler.removeMessages(0);
            ALog.d(TAG, "startTimePassue ->" + startPassueTime + " passueTime->" + passueTime);
        } else {
            ALog.d(TAG, "deviceInfo null or no ALI_SOFT_AP ");
        }
    }

    /**
     * Adds the length of this pause to passueTime, then posts an immediate tick to restart the
     * loop that the pause stopped. Calls made while not paused are ignored.
     */
    public void continueTime() {
        if (isPasue) {
            isPasue = false;
            ALog.d(TAG, "continueTime ->" + passueTime);
            long pasueTime = System.currentTimeMillis() - startPassueTime;
            ALog.d(TAG, "passuse time ->" + pasueTime);
            passueTime = passueTime + pasueTime;
            ALog.d(TAG, "new continueTime->" + passueTime);
            if (mUiHandler != null) {
                mUiHandler.sendEmptyMessage(0);
            }
        } else {
            ALog.d(TAG, "passuse not");
        }
    }

    /**
     * Resets every timer and pause field and starts a new run. This must precede any tick, because
     * oneTime, twoTime and mStartTimeMs are set only here.
     */
    public void startTimer() {
        ALog.d(TAG, "startTimer");
        mTimeout = false;
        isQueryBatch = false;
        passueTime = 0;
        startPassueTime = 0;
        isPasue = false;
        //第一阶段占据整个进度条的50%
        float k = 1.0f * mTimeoutS / 60;

        oneTime = (int) (k * 20);
        //第二阶段占据进度条的50-90%
        twoTime = (int) (k * 30);
        mStartTimeMs = System.currentTimeMillis();
        mUiHandler.sendEmptyMessage(0);
    }

    public void doUpgradeProgress(int progress) {
        ALog.d(TAG, "doUpgradeProgress progress:" + progress + " fragment:" + mProgressFrag);
        if (mProgressFrag != null) {
            mProgressFrag.updateProgress(progress);
        }
    }

    /**
     * Removing the pending tick ends the loop. Clearing isQueryBatch lets a later startTimer run
     * report timeouts again. The progress shown is left as it is.
     */
    public void stopTimer() {
        ALog.d(TAG, "stopTimer");
        isQueryBatch = false;
        mUiHandler.removeMessages(0);
    }
}
