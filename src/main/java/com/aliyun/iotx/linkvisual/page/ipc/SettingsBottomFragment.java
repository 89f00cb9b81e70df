/*
 * Builds a device's bottom settings list with graphic, alarm and storage items, a test-info item
 * in develop mode, and unbind, reboot and PTZ calibration buttons. initProperties reads the
 * device's Func from TSLManager and adds the items. initViews shows the reboot and calibration
 * buttons only if Func reports them. initListeners routes item taps by title to settingListener
 * and button taps to dialogs and remote calls. The storage text comes from the stored storage
 * status, and refreshItems and handleKeyChanged redraw it along with the test-info switch.
 * Remote-call results are dropped once isInvalid() is true; a successful unbind broadcasts a
 * refresh and finishes all tracked activities.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iotx.linkvisual.page.ipc.bean.PropertySettingBean;
import com.aliyun.iotx.linkvisual.page.ipc.config.IPCConfigManager;
import com.aliyun.iotx.linkvisual.page.ipc.config.tsl.bean.inter.Func;
import com.aliyun.iotx.linkvisual.page.ipc.config.tsl.data.TSLManager;
import com.aliyun.iotx.linkvisual.page.ipc.view.NItemView;

public class SettingsBottomFragment extends BaseSettingFragment {
    /**
     * These titles are read from resources in initProperties and later used as keys for
     * findItemByTitle; they are null before that.
     */
    public String graphicTitle;
    public String alarmTitle;
    public String storageTitle;
    public String testInfoTitle;

    /**
     * The device's TSL as of initProperties. It is null when TSLManager has none; then no items
     * are added and both device buttons stay hidden. shouldRefresh compares new Funcs against it.
     */
    public Func func;

    /**
     * Arguments go in a Bundle so they survive fragment re-creation; the ownership flag is stored
     * under the key "isOwned".
     */
    public static SettingsBottomFragment newInstance(String iotId, String productKey, boolean isOwner) {
        Bundle bundle = new Bundle();
        bundle.putString("iotId", iotId);
        bundle.putString("productKey", productKey);
        bundle.putBoolean("isOwned", isOwner);
        SettingsBottomFragment fragment = new SettingsBottomFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initProperties() {
        graphicTitle = getString(R.string.ipc_setting_graphic);
        alarmTitle = getString(R.string.ipc_setting_alarm);
        storageTitle = getString(R.string.ipc_setting_storage);
        testInfoTitle = getString(R.string.ipc_setting_test_info);
        this.func = TSLManager.getInstance().getTsl(iotId, productKey);
        // Without a Func no items are added at all, so the list stays empty.
        if (null == func) {
            return;
        }
        // The graphic item is added first and is the only one given margin 20. The int arguments
        // are passed through as they stand.
        PropertySettingBean graphicBean = new PropertySettingBean(graphicTitle, 0);
        graphicBean.setMargin(20);
        addProperty(graphicBean);
        PropertySettingBean abnormalBean = new PropertySettingBean(alarmTitle, 0);
        addProperty(abnormalBean);
        PropertySettingBean storageBean = new PropertySettingBean(storageTitle, 2);
        addProperty(storageBean);
        // The test-info item exists only when IPCConfigManager reports develop mode. Its switch
        // instead follows AppPreferences' debug flag.
        if (IPCConfigManager.getInstance().getDevelop()) {
            addProperty(new PropertySettingBean(testInfoTitle, 4));
        }
    }

    @Override
    public int getBottomLayoutRes() {
        return R.layout.ipc_vs_settings_bottom_btn;
    }

    @Override
    public void setLocalState(String title, Object state) {

    }

    @Override
    public Object getLocalState(String title) {
        return null;
    }

    @Override
    public void refreshItems() {
        // Re-reads everything from AppPreferences: storage text first, then the test-info switch
        // from the stored debug flag.
        updateStorageView();
        NItemView item = findItemByTitle(getString(R.string.ipc_setting_test_info));

        boolean isDevelop = AppPreferences.getInstance().isDebugMode();
        setSwitchState(item, isDevelop);
    }

    @Override
    public void initViews(View v) {
        super.initViews(v);
        View customView = getCustomView();
        updateButtons(customView, func);
    }

    /**
     * Each button and its divider line are shown together only when Func has that entry and
     * isHasFunc() is true. A null Func or missing entry hides both.
     */
    private void updateButtons(View customView, Func func) {
        if (func != null && func.getReboot() != null && func.getReboot().isHasFunc()) {
            View btn = customView.findViewById(R.id.btn_reboot);
            View line = customView.findViewById(R.id.v_line_reboot);
            ViewVisibilityUtils.show(btn, line);
        } else {
            View btn = customView.findViewById(R.id.btn_reboot);
            View line = customView.findViewById(R.id.v_line_reboot);
            ViewVisibilityUtils.hide(btn, line);
        }
        if (func != null && func.getPtzCalibrate() != null && func.getPtzCalibrate().isHasFunc()) {
            View btn = customView.findViewById(R.id.btn_calibration);
            View line = customView.findViewById(R.id.v_line_calibration);
            ViewVisibilityUtils.show(btn, line);
        } else {
            View btn = customView.findViewById(R.id.btn_calibration);
            View line = customView.findViewById(R.id.v_line_calibration);
            ViewVisibilityUtils.hide(btn, line);
        }
    }

    @Override
    public boolean shouldRefresh(Func func) {
        // A null new Func keeps the current list. With no current Func, any real one forces a
        // refresh. A changed reboot entry also forces one, since it decides the reboot button;
        // otherwise the base class decides.
        if (null == func) {
            return false;
        }
        if (null == this.func) {
            return true;
        }
        // reboot
        if (!isSameFunc(func.getReboot(), this.func.getReboot())) {
            return true;
        }
        return super.shouldRefresh(func);
    }

    @Override
    public void handleKeyChanged(String key) {
        // Both storage keys lead to the same rebuild of the storage text. The test-info switch
        // below is resynced on every key, storage or not.
        if (getString(R.string.storage_status_key).equals(key)) {
            updateStorageView();
        } else if (getString(R.string.storage_remain_capacity_key).equals(key)) {
            updateStorageView();
        }
        NItemView item = findItemByTitle(getString(R.string.ipc_setting_test_info));
        boolean isDevelop = AppPreferences.getInstance().isDebugMode();
        setSwitchState(item, isDevelop);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        setItemListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position, String title, NItemView itemView) {
                // With no settingListener every tap is ignored, including the test-info toggle,
                // because this return comes first.
                if (settingListener == null) return;
                if (getString(R.string.ipc_setting_graphic).equals(title)) {
                    settingListener.openGraphicSettings();
                } else if (getString(R.string.ipc_setting_alarm).equals(title)) {
                    settingListener.openAlarmSettings();
                } else if (getString(R.string.ipc_setting_alarm_term).equals(title)) {
                    settingListener.openAlarmPlan();
                } else if (getString(R.string.ipc_setting_storage).equals(title)) {
                    // The storage screen opens only when stored status is 1. Any other status
                    // makes the tap do nothing; status 0 also disables the item in
                    // updateStorageView.
                    if (AppPreferences.getInstance().getStorageStatus() == 1) {
                        settingListener.openStorageSettings();
                    }
                } else if (getString(R.string.ipc_setting_test_info).equals(title)) {
                    // Inverts the stored debug flag, which refreshItems and handleKeyChanged read
                    // back into the switch.
                    boolean currentState = AppPreferences.getInstance().isDebugMode();
                    AppPreferences.getInstance().setDebugMode(!currentState);
                }
            }
        });

        View customView = getCustomView();
        // Without a custom bottom view, none of the three button listeners is attached.
        if (customView == null) return;
        customView.findViewById(R.id.btn_unbind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUnbindDialog();
            }
        });

        customView.findViewById(R.id.btn_reboot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRebootDialog();
            }
        });
        customView.findViewById(R.id.btn_calibration).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCalibration();
            }
        });
    }

    private void startCalibration() {
        // Both callbacks check isInvalid() first, so a result arriving after the fragment is gone
        // shows no toast.
        RecordPlanApi.calibratePtz(iotId, 0, new RecordPlanApi.SimpleCallback() {
            @Override
            public void onError(int code, String message) {
                if (isInvalid()) return;
                showToastRes(R.string.ipc_setting_calibration_fail);
            }

            @Override
            public void handleSuccess() {
                if (isInvalid()) return;
                showToastRes(R.string.ipc_setting_hint_calibration_success);
            }
        });
    }

    private void refreshOnMainThread() {
        if (isInvalid()) return;
        // Posting to the UI thread lets the broadcast and activity finishing run on the main
        // thread, whatever thread the unbind response came on. Finishing all activities in
        // ActivityStackManager closes every tracked screen.
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.aliyun.iot.ilop.page.device.refresh"));
                ActivityStackManager.getInstance().finishAll();
            }
        });
    }

    private void updateStorageView() {
        ALog.e(TAG, "updateStorageView: " + AppPreferences.getInstance().getStorageRemainCapacity());
        int storageStatus = AppPreferences.getInstance().getStorageStatus();
        // Status 0 to 3 picks a string. Any other value leaves the text empty but still updates
        // the item.
        String text = "";
        int status = AppPreferences.getInstance().getStorageStatus();
        switch (status) {
            case 0:
                text = getString(R.string.ipc_setting_storage_no_sdcard);
                break;
            case 1:
                text = getString(R.string.ipc_setting_storage_normal);
                break;
            case 2:
                text = getString(R.string.ipc_setting_storage_not_format);
                break;
            case 3:
                text = getString(R.string.ipc_setting_storage_formatting);
                break;
            default:
                break;
        }
        NItemView itemView = getStorageItem();
        if (itemView != null) {
            itemView.setSubInfoVal(text);
            // The item is disabled only for status 0. For example, status 2 shows the
            // not-formatted text and stays tappable, though onItemClick opens storage settings
            // only at status 1.
            itemView.setDotVisiable(false);
            // 如果没有sd卡, 不可点击
            itemView.setNEnable(storageStatus != 0);
        }
    }

    private NItemView getStorageItem() {
        return findItemByTitle(storageTitle);
    }

    // 解绑设备
    public void showUnbindDialog() {
        // The dialog cannot be dismissed with back but can be closed by touching outside. Choosing
        // an item starts the unbind. A null response shows nothing, code 200 counts as success,
        // and any other code shows the failure toast.
        new ConfirmDialog2.ConfirmDialogBuilder()
                .setItems(getResources().getStringArray(R.array.UnbindDevice))
                .setCancelable(false)
                .setItemColor(0, R.color.ipc_txt_light)
                .setItemColor(1, R.color.ipc_txt_red)
                .setCanceledOnTouchOutside(true)
                .setListener(new ConfirmDialog2.ConfirmDialogListener() {
                    @Override
                    public void onItemSelected(String item) {
                        DeviceUnbinder.unbind(iotId, new IoTCallback() {
                            @Override
                            public void onFailure(IoTRequest request, Exception e) {
                                ALog.e(TAG, "解绑失败");
                                if (isInvalid()) return;
                                showToastText(getString(R.string.ipc_setting_unbind_device_fail));
                            }

                            @Override
                            public void onResponse(IoTRequest request, IoTResponse response) {
                                if (isInvalid()) return;
                                if (response != null) {
                                    if (response.getCode() == 200) {
                                        showToastText(getString(R.string.ipc_setting_unbind_device_success));
                                        refreshOnMainThread();
                                    } else {
                                        showToastText(getString(R.string.ipc_setting_unbind_device_fail));
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show(getFragmentManager(), ConfirmDialog2.class.getSimpleName());
    }

    // 重启设备
    public void showRebootDialog() {
        // Same dialog setup as unbind. Choosing an item asks the device to reboot; the toast
        // reports the result unless the fragment is invalid by then.
        new ConfirmDialog2.ConfirmDialogBuilder()
                .setItems(getResources().getStringArray(R.array.Reboot))
                .setCancelable(false)
                .setItemColor(0, R.color.ipc_txt_light)
                .setItemColor(1, R.color.ipc_txt_red)
                .setCanceledOnTouchOutside(true)
                .setListener(new ConfirmDialog2.ConfirmDialogListener() {
                    @Override
                    public void onItemSelected(String item) {
                        RecordPlanApi.rebootDevice(iotId, new RecordPlanApi.SimpleCallback() {
                            @Override
                            public void onError(int code, String message) {
                                if (isInvalid()) return;
                                showToastRes(R.string.ipc_setting_reboot_fail);
                            }

                            @Override
                            public void handleSuccess() {
                                if (isInvalid()) return;
                                showToastRes(R.string.ipc_setting_hint_reboot_success);
                            }
                        });
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show(getFragmentManager(), ConfirmDialog2.class.getSimpleName());
    }
}
