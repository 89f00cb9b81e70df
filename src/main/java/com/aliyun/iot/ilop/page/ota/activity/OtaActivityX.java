/*
 * Drives an over-the-air firmware upgrade screen for one device, rendering a numbered upgrade
 * status and sending user actions to an OTAActivityHandler. Device identity comes from the
 * launching intent in initData; the handler then reports progress back through the IOTAActivity
 * callbacks, mostly showLoading, showLoaded, showTips and showUpgradeStatus. showUpgradeStatus is
 * the single state switch that changes the animated layout, the main button's text and enabled
 * state, and the shared fields mStatus and updating. An "execute" extra of 1 starts the upgrade
 * automatically once loading completes. Bluetooth-off prompts and a guarded finish keep the user
 * from leaving silently mid-upgrade.
 */
package com.aliyun.iot.ilop.page.ota.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.framework.region.RegionManager;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.bean.OTADeviceSimpleInfo;
import com.aliyun.iot.event.RefreshMyDeviceEvent;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.page.ota.R;
import com.aliyun.iot.ilop.page.ota.business.listener.IOTAConnectCallBack;
import com.aliyun.iot.ilop.page.ota.handler.OTAActivityHandler;
import com.aliyun.iot.ilop.page.ota.interfaces.IOTAActivity;
import com.aliyun.iot.ilop.page.ota.view.MineOTADialog;
import com.aliyun.iot.link.ui.component.BetterViewAnimator;
import com.aliyun.iot.link.ui.component.LinkAlertDialog;
import com.aliyun.iot.link.ui.component.LoadingCompact;
import com.aliyun.iot.link.ui.component.nav.UINavigationBar;
import com.aliyun.iot.ut.UTUserTrack;
import com.bumptech.glide.Glide;

import de.greenrobot.event.EventBus;

public class OtaActivityX extends BaseActivity implements IOTAActivity, View.OnClickListener, IOTAConnectCallBack,
        MineOTADialog.OnDialogButtonClickListener {

    public static final String TAG = "OTAActivity";

    public UINavigationBar mNavigationBar;

    public BetterViewAnimator mViewAnimator;

    public TextView mTips;

    public ImageView mProgress;

    public ImageView mUpdateBgView;

    public TextView mErrorText;

    public ImageView mArrowView;

    public TextView mButton;

    /**
     * Created in initHandler after initData; every use checks it for null because callbacks such
     * as showLoaded may arrive before it exists or after onDestroy.
     */
    public OTAActivityHandler mHandler;

    /**
     * Null only when reading the intent threw; onResume then skips refreshing entirely.
     */
    public OTADeviceSimpleInfo mSimpleInfo;

    /**
     * Last state passed to showUpgradeStatus; starts at 0, and onClick uses it to decide between
     * finishing, refreshing or requesting an update.
     */
    public int mStatus;

    /**
     * Stays true until an update is requested by a click or by auto-execute in showLoaded; while
     * true, the failure dialog is suppressed and, with mExecute == 1, state 0 is ignored.
     */
    public boolean mIsFirst = true;

    /**
     * True only while the last state was 1, 5 or 7; finish() reads it to ask before leaving.
     */
    public boolean updating = false;

    public MineOTADialog mRetryDialog;

    public static final String ARGS_IS_FROM_BONE = "execute";

    public ImageView mSuccessIcon;

    /**
     * Value of the "execute" intent extra; only 1 changes behaviour, turning on auto-start and the
     * "start using" label on success.
     */
    public int mExecute = 0;

    //蓝牙关闭
    public boolean turnOff = false;

    /**
     * Bluetooth-off dialog; non-null means one is already shown, which makes showBlueTurnOff a
     * no-op.
     */
    public LinkAlertDialog mDialog;

    /**
     * Evaluated once per instance at construction; falls back to "UNKNOWN" when no region is
     * stored, and is only used as a tracking attribute.
     */
    public String region = RegionManager.getStoredRegion() == null ? "UNKNOWN" : RegionManager.getStoredRegion().regionId;

    /**
     * Remembered by showTips so that returning to state 0 can restore the version text that the
     * loading states overwrite.
     */
    public String mLatestVersion = null;

    @Override
    public void isLoading() {
        // State 7 is one of the three loading states, so this starts the spinner and disables the
        // button.
        showUpgradeStatus(7);
    }

    @Override
    public void setUpDataButnShow(boolean show) {
        mButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 关闭蓝牙弹窗
     */
    @Override
    public void hideBlueTurnOff() {
        // Posted to the UI thread, the same thread that creates mDialog, so dismissal and clearing
        // the field cannot interleave with creation.
        ThreadTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            }
        });
    }

    /**
     * 蓝牙关闭提示
     */
    @Override
    public void showBlueTurnOff() {
        // Cheap early check on the calling thread; the runnable repeats it because two calls can
        // both pass here before either runnable has assigned mDialog.
        if (mDialog != null) {
            return;
        }
        turnOff = true;
        ThreadTools.runOnUiThread(new Runnable() {

            private void onBluetoothOffCancel(LinkAlertDialog dialog) {
                // Exiting the prompt drops the screen back to the pre-upgrade state 0.
                hideBlueTurnOff();
                showUpgradeStatus(0);
            }

            private void requestBluetoothEnable(LinkAlertDialog dialog) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Asks the system to turn Bluetooth on, using request code 17; onResume later
                // checks the adapter state because turnOff is already set.
                startActivityForResult(enableBtIntent, 17);
                hideBlueTurnOff();
            }

            @Override
            public void run() {
                if (mDialog != null) {
                    return;
                }
                mDialog = new LinkAlertDialog.Builder(OtaActivityX.this)
                        .setCancelable(false)
                        .setTitle(getString(R.string.ims_ota_quit_alert_title))
                        .setMessage(getString(R.string.ims_ota_bluetooth_disconnected))
                        .setMessageTextSize(16)
                        .setMessageNeedBold(true)
                        .setPositiveButton(getString(R.string.component_retry), ContextCompat.getColor(
                                OtaActivityX.this, com.aliyun.iot.ilop.component.R.color.color_custom_action), dialog -> {
                            requestBluetoothEnable(dialog);
                        }).setNegativeButton(
                                getString(R.string.ali_sdk_openaccount_text_exit),
                                ContextCompat.getColor(OtaActivityX.this,
                                        com.aliyun.iot.ilop.component.R.color.color_custom_action),
                                dialog -> onBluetoothOffCancel(dialog)).create();
                mDialog.show();
            }
        });
    }

    @Override
    public void onConnect(boolean isConnect) {
        // Disconnection maps to state 6, the retry layout with the Bluetooth message, and
        // connection to loading state 1.
        if (!isConnect) {
            showUpgradeStatus(6);
        } else {
            showUpgradeStatus(1);
        }
    }

    @Override
    public void onPositiveClick(MineOTADialog dialog) {
        // Positive button on the failure dialog only closes it, leaving the screen in whatever
        // state it is in.
        if (isFinishing()) {
            return;
        }
        dialog.dismiss();
    }

    @Override
    public void onNegativeClick(MineOTADialog dialog) {
        if (isFinishing()) {
            return;
        }
        dialog.dismiss();
        // Goes through the overridden finish(), so a confirmation still appears if an upgrade is
        // running.
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ilop_ota_activity_x);
        // Read before initView because initView chooses its first state from it.
        mExecute = getIntent().getIntExtra(ARGS_IS_FROM_BONE, 0);
        ALog.e(TAG, "execute: " + getIntent().getIntExtra(ARGS_IS_FROM_BONE, 0));
        initAppBar();
        setAppBarColorWhite();
        // Views must exist before initData and initEvent; initView also renders the first state,
        // so mButton is non-null from here on.
        initView();
        initData();
        initHandler();
        initEvent();
        // Runs after initData so the iotId attribute comes from the parsed device info, or an
        // empty string if parsing failed.
        UTUserTrack.record("ota_wifi_entrance",
                "region",
                region, "iotId", (mSimpleInfo != null ? mSimpleInfo.iotId : ""));
    }

    private void initHandler() {
        mHandler = new OTAActivityHandler(this);
        // The activity is passed both as the view and as the connection callback that receives
        // onConnect.
        mHandler.setConnectMac(this);
    }

    private void initData() {
        try {
            // A full serialized info object takes priority; the separate string extras below are
            // only a fallback.
            mSimpleInfo = (OTADeviceSimpleInfo) getIntent().getSerializableExtra("OTA_KEY_DEVICESIMPLE_INFO");
            if (mSimpleInfo == null) {
                String iotId = getIntent().getStringExtra("iotId");
                String deviceName = getIntent().getStringExtra("deviceName");
                String netType = getIntent().getStringExtra("netType");
                String moduleName = getIntent().getStringExtra("moduleName");
                ALog.d(TAG, "iotId：" + iotId + "deviceName：" + deviceName + "netType：" + netType + " moduleName: " + moduleName);
                mSimpleInfo = new OTADeviceSimpleInfo();
                mSimpleInfo.netType = netType;
                mSimpleInfo.iotId = iotId;
                // An empty or missing deviceName falls back to the productName extra, which may
                // itself be null.
                String name = TextUtils.isEmpty(deviceName) ? getIntent().getStringExtra("productName") : deviceName;
                mSimpleInfo.deviceName = name;
                mSimpleInfo.moduleName = moduleName;
            } else {
                ALog.d(TAG, "initData: " + JSON.toJSONString(mSimpleInfo));
            }
        } catch (Exception e) {
            // Any failure, such as the cast throwing, leaves the info null so onResume and the
            // click handler skip calls that need it.
            mSimpleInfo = null;
            e.printStackTrace();
        }
        setTitle();
    }

    private void initEvent() {
        mNavigationBar.setNavigationBackAction(view -> onNavigationBackClick(view));
        mButton.setOnClickListener(this);
    }

    private void initView() {
        mNavigationBar = (UINavigationBar) findViewById(R.id.navigation_bar);
        mNavigationBar.setTitle(R.string.systemUpgrade);
        mViewAnimator = (BetterViewAnimator) findViewById(R.id.view_animator);
        mButton = (TextView) findViewById(R.id.button);
        mErrorText = (TextView) findViewById(R.id.tv_error);
        mProgress = (ImageView) findViewById(R.id.progress_view);
        mArrowView = (ImageView) findViewById(R.id.arrow_view);
        mUpdateBgView = (ImageView) findViewById(R.id.update_bg_view);
        mTips = (TextView) findViewById(R.id.tv_tips);
        mSuccessIcon = (ImageView) findViewById(R.id.success_icon);
        stopAnimation();
        // Auto-execute starts directly in loading state 1 instead of the pre-upgrade state 0.
        if (mExecute == 1) {
            showUpgradeStatus(1);
        } else {
            showUpgradeStatus(0);
        }
    }

    private void onNavigationBackClick(View v) {
        finish();
    }

    @Override
    public void setTitle() {
        if (isFinishing()) {
            return;
        }
        mNavigationBar.setTitle(R.string.systemUpgrade);
    }

    @Override
    public void showLoadError(String error) {
        ALog.d(TAG, "showLoadError: " + error);
        if (isFinishing()) {
            return;
        }
        LoadingCompact.dismissLoading(this);
        // A load error replaces the current layout with the retry layout and stops the spinner
        // regardless of the state.
        showDeviceInfoError();
    }

    @Override
    public void showLoaded() {
        ALog.d(TAG, "showLoaded: ");
        if (isFinishing()) {
            return;
        }
        LoadingCompact.dismissLoading(this);
        // Auto-execute triggers the update here, once loading has finished, and clears mIsFirst so
        // later failures and state 0 are shown normally.
        if (mExecute == 1) {
            ALog.d(TAG, "auto execute");
            if (mHandler != null) {
                mHandler.requestUpdate();
            }
            mIsFirst = false;
        }
    }

    @Override
    public void showLoading() {
        ALog.d(TAG, "showLoading: ");
        if (isFinishing()) {
            return;
        }
        // Skips the blocking loading overlay during auto-execute when the page already shows its
        // own spinner for a loading state.
        if (isLoadingStatus(mStatus) && mExecute == 1) {
            return;
        }
        LoadingCompact.showLoading(this, ContextCompat.getColor(this, R.color.color_custom_action));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void showTips(String latestVersion) {
        ALog.w(TAG, "latestVersion: " + latestVersion);
        if (isFinishing()) {
            return;
        }
        // Ignored during loading states so the "do not power off" warning set by showUpgradeStatus
        // is not replaced; the version is then not stored either.
        if (isLoadingStatus(mStatus)) {
            return;
        }
        mLatestVersion = latestVersion;
        if (mTips != null) {
            mTips.setText(latestVersion);
        }
    }

    @Override
    public void showCurrentVersion(String v) {
        ALog.w(TAG, "showCurrentVersion: " + v);
    }

    @Override
    public void showUpgradeStatus(int state) {
        if (isFinishing()) {
            return;
        }
        if (mButton == null) {
            return;
        }
        // During auto-execute, before any request has been made, a reset to state 0 would undo the
        // initial loading view, so it is dropped.
        if (mIsFirst && mExecute == 1 && state == 0) {
            return;
        }
        ALog.d(TAG, "showUpgradeStatus: status = " + state);
        // States 1, 5 and 7 spin the progress icon; every other state stops it before the layout
        // changes.
        if (isLoadingStatus(state)) {
            startAnimation();
        } else {
            stopAnimation();
        }
        // Cleared first so that only the loading branch below leaves it true.
        updating = false;
        mStatus = state;
        switch (state) {
            case 0:
                ALog.i(TAG, "showUpgradeStatus: OTA_STATUS_PRE_LOAD");
                mViewAnimator.setDisplayedChildId(R.id.updating_layout);
                if (mLatestVersion != null) {
                    showTips(mLatestVersion);
                }
                mButton.setText(R.string.mine_ota_pre_upgrade);
                mButton.setEnabled(true);
                break;
            case 1:
            case 5:
            case 7:
                updating = true;
                ALog.i(TAG, "showUpgradeStatus: OTA_STATUS_LOADING");
                mTips.setText(R.string.doNotPower);
                mViewAnimator.setDisplayedChildId(R.id.updating_layout);
                mButton.setEnabled(false);
                mButton.setText(R.string.mine_ota_doing_upgrade);
                break;
            case 2:
                ALog.i(TAG, "showUpgradeStatus: OTA_STATUS_ERROR");
                showDeviceNoResponseError();
                UTUserTrack.record("ota_wifi_result",
                        "region",
                        region, "iotId", (mSimpleInfo != null ? mSimpleInfo.iotId :
                                ""), "result",
                        "fail");
                break;
            case 3:
                ALog.i(TAG, "showUpgradeStatus: OTA_STATUS_FAILURE");
                // The dialog is skipped while mIsFirst is true; the recursive call then redraws
                // the pre-upgrade layout and button, and sets mStatus to 0 only briefly.
                showUpgradeFailureDialog();
                // 升级失败, 回到待升级状态
                showUpgradeStatus(0);
                UTUserTrack.record("ota_wifi_result",
                        "region",
                        region, "iotId", (mSimpleInfo != null ? mSimpleInfo.iotId :
                                ""), "result",
                        "fail");
                break;
            case 4:
                ALog.i(TAG, "showUpgradeStatus: OTA_STATUS_DONE");
                // Called while mStatus still holds the previous value, so if that was a loading
                // state the success text is dropped by showTips' guard.
                showTips(getString(R.string.mine_ota_upgrade_success));
                Glide.with(mSuccessIcon).load(R.drawable.ic_ota_upgrade_success).into(mSuccessIcon);
                mViewAnimator.setDisplayedChildId(R.id.success_layout);
                if (mExecute == 1) {
                    mButton.setText(R.string.startUsing);
                } else {
                    mButton.setText(R.string.account_complete);
                }
                // Posted sticky, so a subscriber that registers later still receives the refresh
                // event.
                sendOTASuccess();
                mButton.setEnabled(true);
                UTUserTrack.record("ota_wifi_result",
                        "region",
                        region, "iotId", (mSimpleInfo != null ? mSimpleInfo.iotId :
                                ""), "result",
                        "succ");
                break;
            case 6:
                ALog.i(TAG, "showUpgradeStatus: OTA_STATUS_BUL_FAILURE");
                mErrorText.setText(R.string.ota_ble_disconnect);
                mViewAnimator.setDisplayedChildId(R.id.retry_layout);
                mButton.setText(getString(R.string.component_retry));
                mButton.setEnabled(true);
                UTUserTrack.record("ota_wifi_result",
                        "region",
                        region, "iotId", (mSimpleInfo != null ? mSimpleInfo.iotId :
                                ""), "result",
                        "fail");
                break;
        }
        // Repeated after the switch because state 3 recursively sets mStatus to 0; for example,
        // input 3 shows the state-0 layout but leaves mStatus at 3, so a click requests an update
        // again.
        mStatus = state;
    }

    private void sendOTASuccess() {
        EventBus.getDefault().postSticky(new RefreshMyDeviceEvent());
    }

    @Override
    public void showUpgradeFailureDialog() {
        ALog.d(TAG, "showUpgradeFailureDialog: ");
        if (isFinishing()) {
            return;
        }
        // Suppressed until an update has actually been requested, so failures reported during the
        // initial load do not pop up a dialog.
        if (mIsFirst) {
            return;
        }
        // The dialog is built once and reused; the isShowing check stops repeated failures from
        // stacking show calls.
        if (mRetryDialog == null) {
            mRetryDialog = new MineOTADialog(this);
            mRetryDialog.setNegativeButtonText(getString(R.string.component_cancel));
            mRetryDialog.setPositiveButtonText(getString(R.string.message_makesure));
            mRetryDialog.setTitle(getString(R.string.ota_did_upgrade_failure));
            mRetryDialog.setCancelable(true);
            mRetryDialog.setOnDialogButtonClickListener(this);
        }
        if (!mRetryDialog.isShowing()) {
            mRetryDialog.show();
        }
    }

    private void showDeviceNoResponseError() {
        if (isFinishing()) {
            return;
        }
        mErrorText.setText(R.string.ota_did_upgrade_error);
        mViewAnimator.setDisplayedChildId(R.id.retry_layout);
        mButton.setText(getString(R.string.component_retry));
        mButton.setEnabled(true);
    }

    private void showDeviceInfoError() {
        ALog.d(TAG, "showDeviceInfoError: ");
        // Called directly, not through showUpgradeStatus, so mStatus and updating keep their
        // earlier values.
        stopAnimation();
        mErrorText.setText(R.string.ota_get_info_error);
        mViewAnimator.setDisplayedChildId(R.id.retry_layout);
        mButton.setText(R.string.component_retry);
        mButton.setEnabled(true);
    }

    private void startAnimation() {
        // Clears any running rotation first so repeated loading states do not stack animations.
        stopAnimation();
        // One full turn about the view's centre every 500 ms, repeating until stopAnimation clears
        // it.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        if (mProgress != null) {
            mProgress.setVisibility(View.VISIBLE);
            mProgress.startAnimation(rotateAnimation);
        }
        if (mUpdateBgView != null) {
            // Dims the background to 0.1 while busy; stopAnimation restores 0.2 and switches the
            // arrow back to its "on" drawable.
            mUpdateBgView.setAlpha(0.1f);
        }
        if (mArrowView != null) {
            mArrowView.setImageResource(R.drawable.ic_ota_upgrade_arrow_off);
        }
    }

    private void stopAnimation() {
        if (mProgress != null) {
            mProgress.clearAnimation();
            // INVISIBLE rather than GONE keeps the icon's space so the layout does not shift
            // between states.
            mProgress.setVisibility(View.INVISIBLE);
        }
        if (mUpdateBgView != null) {
            mUpdateBgView.setAlpha(0.2f);
        }
        if (mArrowView != null) {
            mArrowView.setImageResource(R.drawable.ic_ota_upgrade_arrow_on);
        }

    }

    @Override
    public void onClick(View v) {
        if (isFinishing()) {
            return;
        }
        if (v.getId() == R.id.button) {
            if (mButton == null) {
                return;
            }
            String reload = getString(R.string.ota_refresh);
            //异常状态，需要重新获取当前更新状态，这里回调
            if (reload.contentEquals(mButton.getText())) {
                if (mHandler != null && mSimpleInfo != null) {
                    mHandler.refreshData(mSimpleInfo);
                }
            } else {
                // After success (state 4) the button only closes the screen.
                if (mStatus == 4) {
                    finish();
                } else {
                    // A new update is requested in every state except 1 and 7, including the
                    // error, failure and retry states 2, 3 and 6.
                    if (mStatus != 1 &&
                            mStatus != 7) {
                        if (mHandler != null) {
                            mHandler.requestUpdate();
                            UTUserTrack.record("ota_wifi_start",
                                    "region",
                                    region, "iotId", (mSimpleInfo != null ? mSimpleInfo.iotId
                                            : ""));
                        }
                        mIsFirst = false;
                    }
                }
            }
        }
    }

    @Override
    public void finish() {
        // While in a loading state, leaving needs confirmation; the quit action calls super.finish
        // so it does not open this dialog again.
        if (updating) {
            new LinkAlertDialog.Builder(this)
                    .setMessage(getResources().getString(R.string.ims_ota_quit_alert_content))
                    .setTitle(getString(R.string.ims_ota_quit_alert_title))
                    .setNegativeButton(
                            getResources().getString(R.string.ims_ota_quit_alert_action_quit),
                            ContextCompat.getColor(this, R.color.color_custom_action),
                            new LinkAlertDialog.OnClickListener() {
                                @Override
                                public void onClick(LinkAlertDialog dialog) {
                                    dialog.dismiss();
                                    OtaActivityX.super.finish();
                                }
                            })
                    .setPositiveButton(
                            getResources().getString(R.string.ims_ota_quit_alert_action_continue),
                            ContextCompat.getColor(this, R.color.color_custom_action),
                            new LinkAlertDialog.OnClickListener() {
                                @Override
                                public void onClick(LinkAlertDialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                    .create()
                    .show();
        } else {
            super.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true presumably forces the shared loading overlay closed; the handler and both
        // dialogs are then released so late callbacks cannot show windows on a destroyed activity.
        LoadingCompact.dismissLoading(this, true);
        if (mHandler != null) {
            mHandler.destroy();
        }
        if (mRetryDialog != null) {
            mRetryDialog.cancel();
            mRetryDialog = null;
        }
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without device info there is nothing to refresh, and the Bluetooth check below is
        // skipped too.
        if (mSimpleInfo == null) {
            ALog.w(TAG, "onResume(): mSimpleInfo=null");
            return;
        }

        if (mHandler != null) {
            // Runs on every resume, including the first after onCreate, so device status is
            // reloaded whenever the screen returns to the front.
            mHandler.refreshData(mSimpleInfo);
        }

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            // Only checked after a Bluetooth-off prompt; if the user came back with Bluetooth
            // still off, the upgrade is treated as failed (state 3), which resets the screen to
            // the pre-upgrade layout.
            if (turnOff) {
                int bluetoothState = mBluetoothAdapter.getState();
                com.aliyun.alink.linksdk.tools.ALog.d(TAG, "bule state->" + bluetoothState);

                if (BluetoothAdapter.STATE_OFF == bluetoothState) {
                    com.aliyun.alink.linksdk.tools.ALog.d(TAG, "blue off");
                    showUpgradeStatus(3);
                }
            }
        }
    }

    /**
     * States 1, 5 and 7 count as in progress; the spinner, the updating flag and the tip and
     * loading guards all follow this set.
     */
    public boolean isLoadingStatus(int status) {
        return status == 1 ||
                status == 7 ||
                status == 5;
    }
}
