/*
 * Handles the result of a device bind started from DeviceNearActivity where Wi-Fi setup follows
 * the bind as its own step. On success it moves to the UI thread, stores the bound device's
 * identity on the found-device entry and marks the bind done but Wi-Fi not yet done. If the
 * current Wi-Fi network has a password, it sends that network's SSID and saved password to the
 * device and opens the panel; if not, it stops the waiting view and shows the activity's Wi-Fi
 * setting screen. Failure is handled the same way as in DeviceNearBindCallBack, and it stays on
 * the thread that calls it.
 */
package com.aliyun.iot.ilop.module.find;

import android.text.TextUtils;
import android.view.View;

import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz;
import com.aliyun.alink.linksdk.tmp.utils.TmpEnum;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.component.bind.BindDeviceCallBack;
import com.aliyun.iot.component.bind.BindErrorCode;
import com.aliyun.iot.component.bind.BindResult;
import com.aliyun.iot.component.find.ui.DeviceFindUISDKHelper;
import com.aliyun.iot.data.find.DeviceFindData;
import com.aliyun.iot.deviceadd.manager.DeviceAddManager;
import com.aliyun.iot.ilop.component.R;
import com.aliyun.iot.utils.PWDHelper;

public class DeviceNearThreadBindCallBack implements BindDeviceCallBack {
    private final DeviceNearActivity activity;
    private final DeviceFindData deviceFindData;
    private final int position;

    public DeviceNearThreadBindCallBack(DeviceNearActivity activity, DeviceFindData deviceFindData, int position) {
        this.activity = activity;
        this.deviceFindData = deviceFindData;
        this.position = position;
    }

    @Override
    public void bindSuccess(final BindResult bindResult) {
        // All success work is posted to the UI thread because it updates adapter rows and views;
        // bindFailure does not do this and touches the adapter on the caller's thread.
        ThreadTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ALog.d("DeviceNearActivity", "bind success");
                deviceFindData.setIotId(bindResult.getIotId());//成功的iotId
                deviceFindData.setPageUrl(bindResult.getPageRouterUrl());//单品页面地址
                deviceFindData.setDeviceName(bindResult.getDn());
                deviceFindData.setBindSuccess(true);
                // Wi-Fi is marked not done here, unlike DeviceNearBindCallBack, because network
                // setup only starts after the bind.
                deviceFindData.setWiFiSuccess(false);

                final boolean wiFiSSIDHasPassword = DeviceFindUISDKHelper.getInstance().isWiFiSSIDHasPassword();
                ALog.d("DeviceNearActivity", "wiFiSSIDHasPassword->" + wiFiSSIDHasPassword);

                // The branch depends on whether the current Wi-Fi network is secured: with a
                // password the app sends the credentials itself, without one the user is shown the
                // Wi-Fi setting screen.
                if (wiFiSSIDHasPassword) {
                    final String ssid = AddDeviceBiz.getInstance().getCurrentSsid(AApplication.getInstance());
                    // The password is looked up by the SSID read just above, so it belongs to the
                    // network the phone is on now.
                    String password = PWDHelper.getPwd(AApplication.getInstance(), ssid);

                    // The device is addressed by the MAC from the scan entry and the iotId
                    // returned by the bind.
                    DeviceFindUISDKHelper.getInstance().wifiConnect(deviceFindData.getMac(), bindResult.getIotId()
                            , ssid, password);

                    if (activity.mDeviceFindAdapter != null) {
                        ALog.d("DeviceNearActivity", "notifyItemChanged PAY_LOADS_TYPE_DO_WIFI_SETTING");
                        activity.mDeviceFindAdapter.notifyItemChanged(position + activity.mDeviceFindAdapter.getHeaderLayoutCount(),
                                "PAY_LOADS_TYPE_DO_WIFI_SETTING");
                    }

                    // Flags are reset and the panel is opened right after wifiConnect is sent,
                    // without waiting for its result.
                    activity.isDoingBleOrCombloBind = false;
                    activity.isNeedLoadCacah = true;
                    activity.delayOpenCombloDevicePanel(bindResult, 0);

                } else {

                    if (activity.mDeviceFindAdapter != null) {
                        ALog.d("DeviceNearActivity", "notifyItemChanged PAY_LOADS_TYPE_NEED_WIFI");
                        activity.mDeviceFindAdapter.notifyItemChanged(position + activity.mDeviceFindAdapter.getHeaderLayoutCount(),
                                "PAY_LOADS_TYPE_NEED_WIFI");
                    }

                    // In this branch the waiting view is paused and hidden before the Wi-Fi screen
                    // opens, and the two flags are left as they are, so the bind still counts as
                    // in progress.
                    activity.mDeviceWaterView.pause();
                    activity.mDeviceWaterView.setVisibility(View.GONE);
                    // The device is reported as having no Wi-Fi set until the user finishes on the
                    // setting screen.
                    DeviceFindUISDKHelper.getInstance().notifyWiFiStatus(bindResult.getIotId(), TmpEnum.DeviceWifiStatus.DeviceWifiStatus_NotSet);
                    activity.showWiFiSetting(position, deviceFindData, bindResult, true);

                }
            }
        });


    }

    @Override
    public void bindFailure(BindErrorCode bindErrorCode) {//绑定失败
        ALog.d("DeviceNearActivity", "bindFailure");
        if (activity.mDeviceFindAdapter != null) {
            activity.mDeviceFindAdapter.notifyItemChanged(position + activity.mDeviceFindAdapter.getHeaderLayoutCount(),
                    "PAY_LOADS_TYPE_BIND_FAIL");
        }
        // The same rules as the other callback apply: a null error, code 999306 or an empty
        // message give the generic error screen, and code 4106 shows its message without a title.
        if (bindErrorCode != null && (!bindErrorCode.getCode().equals("999306") && !TextUtils.isEmpty(bindErrorCode.getMessage()))) {

            if (bindErrorCode.getCode().equalsIgnoreCase("4106")) {
                DeviceAddManager.getInstance().showErrorDevice(activity, "", bindErrorCode.getMessage());
            } else {
                DeviceAddManager.getInstance().showErrorDevice(activity, AApplication.getInstance().getString(R.string.deviceadd_add_fail), bindErrorCode.getMessage());
            }

        } else {
            DeviceAddManager.getInstance().showErrorDevice(activity);
        }
        // These listeners replace any earlier ones on the shared DeviceAddManager instance; back
        // and feedback clear the in-progress flag so another bind can start.
        DeviceAddManager.getInstance().setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                activity.isDoingBleOrCombloBind = false;
                activity.isNeedLoadCacah = true;
            }
        });
        DeviceAddManager.getInstance().setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                DeviceAddManager.getInstance().closeActivity();
                // Retry closes the error screen, then after 1000 ms runs onDeviceItemClick again
                // with the same entry and position, which restarts the bind.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.isDoingBleOrCombloBind = false;//重试，所以标识位必须为false，可以重新进行绑定
                        activity.onDeviceItemClick(deviceFindData, position);
                    }
                }, 1000);
            }
        });
        DeviceAddManager.getInstance().setFeedbackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.isDoingBleOrCombloBind = false;
                activity.isNeedLoadCacah = true;
                ALog.d("DeviceNearActivity", "setFeedbackListener");
                DeviceFindUISDKHelper.getInstance().openFeedBack(activity, deviceFindData.getProductKey(), deviceFindData.getDeviceName());
            }
        });
    }
}
