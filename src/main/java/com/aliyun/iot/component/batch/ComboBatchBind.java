/*
 * Runs a queue of found devices one at a time: next polls a device and binds it over BLE; on bind
 * success provisionWifi hands it to AddDeviceBiz with the batch ssid and password. Each bind
 * failure or Wi-Fi result is reported and calls next again, so the chain moves itself on. A
 * non-null binding marks a device in progress, so a start during a run only appends. isStopped,
 * set by stopAllBind, ends the chain; the public entry points lock on the instance.
 */
package com.aliyun.iot.component.batch;

import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.add.IAddDeviceListener;
import com.aliyun.alink.business.devicecenter.api.add.LinkType;
import com.aliyun.alink.business.devicecenter.api.add.ProvisionStatus;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.linksdk.tmp.utils.TmpEnum;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.component.bind.BindDeviceBusines;
import com.aliyun.iot.component.bind.BindDeviceCallBack;
import com.aliyun.iot.component.bind.BindErrorCode;
import com.aliyun.iot.component.bind.BindResult;
import com.aliyun.iot.component.bind.ErrorCodes;
import com.aliyun.iot.component.find.ui.DeviceFindUISDKHelper;
import com.aliyun.iot.data.find.DeviceFindData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Binds combo devices one after another: each is bound to the account over Bluetooth, then given the
 * Wi-Fi (ssid and password of the batch). A device counts as added once it is on the Wi-Fi.
 */
public class ComboBatchBind implements ComboBatchContract {
    /**
     * Seconds handed to toggleProvision as the provisioning timeout.
     */
    public static final int WIFI_TIME_OUT_SECONDS = 60;

    public final String ssid;
    public final String password;
    /**
     * Devices still waiting: start appends, next drains, stopAllBind clears.
     */
    public final LinkedList<DeviceFindData> queue = new LinkedList<>();
    /**
     * Replaced on each start; a device in progress keeps the callback captured when its bind
     * began.
     */
    public ComboBatchCallBack callBack;
    public BindDeviceBusines binding;
    /**
     * Decides whether comboBatchComplete is sent when the queue empties; the last start sets it.
     */
    public boolean isBatch = false;
    public boolean isStopped = false;

    public ComboBatchBind(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
    }

    @Override
    public synchronized void startComboBatchBind(List<DeviceFindData> findDataList, ComboBatchCallBack callBack) {
        start(findDataList, callBack, true);
    }

    @Override
    public synchronized void startSingleBind(DeviceFindData findData, ComboBatchCallBack callBack) {
        List<DeviceFindData> one = new ArrayList<>();
        one.add(findData);
        start(one, callBack, false);
    }

    private void start(List<DeviceFindData> findDataList, ComboBatchCallBack callBack, boolean isBatch) {
        // Read before the fields change: if a batch of three is running and startSingleBind adds a
        // fourth, it joins the queue behind them and isBatch becomes false, so no
        // comboBatchComplete follows.
        boolean running = binding != null;
        this.callBack = callBack;
        this.isBatch = isBatch;
        // A new start lifts an earlier stop.
        this.isStopped = false;
        if (findDataList != null) {
            queue.addAll(findDataList);
        }
        if (!running) {
            next();
        }
    }

    @Override
    public synchronized void stopAllBind() {
        isStopped = true;
        queue.clear();
        if (binding != null) {
            // Flags the running bind as cancelled; clearing binding lets the next start begin a
            // new chain.
            binding.setmCancelled(true);
            binding = null;
        }
        // Also ends any Wi-Fi provisioning in progress.
        AddDeviceBiz.getInstance().stopAddDevice();
    }

    public synchronized void next() {
        if (isStopped) {
            return;
        }
        final DeviceFindData device = queue.poll();
        if (device == null) {
            // Empty queue: binding goes null to mark idle; a batch hears comboBatchComplete, a
            // single bind ends without it.
            binding = null;
            if (isBatch && callBack != null) {
                callBack.comboBatchComplete();
            }
            return;
        }
        // Captured so this device's answers go to the callback of its start, even if a later start
        // replaces callBack.
        final ComboBatchCallBack current = callBack;
        current.singleBindStart(device);
        binding = new BindDeviceBusines();
        binding.bindBleDevice(device.getProductKey(), device.getMac(), new BindDeviceCallBack() {
            @Override
            public void bindSuccess(BindResult bindResult) {
                // Stored on the device because provisionWifi builds the DeviceInfo from these
                // values.
                device.setIotId(bindResult.getIotId());
                device.setDeviceName(bindResult.getDn());
                device.setBindSuccess(true);
                // Marked as not set while the Wi-Fi is still to be given.
                DeviceFindUISDKHelper.getInstance().notifyWiFiStatus(bindResult.getIotId(), TmpEnum.DeviceWifiStatus.DeviceWifiStatus_NotSet);
                provisionWifi(device, current);
            }

            @Override
            public void bindFailure(BindErrorCode bindErrorCode) {
                current.singleBindFail(device, bindErrorCode.getCode(), bindErrorCode.getMessage());
                // A failed bind skips Wi-Fi and moves straight to the next device.
                next();
            }
        });
    }

    public void provisionWifi(final DeviceFindData device, final ComboBatchCallBack current) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.productKey = device.getProductKey();
        deviceInfo.deviceName = device.getDeviceName();
        deviceInfo.mac = device.getMac();
        deviceInfo.iotId = device.getIotId();
        // The device is reached over BLE to receive the Wi-Fi.
        deviceInfo.linkType = LinkType.ALI_BLE.getName();
        DeviceFindUISDKHelper.getInstance().notifyWiFiStatus(device.getIotId(), TmpEnum.DeviceWifiStatus.DeviceWifiStatus_Setting);
        AddDeviceBiz.getInstance().setDevice(deviceInfo);
        AddDeviceBiz.getInstance().startAddDevice(AApplication.getInstance(), new IAddDeviceListener() {
            @Override
            public void onPreCheck(boolean success, DCErrorCode dcErrorCode) {
                // Only a failed pre-check is reported; on success the flow waits for the
                // provisioning result.
                if (!success) {
                    onWifiResult(device, current, false, dcErrorCode);
                }
            }

            @Override
            public void onProvisionPrepare(int prepareType) {
                // Once AddDeviceBiz is ready, it gets the batch ssid and password with the
                // 60-second timeout.
                AddDeviceBiz.getInstance().toggleProvision(ssid, password, WIFI_TIME_OUT_SECONDS);
            }

            @Override
            public void onProvisioning() {
            }

            @Override
            public void onProvisionStatus(ProvisionStatus provisionStatus) {
            }

            @Override
            public void onProvisionedResult(boolean success, DeviceInfo info, DCErrorCode dcErrorCode) {
                onWifiResult(device, current, success, dcErrorCode);
            }
        });
    }

    private void onWifiResult(DeviceFindData device, ComboBatchCallBack current, boolean success, DCErrorCode error) {
        // The lock covers only the check; if stopAllBind ran meanwhile nothing is reported and
        // next is not called, which ends the chain.
        synchronized (this) {
            if (isStopped) {
                return;
            }
        }
        device.setWiFiSuccess(success);
        DeviceFindUISDKHelper.getInstance().notifyWiFiStatus(device.getIotId(), success
                ? TmpEnum.DeviceWifiStatus.DeviceWifiStatus_Set : TmpEnum.DeviceWifiStatus.DeviceWifiStatus_NotSet);
        if (success) {
            current.singleBindSuccess(device);
        } else {
            // With no error object the code falls back to ERROR_FAIL_CODE and the message to null.
            current.singleBindFail(device, error != null ? error.code : ErrorCodes.ERROR_FAIL_CODE, error != null ? error.msg : null);
        }
        // Success or failure, the chain continues with the next device.
        next();
    }
}
