/*
 * Runs a firmware upgrade for a BLE-mesh device: it asks the cloud for the firmware descriptor,
 * then scans for the device by MAC, connects over GATT, downloads the image, flashes it and
 * reports progress to the cloud. Callbacks share state through the flags canStartDownload,
 * turnOff, isUpdateFalse and forceQuit, and a Bluetooth state receiver registered in the
 * constructor uses them to restart the upgrade when the adapter comes back on. queryOTAStatus must
 * succeed before startUpgrade so that mOTADeviceInfo is filled, and the MAC must be set through
 * setMacAddress or onSuccess. Most failure paths end in onFail, which drops GATT, rejoins the mesh
 * and notifies the caller.
 */
package com.aliyun.iot.ilop.page.ota.executor;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.ailabs.iot.aisbase.plugin.ota.IOTAPlugin;
import com.alibaba.ailabs.iot.bluetoothlesdk.GenieBLEDevice;
import com.alibaba.ailabs.iot.bluetoothlesdk.GenieBLEDeviceManager;
import com.alibaba.ailabs.iot.mesh.TgMeshManager;
import com.alibaba.ailabs.iot.mesh.bean.ConnectionParams;
import com.alibaba.ailabs.iot.mesh.callback.IActionListener;
import com.alibaba.ailabs.iot.mesh.lowenergy.LowEnergyAssist;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.SDKHelper;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.ota.bean.OTADeviceInfo;
import com.aliyun.iot.ilop.page.ota.bean.OTAStatusInfo;
import com.aliyun.iot.ilop.page.ota.business.listener.IOTAMacCallBack;
import com.aliyun.iot.ilop.page.ota.business.listener.IOTAQueryStatusCallback;
import com.aliyun.iot.ilop.page.ota.business.listener.IOTAStartUpgradeCallback;
import com.aliyun.iot.ilop.page.ota.business.listener.IOTAStopUpgradeCallback;
import com.aliyun.iot.ilop.page.ota.interfaces.IOTAExecutor;
import com.aliyun.iot.ilop.page.ota.interfaces.IOTAStatusChangeListener;

import datasource.implemention.data.DeviceVersionInfo;

/**
 * Also acts as the MAC lookup callback, so the scan target can be supplied asynchronously through
 * onSuccess.
 */
public class MeshOTAExecutor implements IOTAExecutor, IOTAMacCallBack {
    public static final String TAG = "MeshOTAExecutor";
    public IOTAStatusChangeListener mStatusListener;
    public IoTAPIClient mIoTAPIClient;
    public OTAStatusInfo info;

    public GenieBLEDevice mGenieBLEDevice;
    public OTADeviceInfo mOTADeviceInfo;
    public String mIotId;
    public String macAddress;

    /**
     * Gate checked once the GATT connection succeeds. It is cleared when a download completes and
     * by destroy, and reopened on success, on failure and on Bluetooth turn-on.
     */
    public boolean canStartDownload = true;
    /**
     * True when Bluetooth went off while an upgrade id was known. It keeps onFail and the GATT
     * failure callback silent, and makes the STATE_ON broadcast call startUpgrade again.
     */
    public boolean turnOff = false;
    /**
     * Set by onFail and on flashing success, and reset at the start of startUpgrade. While it is
     * true, STATE_OFF broadcasts are ignored.
     */
    public boolean isUpdateFalse = false;
    /**
     * Set only by destroy. A GATT connection that succeeds afterwards is torn down and the mesh is
     * rejoined instead of downloading.
     */
    public boolean forceQuit = false;
    public IOTAStartUpgradeCallback mUpgradeCallback;
    /**
     * Bound to the main looper and used for the delayed GATT disconnect after a successful flash.
     */
    public android.os.Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Registers the Bluetooth receiver on the IoT application context; destroy is the only place
     * that unregisters it.
     */
    public MeshOTAExecutor(IOTAStatusChangeListener listener) {
        mStatusListener = listener;
        info = new OTAStatusInfo();
        info.desc = "ble-mesh";
        mIoTAPIClient = new IoTAPIClientFactory().getClient();

        IntentFilter filer = new IntentFilter();
        filer.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // 注册蓝牙开关广播
        SDKHelper.getIotContext().registerReceiver(mReceiver, filer);
    }

    @Override
    public void queryOTAStatus(@NonNull String iotId, @Nullable String extra, IOTAQueryStatusCallback callback) {
        // The extra argument is ignored; the result comes from the cloud query, which also stores
        // the firmware descriptor for startUpgrade.
        receiveDeviceUpdateInfo(iotId, callback);
    }

    @Override
    public void startUpgrade(@NonNull String iotId, IOTAStartUpgradeCallback mUpgradeCallback) {
        ILog.d(TAG, "iot ID: " + iotId);
        // Only the first id is kept, and the Bluetooth receiver restarts with it. Later calls with
        // another id still report that id in info but do not replace mIotId.
        if (TextUtils.isEmpty(mIotId)) {
            mIotId = iotId;
        }

        // Only the first callback is stored, for receiver restarts. The anonymous callbacks below
        // refer to the parameter, which shadows this field, so they notify the caller of this
        // particular call.
        if (this.mUpgradeCallback == null) {
            this.mUpgradeCallback = mUpgradeCallback;
        }

        // Status "1" with an empty desc is pushed to the listener as soon as the upgrade begins,
        // before any Bluetooth work.
        info.upgradeStatus = "1";
        info.iotId = iotId;
        info.desc = "";
        mStatusListener.onStatusChange(info);

        // Cleared so that a Bluetooth turn-off during this attempt is reported and marks turnOff.
        isUpdateFalse = false;

        // If a device for this MAC is already cached, it is disconnected and the mesh rejoined
        // before the fresh attempt.
        GenieBLEDevice oldBleDevice = GenieBLEDeviceManager.findBLEDeviceInCacheViaMacAddress(macAddress);
        if (oldBleDevice != null) {
            ALog.d(TAG, "startUpgrade: 存在缓存数据,删除重新升级");
            oldBleDevice.disconnectBLEDevice();
            GenieBLEDeviceManager.getInstance().connectToMesh();
        }

        //wakeup low-energy device
        if (TgMeshManager.getInstance().isLowPowerDevice(iotId)) {
            // Wake-up uses a 60000 ms window. Its result is only logged, and the scan below starts
            // without waiting for it.
            LowEnergyAssist.wakeupLowEnergyDevice("", iotId, 60000, new IActionListener<Boolean>() {
                @Override
                public void onSuccess(Boolean isWakenUp) {
                    ALog.i(TAG, "On successful to wakeup low-energy device: " + iotId);
                }

                @Override
                public void onFailure(int code, String s) {
                    ALog.w(TAG, "On failed to wakeup low-energy device: " + iotId);
                }
            });
        }

        // Leaves the mesh before scanning for this single MAC with a 3000 ms timeout, so the
        // device is reached over a direct GATT link.
        GenieBLEDeviceManager.getInstance().disconnectFromMesh();
        GenieBLEDeviceManager.getInstance().initFeiyanNetwork();
        GenieBLEDeviceManager.getInstance().getRemoteGenieBLEDeviceWithScan(SDKHelper.getIotContext(),
                new String[]{macAddress},
                3000,
                new com.alibaba.ailabs.iot.aisbase.callback.IActionListener<GenieBLEDevice[]>() {
                    @Override
                    public void onFailure(final int i, final String s) {
                        // A scan failure reopens the gate, rejoins the mesh and reports the failure.
                        canStartDownload = true;
                        ILog.d(TAG, "Connection onFailure() called with: i = [" + i + "], s = [" + s + "]");
                        onFail(i, s, null, mUpgradeCallback);
                    }

                    @Override
                    public void onSuccess(final GenieBLEDevice[] genieBLEDevices) {
                        // Only the first scanned device is used; an empty or null result goes to
                        // the else branch.
                        if (genieBLEDevices != null && genieBLEDevices.length >= 1 && genieBLEDevices[0] != null) {
                            ILog.d(TAG, "get Remote GenieBLEDevice with Scan Success");

                            // The object returned by connect replaces slot 0, and that object
                            // later receives the download and flash calls.
                            genieBLEDevices[0] = genieBLEDevices[0].connect(SDKHelper.getIotContext(), new com.alibaba.ailabs.iot.aisbase.callback.IActionListener<BluetoothDevice>() {
                                @Override
                                public void onFailure(int i, @Nullable String s) {
                                    // With Bluetooth switched off the connect failure is expected.
                                    // It stays silent, and the receiver restarts on turn-on.
                                    if (turnOff) {
                                        return;
                                    }
                                    canStartDownload = true;
                                    // The failure report is deferred through ThreadTools rather
                                    // than raised inside the connect callback.
                                    ThreadTools.submitTask(new Runnable() {
                                        @Override
                                        public void run() {
                                            onFail(0, null, null, mUpgradeCallback);
                                        }
                                    }, true, 800);
                                    ILog.d(TAG, "GATT 建联失败 Connecting BLE Device Failed. i: " + i + " s:" + s);
                                }

                                @Override
                                public void onSuccess(BluetoothDevice bluetoothDevice) {
                                    ILog.d(TAG, "On successful OTA connection:");
                                    // After destroy, the cached GATT link is dropped and the mesh
                                    // rejoined. destroy also cleared canStartDownload, so the
                                    // block below is skipped.
                                    if (forceQuit) {
                                        GenieBLEDevice oldBleDevice = GenieBLEDeviceManager.findBLEDeviceInCacheViaMacAddress(macAddress);
                                        if (oldBleDevice != null) {
                                            ALog.d(TAG, "断连GATT重连Mesh");
                                            oldBleDevice.disconnectBLEDevice();
                                            GenieBLEDeviceManager.getInstance().connectToMesh();
                                        } else {
                                            ALog.d(TAG, "cached device is null");
                                        }
                                    }


                                    // Closed after a download completes, so a repeated connect
                                    // success during flashing does not start a second download.
                                    if (canStartDownload) {
                                        final GenieBLEDevice genieBleDevice = genieBLEDevices[0];
                                        mGenieBLEDevice = genieBleDevice;

                                        DeviceVersionInfo.DeviceInfoModel model = new DeviceVersionInfo.DeviceInfoModel();
                                        // The descriptor comes from queryOTAStatus. Without it the
                                        // attempt ends in onFail with an empty message after the
                                        // connection has already succeeded.
                                        if (mOTADeviceInfo != null && mOTADeviceInfo.otaFirmwareDTO != null) {
                                            model.setCanOta("true");
                                            model.setOtaUrl(mOTADeviceInfo.otaFirmwareDTO.url);
                                            model.setMd5(mOTADeviceInfo.otaFirmwareDTO.md5);
                                            model.setSize(mOTADeviceInfo.otaFirmwareDTO.size);
                                            model.setVersion(mOTADeviceInfo.otaFirmwareDTO.version);

                                            ILog.d(TAG, "OTA model info is: " + model.toString());
                                            genieBleDevice.startDownloadFeiyanDeviceFirmware(SDKHelper.getIotContext(), model, "", new IOTAPlugin.IFirmwareDownloadListener() {
                                                @Override
                                                public void onDownloadStart() {
                                                    ILog.d(TAG, "On Download Start!");
                                                }

                                                @Override
                                                public void onFailed(int i, String s) {
                                                    ILog.d(TAG, "On Download Failed! i=" + i + " s=" + s);
                                                    onFail(i, s, genieBleDevice, mUpgradeCallback);
                                                }

                                                @Override
                                                public void onProgress(int total, int current) {
                                                    ILog.d(TAG, "On Download Progress! i=" + total + " i1=" + current);
                                                }

                                                @Override
                                                public void onComplete(String firmwareFilePath) {
                                                    // Cleared once the file is local and stays closed
                                                    // until success, failure, or Bluetooth turn-on
                                                    // reopens it.
                                                    canStartDownload = false;
                                                    ILog.d(TAG, "On Download Completed! Firmware File Path=" + firmwareFilePath);
                                                    genieBleDevice.realStartFeiyanOta(firmwareFilePath, model, new IOTAPlugin.IOTAActionListener() {
                                                        @Override
                                                        public void onSuccess(String s) {
                                                            ILog.d(TAG, "on Success, i:" + s);
                                                            canStartDownload = true;
                                                            // Marking isUpdateFalse makes a later Bluetooth
                                                            // turn-off ignored. The mesh is rejoined through the
                                                            // same MAC as proxy, and GATT is dropped 3000 ms
                                                            // later on the main thread.
                                                            isUpdateFalse = true;
                                                            connectToMeshByReuseOTAChannel(macAddress);
                                                            mUpgradeCallback.onSuccess();
                                                            mMainThreadHandler.postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    genieBleDevice.disconnectBLEDevice();
                                                                }
                                                            }, 3000);
                                                        }

                                                        @Override
                                                        public void onFailed(int i, String s) {
                                                            // Code 6 is reported through a deferred task. Every
                                                            // other code is reported at once; both paths run
                                                            // onFail.
                                                            if (i == 6) {
                                                                ThreadTools.submitTask(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        onFail(i, s, genieBleDevice, mUpgradeCallback);
                                                                    }
                                                                }, true, 500);
                                                            } else {
                                                                onFail(i, s, genieBleDevice, mUpgradeCallback);
                                                            }
                                                        }

                                                        @Override
                                                        public void onProgress(int total, int current) {
                                                            ILog.d(TAG, "on Progress, i:" + total + " i1:" + current);

                                                            // Each flashing progress tick reports iotId, target
                                                            // version and a percentage step to the cloud through
                                                            // the device.
                                                            JSONObject param = new JSONObject();
                                                            param.put("iotId", iotId);
                                                            param.put("firmwareVersion", mOTADeviceInfo.otaFirmwareDTO.version);
                                                            // Progress is floor(current / total * 100), so total = 200 and
                                                            // current = 57 give 28.5 and report "28". When total is 0 the
                                                            // double division gives Infinity or NaN, which the
                                                            // int cast turns into Integer.MAX_VALUE or 0.
                                                            param.put("step", Integer.toString((int) Math.floor(((double) current / (double) total) * 100)));
                                                            ILog.d(TAG, "Reporting Feiyan OTA Progress..." + param.toJSONString());
                                                            genieBleDevice.reportFeiyanOtaProgress(param);
                                                        }

                                                        @Override
                                                        public void onStateChanged(IOTAPlugin.OTAState otaState) {
                                                            ILog.d(TAG, "on State Changed: " + otaState.toString());
                                                        }
                                                    });
                                                }
                                            });
                                        } else {
                                            onFail(0, "", genieBleDevice, mUpgradeCallback);
                                        }
                                    }
                                }
                            });
                        } else {
                            ILog.d(TAG, "genieBleDevice:  为空");
                            GenieBLEDevice oldBleDevice = GenieBLEDeviceManager.findBLEDeviceInCacheViaMacAddress(macAddress);
                            if (oldBleDevice != null) {
                                ALog.d(TAG, "startUpgrade: 存在缓存数据,删除重新升级");
                                oldBleDevice.disconnectBLEDevice();
                                GenieBLEDeviceManager.getInstance().connectToMesh();
                            }
                            ThreadTools.submitTask(new Runnable() {
                                @Override
                                public void run() {
                                    onFail(0, null, null, mUpgradeCallback);
                                }
                            }, true, 800);
                        }
                    }
                });
    }

    /**
     * Empty: neither the device nor the callback is touched here; destroy is the method that calls
     * stopOTA.
     */
    @Override
    public void stopUpgrade(@NonNull String iotId, @Nullable String extra, IOTAStopUpgradeCallback callback) {
    }

    /**
     * Unregisters the receiver, then sets forceQuit and closes the gate so an in-flight connect
     * stops, and stops OTA on a device that already reached the download stage.
     */
    @Override
    public void destroy() {
        if (mReceiver != null &&
                SDKHelper.getIotContext() != null) {
            SDKHelper.getIotContext().unregisterReceiver(mReceiver);
        }
        forceQuit = true;
        canStartDownload = false;
        if (mGenieBLEDevice != null) {
            mGenieBLEDevice.stopOTA();
        }
    }


    /**
     * Watches the adapter state so an upgrade cut off by Bluetooth going off is resumed when it
     * comes back on.
     */
    public BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                String action = intent.getAction();
                // A null action throws in the switch, and the catch below swallows it.
                switch (action) {
                    case BluetoothAdapter.ACTION_STATE_CHANGED:
                        // A missing extra reads as 0, which matches neither STATE_ON nor STATE_OFF
                        // and is ignored.
                        int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                        ALog.d(TAG, "bule receiver blueState->" + blueState);
                        // blue_turn_on is always reported, but the upgrade restarts only when
                        // turnOff was set during this executor's run.
                        if (blueState == BluetoothAdapter.STATE_ON) {
                            ALog.d(TAG, "onClick: 打开");
                            info.desc = "blue_turn_on";
                            mStatusListener.onStatusChange(info);
                            if (turnOff) {
                                turnOff = false;
                                canStartDownload = true;
                                // Restarts with the stored id and the first stored callback, not
                                // with values from a later call.
                                startUpgrade(mIotId, mUpgradeCallback);
                            }

                        } else if (blueState == BluetoothAdapter.STATE_OFF) {

                            // After onFail has run or the upgrade has succeeded, a later Bluetooth
                            // turn-off is neither reported nor marked, so it does not restart the
                            // upgrade on turn-on.
                            if (isUpdateFalse) {
                                return;
                            }
                            info.desc = "blue_turn_off";
                            // Marked only if startUpgrade has already recorded an id; before any
                            // upgrade, the turn-off is just reported.
                            turnOff = !TextUtils.isEmpty(mIotId);
                            mStatusListener.onStatusChange(info);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                ALog.e(TAG, "mReceiver error");
            }
        }
    };

    /**
     * 重新连接 mesh 网络
     *
     * @param oldAddress 上一次使用的 mac 地址
     */
    final void connectToMeshByReuseOTAChannel(String oldAddress) {
        // The given MAC becomes the direct proxy node, reusing the device that was just flashed to
        // re-enter the mesh.
        ALog.d(TAG, "connectToMeshByReuseOTAChannel, mac: " + oldAddress);
        ConnectionParams params = new ConnectionParams();
        params.setDirectConnectionProxyNodeMacAddress(oldAddress);
        TgMeshManager.getInstance().connect(params);
    }

    /**
     * Shared base for cloud calls: iotAuth with API version 1.0.0, which receiveDeviceUpdateInfo
     * overrides to 1.0.2.
     */
    private IoTRequestBuilder getBaseIoTRequestBuilder() {
        IoTRequestBuilder builder = new IoTRequestBuilder();
        builder.setAuthType("iotAuth").setApiVersion("1.0.0");
        return builder;
    }

    /**
     * 设备版本信息查询
     */
    private void receiveDeviceUpdateInfo(String iotId, final IOTAQueryStatusCallback callback) {
        // The request body carries only the iotId.
        JSONObject data = new JSONObject();
        data.put("iotId", iotId);
        IoTRequest request = this.getBaseIoTRequestBuilder()
                .setPath("/thing/ota/info/progress/getByUser")
                .setApiVersion("1.0.2")
                .setParams(data.getInnerMap())
                .build();
        // With no API client, the request is not sent and the callback is never invoked.
        if (null != mIoTAPIClient) {
            com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback mIoTCallback = new com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback() {
                @Override
                public void onFailure(IoTRequest request, Exception e) {
                    ILog.e(TAG, "request path:" + request.getPath() + " error", e);
                    callback.onFailure(e.getMessage());
                }

                @Override
                public void onResponse(IoTRequest request, com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse response) {
                    // Logging is guarded because response data may be null; a failure here is
                    // swallowed and handling continues.
                    try {
                        ILog.d(TAG, "path:" + request.getPath() + ", response:" + response.getData().toString());
                    } catch (Exception e) {
                    }
                    // Only code 200 is parsed. The parsed descriptor is stored in mOTADeviceInfo
                    // for startUpgrade before the caller is told, and a parse error reports the
                    // localized message.
                    if (response.getCode() == 200) {
                        try {
                            OTADeviceInfo result = JSON.parseObject(response.getData().toString(), OTADeviceInfo.class);
                            mOTADeviceInfo = result;
                            callback.onResponse(result);
                        } catch (Exception parseE) {
                            ILog.e(TAG, "parse deviceInfo error", parseE);
                            callback.onFailure(response.getLocalizedMsg());
                        }
                    } else {
                        ILog.e(TAG, "request path:" + request.getPath() + "error " + response.getLocalizedMsg());
                        callback.onFailure(response.getLocalizedMsg());
                    }
                }
            };
            mIoTAPIClient.send(request, mIoTCallback);
        }
    }

    /**
     * isUpdateFalse is set before the turnOff check, so even a silent failure suppresses later
     * turn-off reports until the next startUpgrade. Otherwise the gate reopens, GATT drops, the
     * mesh rejoins and the callback gets s, which may be null or empty.
     */
    public void onFail(int i, String s, GenieBLEDevice bluetoothDevice, IOTAStartUpgradeCallback mUpgradeCallback) {
        isUpdateFalse = true;
        if (turnOff) {
            return;
        }
        canStartDownload = true;
        ILog.d(TAG, "on Failed, i:" + i + " s:" + s);
        if (bluetoothDevice != null) {
            bluetoothDevice.disconnectBLEDevice();
        }
        GenieBLEDeviceManager.getInstance().connectToMesh();
        if (mUpgradeCallback != null) {
            mUpgradeCallback.onFailure(s);
        }
    }

    /**
     * Sets the MAC used for the cache lookup and the scan in startUpgrade; it must be set before
     * that call.
     */
    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    @Override
    public void onSuccess(String macAddress) {
        this.macAddress = macAddress;
    }

    @Override
    public void onFailure(String s) {
        ILog.e(TAG, "mac错误返回：" + s);
    }
}
