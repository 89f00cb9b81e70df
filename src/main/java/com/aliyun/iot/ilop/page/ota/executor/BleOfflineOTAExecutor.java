/*
 * Runs an offline firmware upgrade over Bluetooth LE for one device, found by the MAC address
 * given to setMacAddress. queryOTAStatus scans for the device, connects, reads its firmware
 * version and asks the cloud for a firmware file, storing the answer in mOTADeviceInfo.
 * startUpgrade scans and connects again, then downloads that file, flashes it and reports progress
 * through the device. The two must run in that order, because the download step fails when
 * mOTADeviceInfo is missing. The flags canStartDownload, forceQuit, isUpdateFalse and turnOff are
 * shared by the scan, connect and download callbacks and by a broadcast receiver that watches
 * Bluetooth and Wi-Fi state.
 */
package com.aliyun.iot.ilop.page.ota.executor;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.ailabs.iot.aisbase.callback.IActionListener;
import com.alibaba.ailabs.iot.aisbase.plugin.ota.IOTAPlugin;
import com.alibaba.ailabs.iot.bluetoothlesdk.GenieBLEDevice;
import com.alibaba.ailabs.iot.bluetoothlesdk.GenieBLEDeviceManager;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.SDKHelper;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.ota.bean.FirmwareFile;
import com.aliyun.iot.ilop.page.ota.bean.OTADeviceInfo;
import com.aliyun.iot.ilop.page.ota.bean.OTAStatusInfo;
import com.aliyun.iot.ilop.page.ota.business.listener.IOTAQueryStatusCallback;
import com.aliyun.iot.ilop.page.ota.business.listener.IOTAStartUpgradeCallback;
import com.aliyun.iot.ilop.page.ota.business.listener.IOTAStopUpgradeCallback;
import com.aliyun.iot.ilop.page.ota.interfaces.IOTAExecutor;
import com.aliyun.iot.ilop.page.ota.interfaces.IOTAStatusChangeListener;
import com.aliyun.iot.ilop.page.ota.manager.BleOffLineOTAManager;

import datasource.implemention.data.DeviceVersionInfo;

import java.util.Locale;

public class BleOfflineOTAExecutor implements IOTAExecutor {
    public static final String TAG = "BleOffOTAExecutor";
    /**
     * These codes are prepended to the failure text rather than passed on their own, so a scan
     * failure with message "timeout" reaches the query callback as "1001timeout".
     */
    public static final String OTA_UPDATE_DEVICE_SCAN_FAIL = "1001";
    public static final String OTA_UPDATE_DEVICE_CONNECT_FAIL = "1002";
    public static final String OTA_UPDATE_DEVICE_REQUEST_FAIL = "1003";
    public static final String OTA_UPDATE_DEVICE_BLE_DISCONNECT_FAIL = "1004";
    /**
     * pk is set by startUpgrade and reused when the receiver restarts an upgrade; dn is derived
     * from the MAC address and sent to the cloud as deviceName.
     */
    public String pk;
    public String dn;
    public IoTAPIClient mIoTAPIClient;
    public OTADeviceInfo mOTADeviceInfo; // 升级目标信息
    /**
     * Gates the download so that only one connect success starts it; cleared when a download
     * completes and set again on success, failure or a Bluetooth-on restart.
     */
    public boolean canStartDownload = true;//能否开始下载
    public boolean stopOta = false;
    /**
     * Set when Bluetooth is reported off and cleared when it comes back on, which also triggers a
     * restart of the upgrade.
     */
    public boolean turnOff = false;
    /**
     * Latch that lets onFail do its work only once per attempt; startUpgrade clears it, and while
     * it is set the receiver ignores Bluetooth-off and Wi-Fi events.
     */
    public boolean isUpdateFalse = false;
    public String macAddress;
    /**
     * Set by stopUpgrade, onFail and both destroy methods; checked after the connection succeeds
     * and again after the download, to abandon the attempt at those points.
     */
    public boolean forceQuit = false;
    public Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * The device being upgraded, assigned only when a connection succeeds while a download is
     * allowed; stopOTA, progress reports and the final disconnect all go through it.
     */
    public GenieBLEDevice mGenieBLEDevice;
    /**
     * Connection opened by queryOTAStatus, kept so that destroyAndDisconnect can close it.
     */
    public GenieBLEDevice mCachedGenieBLEDeviceWhenGetOTAUpdateVersion;
    /**
     * One status object is mutated and passed to the listener again for every change, so listeners
     * see the same instance each time.
     */
    public OTAStatusInfo info;
    public IOTAStatusChangeListener mStatusListener;
    public IOTAStartUpgradeCallback mUpgradeCallback;
    public BleOfflineOTAExecutor(IOTAStatusChangeListener mStatusListener) {
        this.mStatusListener = mStatusListener;
        info = new OTAStatusInfo();
        info.desc = "ble-mesh";
        mIoTAPIClient = new IoTAPIClientFactory().getClient();
        IntentFilter ySFilter = new IntentFilter();
        ySFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        ySFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        // mReceiver is an instance field initializer, and those run before the constructor body
        // whatever their place in the source, so it is already built here. The registration stays
        // active until destroy or destroyAndDisconnect unregisters it.
        SDKHelper.getIotContext().registerReceiver(mReceiver, ySFilter);
    }
    public BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //监听蓝牙和WiFi状态变化
            try {


                // A null action makes the String switch throw, which the catch below absorbs.
                String action = intent.getAction();
                switch (action) {
                    case BluetoothAdapter.ACTION_STATE_CHANGED:
                        // A missing extra reads as 0, which matches neither case below, so nothing
                        // happens.
                        int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                        ALog.d(TAG, "bule receiver blueState->" + blueState);
                        switch (blueState) {
                            case BluetoothAdapter.STATE_ON://蓝牙已开启
                                ALog.d(TAG, "onClick: 打开");
                                info.desc = "blue_turn_on";
                                mStatusListener.onStatusChange(info);
                                // A restart happens only when an off event came first. It reuses
                                // the stored pk and the last callback.
                                if (turnOff) {//蓝牙关闭后重新开启，重新开始升级
                                    turnOff = false;
                                    canStartDownload = true;
                                    startUpgrade(pk, mUpgradeCallback);
                                }
                                break;
                            case BluetoothAdapter.STATE_OFF://蓝牙关闭
                                // After a failure has been reported, a later Bluetooth-off event
                                // changes nothing.
                                if (isUpdateFalse) {
                                    return;
                                }
                                info.desc = "blue_turn_off";
                                turnOff = true;
                                mStatusListener.onStatusChange(info);
                                // With ignoreBLEClosed at its default of true, turnOff has just
                                // been set, so onFail only sets isUpdateFalse and returns without
                                // calling the callback; the STATE_ON branch then restarts the
                                // upgrade.
                                onFail(12, "ble disabled. ota fail for this process.", mGenieBLEDevice, mUpgradeCallback);
                                break;
                        }
                        break;
                    // This literal is the platform's Wi-Fi state-changed action.
                    case "android.net.wifi.WIFI_STATE_CHANGED":
                        if (isUpdateFalse) {
                            return;
                        }
                        // A missing state extra defaults to disabled, so it is treated as Wi-Fi
                        // being switched off and fails the attempt with code 11.
                        int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                        switch (wifiState) {
                            case WifiManager.WIFI_STATE_DISABLED: {
                                ALog.i(TAG, "系统关闭wifi");
                                onFail(11, "wifi disabled. ota fail for this process.", mGenieBLEDevice, mUpgradeCallback);
                                break;
                            }
                            // Turning Wi-Fi back on only logs; unlike Bluetooth, it does not
                            // restart the upgrade.
                            case WifiManager.WIFI_STATE_ENABLED: {
                                ALog.i(TAG, "系统开启wifi");
                                break;
                            }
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
     * When true, failures that arrive while Bluetooth is off are swallowed (see onFail and the
     * connect failure), leaving recovery to the Bluetooth-on restart.
     */
    public boolean ignoreBLEClosed = true;

    /**
     * Status "1" is sent to the listener first. isUpdateFalse and forceQuit are cleared so this
     * attempt can fail and proceed again, but canStartDownload is left as the previous attempt set
     * it. The cached GATT link is closed before a fresh scan, and a found device continues in
     * onDeviceFound.
     */
    @Override
    public void startUpgrade(@NonNull String iotPk, IOTAStartUpgradeCallback callback) {

        ILog.d(TAG,"iot pk: " + iotPk+", callback="+callback) ;
        pk = iotPk;
        // The latest callback is kept so the receiver can use it for failures and restarts.
        mUpgradeCallback = callback;
        info.upgradeStatus = "1";
        info.pk = iotPk;
        info.dn = dn;
        info.desc = "";
        mStatusListener.onStatusChange(info);
        isUpdateFalse = false;
        forceQuit = false;
        //旧连接存在则关掉
        GenieBLEDevice cachedDevice = GenieBLEDeviceManager.findBLEDeviceInCacheViaMacAddress(macAddress);
        if (cachedDevice != null) {
            ALog.d(TAG,"startUpgrade: 存在缓存数据,删除重新升级");
            cachedDevice.disconnectBLEDevice();
        }
        GenieBLEDeviceManager.getInstance().initFeiyanNetwork();
        // Scans for exactly one address, the stored macAddress, with a limit of 3000 passed to the
        // scanner.
        GenieBLEDeviceManager.getInstance().getRemoteGenieBLEDeviceWithScan(SDKHelper.getIotContext(), new String[]{macAddress}, 3000, new IActionListener<GenieBLEDevice[]>() {
            @Override
            public void onFailure(int i, String s) {
                // A scan failure re-enables downloading and is reported through onFail.
                canStartDownload=true;
                ILog.d(TAG,"Connection onFailure() called with: i = [" + i + "], s = [" + s + "]");
                onFail(i, s, null, callback);
            }

            @Override
            public void onSuccess(GenieBLEDevice[] devices) {
                // An empty result counts as a failure: the cached link is dropped, then onFail
                // runs with a null message after an 800 delay on a background task.
                if (devices == null || devices.length < 1 || devices[0] == null) {
                    ILog.d(TAG,"genieBleDevice:  为空");
                    GenieBLEDevice cachedDevice = GenieBLEDeviceManager.findBLEDeviceInCacheViaMacAddress(macAddress);
                    if (cachedDevice != null) {
                        ALog.d(TAG,"startUpgrade: 存在缓存数据,删除重新升级");
                        cachedDevice.disconnectBLEDevice();
                    }

                    ThreadTools.submitTask(new Runnable() {
                        @Override
                        public void run() {
                            onFail(0, null, null, callback);
                        }
                    }, true, 800);
                    return;
                }
                onDeviceFound(devices[0], callback);
            }
        });
    }

    /**
     * Only sets forceQuit and stops an OTA already in progress; the callback succeeds at once
     * without waiting for the device. A pending connect or download sees the flag later and stops
     * there.
     */
    @Override
    public void stopUpgrade(@NonNull String pk, @Nullable String dn, IOTAStopUpgradeCallback callback) {
        forceQuit = true;
        if (mGenieBLEDevice != null) {
            mGenieBLEDevice.stopOTA();
        }
        if (callback != null) {
            callback.onSuccess();
        }

    }

    /**
     * Closes any cached link, scans, connects in safety mode, reads the firmware version, then
     * asks the cloud. Failures at each stage reach the callback as the stage code followed by the
     * message, for example "1002" for both a connect failure and a version-read failure.
     */
    @Override
    public void queryOTAStatus(@NonNull String iotPk, @Nullable String dn, IOTAQueryStatusCallback callback) {

        GenieBLEDevice cachedDevice = GenieBLEDeviceManager.findBLEDeviceInCacheViaMacAddress(macAddress);
        if (cachedDevice != null) {
            cachedDevice.disconnectBLEDevice();
        }

        GenieBLEDeviceManager.getInstance().initFeiyanNetwork();
        // Start times here and at the connect step are used only to log how long scanning and
        // connecting took.
        final long scanStartTime = System.currentTimeMillis();
        GenieBLEDeviceManager.getInstance().getRemoteGenieBLEDeviceWithScan(SDKHelper.getIotContext(), new String[]{macAddress}, 3000, new IActionListener<GenieBLEDevice[]>() {
            @Override
            public void onFailure(int i, String s) {
                callback.onFailure(OTA_UPDATE_DEVICE_SCAN_FAIL + s);
            }

            @Override
            public void onSuccess(final GenieBLEDevice[] devices) {
                long scanSpentTime = System.currentTimeMillis() - scanStartTime;
                ALog.d(TAG,"getRemoteGenieBLEDeviceWithScan scan time: " + (scanSpentTime));
                if (devices == null || devices.length < 1 || devices[0] == null) {
                    ILog.d(TAG,"genieBleDevice:  为空");
                    callback.onFailure(OTA_UPDATE_DEVICE_SCAN_FAIL + "can't find device!");
                    return;
                }
                devices[0].setIsSafetyMode(true);//开启安全模式
                final long connectStartTime = System.currentTimeMillis();
                // Kept so that destroyAndDisconnect can close this connection later.
                mCachedGenieBLEDeviceWhenGetOTAUpdateVersion = devices[0];
                devices[0].connect(SDKHelper.getIotContext(), new IActionListener<BluetoothDevice>() {
                    @Override
                    public void onFailure(int i, String s) {
                        callback.onFailure(OTA_UPDATE_DEVICE_CONNECT_FAIL + s);
                    }

                    @Override
                    public void onSuccess(BluetoothDevice bluetoothDevice) {
                        long connectSPendTime = System.currentTimeMillis() - connectStartTime;
                        ALog.d(TAG,"On successful OTA connection time: " + (connectSPendTime));
                        devices[0].getFirmwareVersionV1(new IActionListener<String>() {
                            @Override
                            public void onFailure(int i, String s) {
                                callback.onFailure(OTA_UPDATE_DEVICE_CONNECT_FAIL + s);
                            }

                            @Override
                            public void onSuccess(String s) {
                                // The version read from the device is also kept in the manager
                                // singleton before the cloud lookup.
                                BleOffLineOTAManager.getInstance().setmDeviceVersion(s);
                                getDeviceCurFirmware(iotPk, s, callback);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Connects to the scanned device. On success the download starts only if neither a stop nor an
     * earlier download blocks it.
     */
    private void onDeviceFound(final GenieBLEDevice genieBleDevice, final IOTAStartUpgradeCallback callback) {

        ILog.d(TAG,"get Remote GenieBLEDevice with Scan Success");
        //Connect to BLEDevice
        genieBleDevice.connect(SDKHelper.getIotContext(), new IActionListener<BluetoothDevice>() {
            @Override
            public void onFailure(int i, String s) {
                // While Bluetooth is off and the ignore flag is set, the connect failure is
                // dropped without reporting, since a restart will follow.
                if (turnOff && ignoreBLEClosed) {
                    return;
                }
                canStartDownload = true;
                // The failure is reported after an 800 delay with a null message, so the callback
                // receives null rather than the connect error.
                ThreadTools.submitTask(new Runnable() {
                    @Override
                    public void run() {
                        onFail(0, null, null, callback);
                    }
                }, true, 800);
                ILog.d(TAG,"GATT 建联失败 Connecting BLE Device Failed. i: " + i + " s:" + s);
            }

            @Override
            public void onSuccess(BluetoothDevice bluetoothDevice) {
                ILog.d(TAG,"On successful OTA connection: callback="+callback);
                // A stop during connecting disconnects the fresh link instead of downloading; the
                // callback is not notified here.
                if (forceQuit) {
                    GenieBLEDevice cachedDevice = GenieBLEDeviceManager.findBLEDeviceInCacheViaMacAddress(macAddress);
                    if (cachedDevice != null) {
                        ALog.d(TAG,"断连GATT重连Mesh");
                        cachedDevice.disconnectBLEDevice();
                    } else {
                        ALog.d(TAG,"cached device is null");
                    }
                } else {
                    // canStartDownload turns false once the firmware file is downloaded and stays
                    // false until success, failure or a stop, so a repeated connect success cannot start a
                    // second download.
                    if (canStartDownload) {
                        mGenieBLEDevice = genieBleDevice;
                        onDeviceConnected(callback);
                    }
                }
            }
        });
    }

    /**
     * Only the first call per attempt does anything. It then returns early while Bluetooth is off
     * and failures are ignored, leaving canStartDownload unchanged. Otherwise it sets forceQuit,
     * stops any running OTA, closes the given GATT device and passes only the message s to the
     * callback, dropping the code i. Exceptions from these steps are printed and not passed on.
     */
    public void onFail(int i, final String s, GenieBLEDevice gattDevice, IOTAStartUpgradeCallback callback) {
        if (!isUpdateFalse) {
            isUpdateFalse = true;
            if (turnOff && ignoreBLEClosed) {
                return;
            }
            canStartDownload=true;
            ILog.d(TAG,"on Failed, i:" + i + " s:" + s);
            try {
                forceQuit = true;
                if (mGenieBLEDevice != null) {
                    mGenieBLEDevice.stopOTA();
                }
                if (gattDevice != null) {
                    //GATT连接存在时断开
                    gattDevice.disconnectBLEDevice();
                }

                if (callback != null) {
                    callback.onFailure(s);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 设备连接后下载固件包
     */
    private void onDeviceConnected(final IOTAStartUpgradeCallback callback) {

        // Copies url, md5, size and version from mOTADeviceInfo into the download model. Both
        // early returns report straight to the callback without going through onFail, so the flags
        // and the connection stay as they are.
        ALog.d(TAG,"onDeviceConnected() called with: callback = [" + callback + "]");
        DeviceVersionInfo.DeviceInfoModel deviceInfoModel = new DeviceVersionInfo.DeviceInfoModel();
        if (mOTADeviceInfo != null && mOTADeviceInfo.otaFirmwareDTO != null) {
            deviceInfoModel.setCanOta("true");
            deviceInfoModel.setOtaUrl(mOTADeviceInfo.otaFirmwareDTO.url);
            deviceInfoModel.setMd5(mOTADeviceInfo.otaFirmwareDTO.md5);
            deviceInfoModel.setSize(mOTADeviceInfo.otaFirmwareDTO.size);
            deviceInfoModel.setVersion(mOTADeviceInfo.otaFirmwareDTO.version);
            ILog.d(TAG,"OTA model info is: " + deviceInfoModel.toString());
        } else {
            // No firmware info means queryOTAStatus has not stored a result yet; the callback gets
            // an empty message.
            if (callback != null) callback.onFailure("");
            return;
        }

        if (TextUtils.isEmpty(deviceInfoModel.getOtaUrl())) {
            if (callback != null) callback.onFailure("ota info is null.");
            return;
        }
        // Downloads into the device object, and its onComplete receives the local path of the file
        // that is flashed next.
        mGenieBLEDevice.startDownloadFeiyanDeviceFirmware(SDKHelper.getIotContext(), deviceInfoModel, "", new IOTAPlugin.IFirmwareDownloadListener() {
            @Override
            public void onComplete(String s) {
                // Stays false through flashing so that a reconnect cannot download again; it is
                // set back to true on success, failure or a stop.
                canStartDownload = false;
                ILog.d(TAG,"On Download Completed! Firmware File Path=" + s);
                onDownloadComplete(s, deviceInfoModel, callback);
            }

            @Override
            public void onDownloadStart() {
                ILog.d(TAG,"On Download Start!");
            }

            @Override
            public void onFailed(int i, String s) {
                // A download failure is logged and reported to the callback.
                ILog.d(TAG,"On Download Failed! i=" + i + " s=" + s);
                onFail(i, s, mGenieBLEDevice, callback);
            }

            @Override
            public void onProgress(int total, int current) {
                ILog.d(TAG,"On Download Progress! i=" + total + " i1=" + current);
            }
        });
    }

    private void onDownloadComplete(final String filePath, DeviceVersionInfo.DeviceInfoModel models, final IOTAStartUpgradeCallback callback) {
        // A stop that arrived during the download ends here: downloading is allowed again, nothing
        // is flashed and the callback is not called.
        if (forceQuit) {
            canStartDownload = true;
            return;
        }
        mGenieBLEDevice.realStartFeiyanOta(filePath, models, new IOTAPlugin.IOTAActionListener() {
            @Override
            public void onFailed(final int code, final String s) {
                // Code 6 is handled the same as other failures, only after a 500 delay on a
                // background task; every other code fails at once.
                if (code == 6) {
                    ThreadTools.submitTask(() -> handleFail(code, s, callback), true, 500);
                } else {
                    onFail(code, s, mGenieBLEDevice, callback);
                }
            }

            @Override
            public void onProgress(int total, int current) {
                ILog.d(TAG,"on Progress, i:" + total + " i1:" + current);
                // Each progress step is sent back through the device as JSON holding pk, dn, the
                // target version and the step percentage.
                JSONObject progressReportModel = new JSONObject();
                progressReportModel.put("pk", pk);
                progressReportModel.put("dn", dn);
                // This reads otaFirmwareDTO without a check; onDeviceConnected confirmed it was
                // non-null before the download started.
                progressReportModel.put("firmwareVersion", mOTADeviceInfo.otaFirmwareDTO.version);
                // Integer percentage of current out of total, floored. For example total=200 and current=73 gives
                // 36.5, reported as "36". With total of 0 the double division gives NaN or infinity,
                // which the int cast turns into 0 or Integer.MAX_VALUE.
                double percentage = (double) current / (double) total * 100;
                percentage = Math.floor(percentage);
                progressReportModel.put("step", Integer.toString((int) percentage));
                ILog.d(TAG,"Reporting Feiyan OTA Progress..." + progressReportModel.toJSONString());
                mGenieBLEDevice.reportFeiyanOtaProgress(progressReportModel);
            }

            @Override
            public void onStateChanged(IOTAPlugin.OTAState otaState) {
                ILog.d(TAG,"on State Changed: " + otaState.toString());
            }

            @Override
            public void onSuccess(String s) {
                ILog.d(TAG,"on Success, version:" + s);
                // Allows the next download. isUpdateFalse is left as it is, and startUpgrade
                // clears it for the next attempt.
                canStartDownload = true;
                callback.onSuccess();
                // The link is closed 3000 later on the main thread, after the callback has already
                // reported success.
                mMainThreadHandler.postDelayed(() -> disconnectAfterSuccess(), 3000);
            }

            private void handleFail(int code, String s, IOTAStartUpgradeCallback callback) {
                onFail(code, s, mGenieBLEDevice, callback);
            }

            private void disconnectAfterSuccess() {
                mGenieBLEDevice.disconnectBLEDevice();
            }
        });

    }

    public void destroyAndDisconnect() {
        // Each teardown step has its own try, so a failure in one step does not skip the rest. The
        // order is: unregister the receiver, set the flags, stop the OTA, close and drop the query
        // connection, then close the upgrade connection.
        ALog.d(TAG,"destroyAndDisconnect() called "+mGenieBLEDevice);
        try {
            if (mReceiver != null && SDKHelper.getIotContext() != null) {
                SDKHelper.getIotContext().unregisterReceiver(mReceiver);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            ALog.w(TAG,"destroyAndDisconnect e1= "+e1);
        }
        try {
            // forceQuit stops any pending connect or download step. canStartDownload stays false
            // until a failure, a stop seen after the download, or a Bluetooth-on restart sets it
            // back.
            forceQuit = true;
            canStartDownload=false;
            isUpdateFalse=false;
            if (mGenieBLEDevice != null) {
                mGenieBLEDevice.stopOTA();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            ALog.w(TAG,"destroyAndDisconnect e2= "+e2);
        }

        try {
            if (mCachedGenieBLEDeviceWhenGetOTAUpdateVersion != null) {
                mCachedGenieBLEDeviceWhenGetOTAUpdateVersion.disconnectBLEDevice();
                mCachedGenieBLEDeviceWhenGetOTAUpdateVersion = null;
            }
        } catch (Exception e4) {
            ALog.w(TAG,"destroyAndDisconnect e4= "+e4);
        }

        try {
            if (mGenieBLEDevice != null) {
                mGenieBLEDevice.disconnectBLEDevice();
            }
        } catch (Exception e3) {
            e3.printStackTrace();
            ALog.w(TAG,"destroyAndDisconnect e3= "+e3);
        }
    }

    /**
     * Unregisters and sets the same flags as destroyAndDisconnect and stops the OTA, but closes no
     * connection and wraps nothing in try.
     */
    @Override
    public void destroy() {
        if (mReceiver != null && SDKHelper.getIotContext() != null) {
            SDKHelper.getIotContext().unregisterReceiver(mReceiver);
        }
        forceQuit = true;
        canStartDownload=false;
        isUpdateFalse=false;
        if (mGenieBLEDevice != null) {
            mGenieBLEDevice.stopOTA();
        }
    }

    /**
     * 获取设备固件信息
     *
     * @param iotPk
     * @param currentVersion
     */
    final void getDeviceCurFirmware(String iotPk, String currentVersion, IOTAQueryStatusCallback callback) {

        // First asks for firmware using the device's current version. If the answer has an empty
        // url, it asks again without the version and keeps that second answer even if its url is
        // also empty. Whichever answer is used is stored in mOTADeviceInfo before the callback
        // runs, and failures reach the callback prefixed with "1003".
        doGetDeviceCurFirmware(iotPk, currentVersion, new IOTAQueryStatusCallback() {
            @Override
            public void onResponse(OTADeviceInfo otaDeviceInfo) {
                // This assumes the converted info always carries an otaFirmwareDTO.
                if (TextUtils.isEmpty(otaDeviceInfo.otaFirmwareDTO.url)) {
                    //不存在升级固件--不带当前版本重新获取
                    doGetDeviceCurFirmware(iotPk, "", new IOTAQueryStatusCallback() {
                        @Override
                        public void onResponse(OTADeviceInfo otaDeviceInfo) {
                            mOTADeviceInfo = otaDeviceInfo;
                            callback.onResponse(otaDeviceInfo);
                        }

                        @Override
                        public void onFailure(String msg) {
                            callback.onFailure(OTA_UPDATE_DEVICE_REQUEST_FAIL + msg);
                        }
                    });
                } else {
                    mOTADeviceInfo = otaDeviceInfo;
                    callback.onResponse(otaDeviceInfo);
                }
            }

            @Override
            public void onFailure(String msg) {
                callback.onFailure(OTA_UPDATE_DEVICE_REQUEST_FAIL + msg);
            }
        });
    }

    /**
     * 请求设备固件信息
     *
     * @param iotPk
     * @param currentVersion
     */
    private void doGetDeviceCurFirmware(String iotPk, String currentVersion, IOTAQueryStatusCallback callback) {
        // moduleName is always "default". currentVersion is sent only when it is non-empty, which
        // is what lets the retry ask without it.
        JSONObject params = new JSONObject();
        params.put("productKey", iotPk);
        params.put("deviceName", this.dn);
        params.put("moduleName", "default");

        if (!TextUtils.isEmpty(currentVersion))
            params.put("currentVersion", currentVersion);


        // The path is relative to the API client's host; the request uses iotAuth from
        // getBaseIoTRequestBuilder.
        IoTRequest request = getBaseIoTRequestBuilder()
                .setPath("/living/ota/firmware/file/get")
                .setApiVersion("1.0.0")
                .setParams(params.getInnerMap())
                .build();
        final long startTime = System.currentTimeMillis();
        mIoTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                ALog.e(TAG,"getDeviceCurFirmware.onFailure:", e);
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                ALog.d(TAG,"doGetDeviceCurFirmware time: " + (System.currentTimeMillis() - startTime));
                // Only code 200 is parsed. Any other code, a parse error or a null result goes to
                // onFailure, with the localized message in the first two cases.
                if (response.getCode() == 200) {
                    try {
                        FirmwareFile firmwareFile = JSON.parseObject(response.getData().toString(), FirmwareFile.class);

                        if (firmwareFile == null) {
                            callback.onFailure("getDeviceCurFirmware failed");
                        } else {
                            ALog.d(TAG,"getDeviceCurFirmware.onResponse: " + firmwareFile.toString());
                            // The first argument to convert is null, so the result is built from
                            // the firmware file alone.
                            OTADeviceInfo otaDeviceInfo = OTADeviceInfo.convert(null, firmwareFile);
                            callback.onResponse(otaDeviceInfo);
                        }
                    } catch (Exception ex) {
                        ALog.e(TAG,"getDeviceCurFirmware error", ex);
                        callback.onFailure(response.getLocalizedMsg());
                    }
                } else {
                    ALog.e(TAG,"getDeviceCurFirmware.onResponse:" + response.getLocalizedMsg());
                    callback.onFailure(response.getLocalizedMsg());
                }
            }
        });
    }

    private IoTRequestBuilder getBaseIoTRequestBuilder() {
        IoTRequestBuilder builder = new IoTRequestBuilder();
        // The API version set here is set again by the caller, to the same value.
        builder.setAuthType("iotAuth").setApiVersion("1.0.0");
        return builder;
    }

    public void setIgnoreBleClosed(boolean ignoreBleClosed) {
        this.ignoreBLEClosed = ignoreBleClosed;
    }

    public void setMacAddress(String macAddress) {
        // dn is the MAC without colons, in lower case: "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff".
        // A null or empty address still replaces macAddress but keeps the previous dn.
        this.macAddress = macAddress;
        if (TextUtils.isEmpty(macAddress)) return;
        dn = macAddress.replace(":", "").toLowerCase(Locale.ROOT);
    }

}
