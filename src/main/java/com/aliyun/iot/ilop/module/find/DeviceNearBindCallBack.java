/*
 * Handles the result of a device bind started from DeviceNearActivity and writes straight into
 * that activity's fields and adapter, with no copy of its own state. On success it stores the
 * bound device's identity on the found-device entry, marks both bind and Wi-Fi as done, refreshes
 * that row and opens the device panel. On failure it refreshes the row as failed, shows an error
 * screen through the DeviceAddManager singleton and installs back, retry and feedback listeners on
 * it. Success and every one of those listeners clear the activity's isDoingBleOrCombloBind flag,
 * so a later bind is not blocked.
 */
package com.aliyun.iot.ilop.module.find;

import android.text.TextUtils;
import android.view.View;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.component.bind.BindDeviceCallBack;
import com.aliyun.iot.component.bind.BindErrorCode;
import com.aliyun.iot.component.bind.BindResult;
import com.aliyun.iot.component.find.ui.DeviceFindUISDKHelper;
import com.aliyun.iot.data.find.DeviceFindData;
import com.aliyun.iot.deviceadd.manager.DeviceAddManager;
import com.aliyun.alink.linksdk.tmp.utils.TmpEnum;
import com.aliyun.iot.ilop.component.R;

public class DeviceNearBindCallBack implements BindDeviceCallBack {
    private final DeviceNearActivity activity;
    private final DeviceFindData deviceFindData;
    /**
     * Index of the entry in the adapter's data, without header rows; each row refresh adds
     * getHeaderLayoutCount, so position 2 with one header refreshes adapter row 3.
     */
    private final int position;

    public DeviceNearBindCallBack(DeviceNearActivity activity, DeviceFindData deviceFindData, int position) {
        this.activity = activity;
        this.deviceFindData = deviceFindData;
        this.position = position;
    }

    @Override
    public void bindSuccess(BindResult bindResult) {
        ALog.d("DeviceNearActivity", "bind success 0x04");
        deviceFindData.setIotId(bindResult.getIotId());//成功的iotId
        deviceFindData.setPageUrl(bindResult.getPageRouterUrl());//单品页面地址
        deviceFindData.setDeviceName(bindResult.getDn());
        deviceFindData.setBindSuccess(true);
        deviceFindData.setWiFiSuccess(true);
        // This path sets WiFiSuccess to true with no separate Wi-Fi step, so the Wi-Fi status is
        // reported as set right away.
        DeviceFindUISDKHelper.getInstance().notifyWiFiStatus(bindResult.getIotId(), TmpEnum.DeviceWifiStatus.DeviceWifiStatus_Set);
        if (activity.mDeviceFindAdapter != null) {
            activity.mDeviceFindAdapter.notifyItemChanged(position + activity.mDeviceFindAdapter.getHeaderLayoutCount(),
                    "PAY_LOADS_TYPE_DO_WIFI_SETTING");
        }
        activity.isDoingBleOrCombloBind = false;
        activity.isNeedLoadCacah = true;
        // A delay of 0 opens the panel for the bound device without waiting.
        activity.delayOpenCombloDevicePanel(bindResult, 0);
    }

    @Override
    public void bindFailure(BindErrorCode bindErrorCode) {//绑定失败
        ALog.d("DeviceNearActivity", "bindFailure");
        if (activity.mDeviceFindAdapter != null) {
            activity.mDeviceFindAdapter.notifyItemChanged(position + activity.mDeviceFindAdapter.getHeaderLayoutCount(),
                    "PAY_LOADS_TYPE_BIND_FAIL");
        }
        // A null error, code 999306 or an empty message all fall through to the generic error
        // screen; other codes show their own message.
        if (bindErrorCode != null && (!bindErrorCode.getCode().equals("999306") && !TextUtils.isEmpty(bindErrorCode.getMessage()))) {

            // Code 4106 shows its message with an empty title instead of the add-failed title.
            if (bindErrorCode.getCode().equalsIgnoreCase("4106")) {
                DeviceAddManager.getInstance().showErrorDevice(activity, "", bindErrorCode.getMessage());
            } else {
                DeviceAddManager.getInstance().showErrorDevice(activity, AApplication.getInstance().getString(R.string.deviceadd_add_fail), bindErrorCode.getMessage());
            }

        } else {
            DeviceAddManager.getInstance().showErrorDevice(activity);
        }
        // The listeners go onto the shared DeviceAddManager instance after the error screen is
        // shown, so they replace whatever listeners an earlier bind left there.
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
                // The error screen is closed first, and the bind is restarted 1000 ms later with
                // the same entry and position through onDeviceItemClick.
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
                // Feedback is opened with the entry's product key and device name; the device name
                // is the one stored by an earlier success, or whatever the entry held before.
                DeviceFindUISDKHelper.getInstance().openFeedBack(activity, deviceFindData.getProductKey(), deviceFindData.getDeviceName());
            }
        });
    }
}
