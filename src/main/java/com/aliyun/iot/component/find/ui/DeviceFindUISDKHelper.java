/*
 * A singleton whose state is shared by the pages. showCachMacs remembers, lower-cased, which macs
 * were offered in the found dialog, and wifiSettingIotIds holds the combo devices whose Wi-Fi is
 * being set. notifyWiFiStatus writes the state into the device shadow, updates that set and
 * restarts the poll. The poll runs every STATUS_POLL_MILLIS on the main handler while the set is
 * non-empty, and marks a device set and bound once its status value reads 1. wifiConnect hands the
 * Wi-Fi to a device through AddDeviceBiz and feeds each step back through notifyWiFiStatus.
 */
package com.aliyun.iot.component.find.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.add.IAddDeviceListener;
import com.aliyun.alink.business.devicecenter.api.add.LinkType;
import com.aliyun.alink.business.devicecenter.api.add.ProvisionStatus;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.linksdk.tmp.device.deviceshadow.DeviceShadowMgr;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.device.request.other.GetDeviceNetTypesSupportedRequest;
import com.aliyun.alink.linksdk.tmp.utils.TmpEnum;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.component.bind.BindResult;
import com.aliyun.iot.component.find.service.ILopScanHelper;
import com.aliyun.iot.data.find.DeviceFindData;
import com.aliyun.iot.event.RefreshMyDeviceEvent;
import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.utils.PWDHelper;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import de.greenrobot.event.EventBus;

/**
 * What the pages show and do around devices found nearby: the dialog offering to add a found device
 * (once per device), the Wi-Fi of a combo (Bluetooth and Wi-Fi) device after it is bound, and its panel.
 * While a combo device gets its Wi-Fi, its status is polled until it comes online.
 */
public class DeviceFindUISDKHelper {
    public static final String TAG = "DeviceFindUISDKHelper";
    public static final String URL_DEVICE_ADD = "page/deviceAdd";
    public static final String URL_FEEDBACK = "link://router/feed_back_fill";
    public static final String URL_DEVICE_PANEL = "link://router/";
    public static final long STATUS_POLL_MILLIS = 5000;
    /**
     * Passed as the time-out argument of toggleProvision.
     */
    public static final int WIFI_TIME_OUT_SECONDS = 60;

    private static final DeviceFindUISDKHelper INSTANCE = new DeviceFindUISDKHelper();

    /**
     * Devices whose found dialog was shown, by mac (or device name).
     */
    public static final Set<String> showCachMacs = new HashSet<>();

    /**
     * All polling and result posts run on this main-looper handler.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The iotIds in the Setting state, synchronized on itself wherever touched; polling continues
     * only while it is non-empty.
     */
    public final Set<String> wifiSettingIotIds = new HashSet<>();
    /**
     * Set by stopTmpSchedule so a poll already running does not re-arm itself; restartTmpSchedule
     * clears it.
     */
    public boolean isTmpScheduleStopped = false;
    /**
     * One dialog on screen at a time: a new found-device dialog dismisses the one before.
     */
    public AlertDialog findDeviceDialog;

    public final Runnable statusPoll = new Runnable() {
        @Override
        public void run() {
            pollWifiSettingDevices();
        }
    };

    public static DeviceFindUISDKHelper getInstance() {
        return INSTANCE;
    }

    /**
     * A found device is offered once: true only the first time its mac is asked about.
     */
    public static boolean isNeedShowFindDeviceView(int type, String mac) {
        // Macs are compared lower-cased, so "AA:BB" and "aa:bb" count as one device. This method
        // only reads the set; the mac is recorded when showFindDeviceView runs, so asking twice
        // before showing returns true both times.
        if (TextUtils.isEmpty(mac)) {
            return false;
        }
        synchronized (showCachMacs) {
            return !showCachMacs.contains(mac.toLowerCase());
        }
    }

    public void showFindDeviceView(DeviceFindData findData, List<DeviceFindData> list, final Activity activity, String from) {
        if (activity == null || activity.isFinishing() || findData == null) {
            return;
        }
        List<String> names = new ArrayList<>();
        // Each listed device not yet offered is recorded and named in the message by product name,
        // else product key. The main device is recorded too, even when the list already held it.
        synchronized (showCachMacs) {
            for (DeviceFindData one : list != null ? list : new ArrayList<DeviceFindData>()) {
                if (one != null && !TextUtils.isEmpty(one.getMac()) && !showCachMacs.contains(one.getMac().toLowerCase())) {
                    showCachMacs.add(one.getMac().toLowerCase());
                    names.add(!TextUtils.isEmpty(one.productName) ? one.productName : one.getProductKey());
                }
            }
            if (!TextUtils.isEmpty(findData.getMac())) {
                showCachMacs.add(findData.getMac().toLowerCase());
            }
        }
        // When every listed device was offered before, or no list was given, the message still
        // names the main device.
        if (names.isEmpty()) {
            names.add(!TextUtils.isEmpty(findData.productName) ? findData.productName : findData.getProductKey());
        }
        ALog.d(TAG, "showFindDeviceView from:" + from + " devices:" + names);
        if (findDeviceDialog != null && findDeviceDialog.isShowing()) {
            findDeviceDialog.dismiss();
        }
        // Add opens the device add page; cancel only closes the dialog.
        findDeviceDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.component_find_device_title)
                .setMessage(TextUtils.join("\n", names))
                .setNegativeButton(R.string.component_cancel, null)
                .setPositiveButton(R.string.component_find_device_add, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Router.getInstance().toUrl(activity, URL_DEVICE_ADD);
                    }
                })
                .create();
        findDeviceDialog.show();
    }

    /**
     * A device that was added in a batch may be offered again when found later.
     */
    public void removeBachMac(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return;
        }
        synchronized (showCachMacs) {
            showCachMacs.remove(mac.toLowerCase());
        }
    }

    public void cleanShowCachMacs() {
        synchronized (showCachMacs) {
            showCachMacs.clear();
        }
    }

    /**
     * Keeps the Wi-Fi state of a combo device; while it is being set, its status is polled.
     */
    public void notifyWiFiStatus(String iotId, TmpEnum.DeviceWifiStatus status) {
        if (TextUtils.isEmpty(iotId) || status == null) {
            return;
        }
        // The shadow is updated first, so combleTypeOf reads the new state at once.
        DeviceShadowMgr.getInstance().setWifiStatus(iotId, status);
        synchronized (wifiSettingIotIds) {
            // Only Setting keeps a device in the poll set; Set, NotSet or any other state takes it
            // out.
            if (status == TmpEnum.DeviceWifiStatus.DeviceWifiStatus_Setting) {
                wifiSettingIotIds.add(iotId);
            } else {
                wifiSettingIotIds.remove(iotId);
            }
        }
        // Restarting after each change clears the stopped flag and resets the delay. It arms
        // nothing once the set is empty.
        restartTmpSchedule();
    }

    /**
     * A device was bound: the device lists load again.
     */
    public void notifyBindDeviceSuccess(String iotId) {
        RefreshMyDeviceEvent event = new RefreshMyDeviceEvent();
        event.iotID = iotId;
        EventBus.getDefault().post(event);
    }

    public void stopTmpSchedule() {
        isTmpScheduleStopped = true;
        handler.removeCallbacks(statusPoll);
    }

    public void restartTmpSchedule() {
        isTmpScheduleStopped = false;
        // Removing first keeps at most one poll pending: three status changes in a row leave a
        // single poll, STATUS_POLL_MILLIS after the last.
        handler.removeCallbacks(statusPoll);
        synchronized (wifiSettingIotIds) {
            if (wifiSettingIotIds.isEmpty()) {
                return;
            }
        }
        handler.postDelayed(statusPoll, STATUS_POLL_MILLIS);
    }

    public void pollWifiSettingDevices() {
        List<String> iotIds;
        synchronized (wifiSettingIotIds) {
            // Copied under the lock so status changes during the loop do not disturb the
            // iteration.
            iotIds = new ArrayList<>(wifiSettingIotIds);
        }
        for (final String iotId : iotIds) {
            DeviceShadowMgr.getInstance().fetchStatus(iotId, new IPanelCallback() {
                @Override
                public void onComplete(boolean isSuccess, Object data) {
                    // A device counts as online only when the fetch succeeded and the shadow's
                    // status is an object whose value is 1. Anything else leaves it in the set for
                    // the next round.
                    JsonElement status = isSuccess ? DeviceShadowMgr.getInstance().shadow(iotId).status : null;
                    if (status != null && status.isJsonObject() && status.getAsJsonObject().has("value")
                            && status.getAsJsonObject().get("value").getAsInt() == 1) {
                        // Posted to the main handler because notifyWiFiStatus restarts the
                        // handler's schedule, and the callback thread is not fixed.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyWiFiStatus(iotId, TmpEnum.DeviceWifiStatus.DeviceWifiStatus_Set);
                                notifyBindDeviceSuccess(iotId);
                            }
                        });
                    }
                }
            });
        }
        // The next round is armed right after the fetches are sent, not after they answer. A round
        // with an empty set, or one after a stop, ends the polling.
        if (!isTmpScheduleStopped && !iotIds.isEmpty()) {
            handler.postDelayed(statusPoll, STATUS_POLL_MILLIS);
        }
    }

    /**
     * Hands the Wi-Fi to a bound combo device through the provisioning of the device centre.
     */
    public void wifiConnect(String mac, final String iotId, String ssid, String password) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.mac = mac;
        deviceInfo.iotId = iotId;
        deviceInfo.linkType = LinkType.ALI_BLE.getName();
        // Product key and device name come from the scan cache by mac, the last match winning;
        // failing that, from the shadow's info fields.
        for (DeviceFindData found : ILopScanHelper.getHelper().querCachFindList()) {
            if (mac != null && mac.equalsIgnoreCase(found.getMac())) {
                deviceInfo.productKey = found.getProductKey();
                deviceInfo.deviceName = found.getDeviceName();
            }
        }
        DeviceShadowMgr.Shadow shadow = DeviceShadowMgr.getInstance().shadow(iotId);
        if (deviceInfo.productKey == null && shadow.info != null) {
            deviceInfo.productKey = shadow.info.has("productKey") ? shadow.info.get("productKey").getAsString() : null;
            deviceInfo.deviceName = shadow.info.has("deviceName") ? shadow.info.get("deviceName").getAsString() : null;
        }
        final String wifiSsid = ssid;
        final String wifiPassword = password;
        // The device joins the poll set before provisioning starts, so its status is polled while
        // provisioning runs.
        notifyWiFiStatus(iotId, TmpEnum.DeviceWifiStatus.DeviceWifiStatus_Setting);
        // The device to add is set on AddDeviceBiz before the add starts.
        AddDeviceBiz.getInstance().setDevice(deviceInfo);
        AddDeviceBiz.getInstance().startAddDevice(AApplication.getInstance(), new IAddDeviceListener() {
            @Override
            public void onPreCheck(boolean success, DCErrorCode dcErrorCode) {
                // A failed pre-check returns the device to NotSet, which also drops it from the
                // poll.
                if (!success) {
                    notifyWiFiStatus(iotId, TmpEnum.DeviceWifiStatus.DeviceWifiStatus_NotSet);
                }
            }

            @Override
            public void onProvisionPrepare(int prepareType) {
                // The Wi-Fi credentials are sent once the device centre reports it is ready to
                // provision.
                AddDeviceBiz.getInstance().toggleProvision(wifiSsid, wifiPassword, WIFI_TIME_OUT_SECONDS);
            }

            @Override
            public void onProvisioning() {
            }

            @Override
            public void onProvisionStatus(ProvisionStatus provisionStatus) {
            }

            @Override
            public void onProvisionedResult(boolean success, DeviceInfo info, DCErrorCode dcErrorCode) {
                ALog.d(TAG, "wifiConnect result:" + success + " " + dcErrorCode);
                // Success marks the Wi-Fi set and reloads the device lists; failure returns the
                // device to NotSet. Either way its polling ends.
                notifyWiFiStatus(iotId, success ? TmpEnum.DeviceWifiStatus.DeviceWifiStatus_Set
                        : TmpEnum.DeviceWifiStatus.DeviceWifiStatus_NotSet);
                if (success) {
                    notifyBindDeviceSuccess(iotId);
                }
            }
        });
    }

    /**
     * Whether a password is kept for the Wi-Fi the phone is on.
     */
    public boolean isWiFiSSIDHasPassword() {
        // No current SSID, e.g. the phone is not on Wi-Fi, counts as no password.
        String ssid = AddDeviceBiz.getInstance().getCurrentSsid(AApplication.getInstance());
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        return !TextUtils.isEmpty(PWDHelper.getPwd(AApplication.getInstance(), ssid));
    }

    /**
     * A combo device that is not on Wi-Fi yet: it gets the phone's Wi-Fi (when its password is kept), or
     * the nearby devices page opens to set it.
     */
    public void showWiFiSettingAlert(final Activity activity, final String iotId) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.component_wifi_not_set)
                .setNegativeButton(R.string.component_cancel, null)
                .setPositiveButton(R.string.component_wifi_set, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With a stored password the device is provisioned in place with the
                        // phone's current Wi-Fi; otherwise the add page opens.
                        if (isWiFiSSIDHasPassword()) {
                            String ssid = AddDeviceBiz.getInstance().getCurrentSsid(AApplication.getInstance());
                            // The mac is looked up in the scan cache by iotId and is null when the
                            // device is not there. wifiConnect then takes the product key and name
                            // from the shadow.
                            wifiConnect(macOf(iotId), iotId, ssid, PWDHelper.getPwd(AApplication.getInstance(), ssid));
                        } else {
                            Router.getInstance().toUrl(activity, URL_DEVICE_ADD);
                        }
                    }
                })
                .show();
    }

    private static String macOf(String iotId) {
        for (DeviceFindData found : ILopScanHelper.getHelper().querCachFindList()) {
            if (iotId != null && iotId.equals(found.getIotId())) {
                return found.getMac();
            }
        }
        return null;
    }

    /**
     * A device that works over Bluetooth alone (it has no Wi-Fi).
     */
    public boolean querIsBleDevice(String iotId) {
        // The net types are read from the shadow as a JSON string; empty means unknown and gives
        // false.
        String netTypes = DeviceShadowMgr.getInstance().getDeviceSupportedNetTypesByIotId(iotId);
        if (TextUtils.isEmpty(netTypes)) {
            return false;
        }
        GetDeviceNetTypesSupportedRequest.GetDeviceNetTypesSupportedResponse response =
                JSON.parseObject(netTypes, GetDeviceNetTypesSupportedRequest.GetDeviceNetTypesSupportedResponse.class);
        // True only for NET_BT without NET_WIFI: [NET_BT] is Bluetooth-only, while [NET_BT,
        // NET_WIFI] is a combo and gives false.
        return response != null && response.data != null
                && response.data.contains(TmpEnum.DeviceNetType.NET_BT.name())
                && !response.data.contains(TmpEnum.DeviceNetType.NET_WIFI.name());
    }

    public void openCombloDevicePanel(Activity activity, BindResult bindResult) {
        if (activity == null || bindResult == null) {
            return;
        }
        // The cloud's page route wins; without it the route is URL_DEVICE_PANEL plus the product
        // key.
        String url = !TextUtils.isEmpty(bindResult.getPageRouterUrl()) ? bindResult.getPageRouterUrl()
                : URL_DEVICE_PANEL + bindResult.getPk();
        Bundle bundle = new Bundle();
        bundle.putString("iotId", bindResult.getIotId());
        bundle.putString("productKey", bindResult.getPk());
        bundle.putString("deviceName", bindResult.getDn());
        Router.getInstance().toUrl(activity, url, bundle);
    }

    public void openFeedBack(Activity activity, String productKey, String deviceName) {
        if (activity == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("type", "device");
        bundle.putString("productKey", productKey);
        // The device name goes into the bundle only when present.
        if (!TextUtils.isEmpty(deviceName)) {
            bundle.putString("deviceName", deviceName);
        }
        Router.getInstance().toUrl(activity, URL_FEEDBACK, bundle);
    }
}
