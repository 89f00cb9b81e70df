/*
 * Keeps one process-wide manager that queries and drives offline OTA upgrades of a BLE device
 * through a single BleOfflineOTAExecutor. getOTAUpdateVersion must run first: it discards any
 * earlier executor, builds a new one for the given MAC address and asks it for the OTA status,
 * racing the answer against a ten-second timeout on the main thread. startOTAUpgrade,
 * stopOTAUpgrade and releaseOTAExecutor then act on that same executor. Version strings and the
 * update status are plain shared fields that callers set and read.
 */
package com.aliyun.iot.ilop.page.ota.manager;

import android.os.Handler;
import android.os.Looper;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.ilop.page.ota.bean.OTADeviceInfo;
import com.aliyun.iot.ilop.page.ota.business.listener.IOTAQueryStatusCallback;
import com.aliyun.iot.ilop.page.ota.business.listener.IOTAStartUpgradeCallback;
import com.aliyun.iot.ilop.page.ota.business.listener.IOTAStopUpgradeCallback;
import com.aliyun.iot.ilop.page.ota.executor.BleOfflineOTAExecutor;

/**
 * @Desc offline OTA manager for BLE devices
 */
public class BleOffLineOTAManager {

    public static final String TAG = "BleOffLineOTAManager";
    // OTA 升级固件数据获取超时间隔
    public static final int OTA_UPDATE_GET_VERSION_INTERVAL = 10000;
    public String mDeviceVersion;
    public String mFirmwareVersion;
    /**
     * Bound to the main looper, so the timeout runnable always runs on the main thread.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());
    public BleOfflineOTAExecutor mIOTAExecutor;
    /**
     * The pending timeout from the latest getOTAUpdateVersion call, kept in a field so the query
     * callbacks and the next call can cancel it.
     */
    public Runnable mRunnable;
    public OTAUpdateStatus otaUpdateStatus;

    static public enum OTAUpdateStatus {
        OTA_UPDATE_DATA_GET,
        OTA_UPDATE_DATA_NEED,
        OTA_UPDATE_DATA_NO_NEED,
        OTA_UPDATE_DATA_GET_SCAN_FAIL,
        OTA_UPDATE_DATA_GET_CONNECT_FAIL,
        OTA_UPDATE_DATA_GET_REQUEST_FAIL,
        OTA_UPDATE_DATA_NETWORK_ERROR_FAIL,
        OTA_UPDATE_DATA_BLE_DISCONNECTED_FAIL;

        private OTAUpdateStatus() {
        }
    }

    /**
     * Holder class: the instance is built when getInstance first touches this class, and JVM class
     * initialisation makes that happen once.
     */
    public static class SingletonClassInstance {
        public static final BleOffLineOTAManager instance = new BleOffLineOTAManager();
    }

    public static BleOffLineOTAManager getInstance() {
        return BleOffLineOTAManager.SingletonClassInstance.instance;
    }

    private BleOffLineOTAManager() {
    }

    public void getOTAUpdateVersion(String macAddress, String scene, final IOTAQueryStatusCallback iotaQueryStatusCallback) {
        // Cancel any timeout still pending from an earlier call before mRunnable is replaced
        // below.
        mHandler.removeCallbacks(mRunnable);
        try {
            if (mIOTAExecutor != null) {
                mIOTAExecutor.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mIOTAExecutor = new BleOfflineOTAExecutor(info -> ALog.i(TAG, "onStatusChange:" + info.upgradeStatus));
        mIOTAExecutor.setMacAddress(macAddress);
        mIOTAExecutor.setIgnoreBleClosed(false);
        mIOTAExecutor.queryOTAStatus(scene, "default", new IOTAQueryStatusCallback() {
            public void onFailure(String errorInfo) {
                // Either answer cancels the timeout first; the runnable is read from the field
                // when the answer arrives, which is the one posted below.
                mHandler.removeCallbacks(mRunnable);
                iotaQueryStatusCallback.onFailure(errorInfo);
            }

            public void onResponse(OTADeviceInfo info) {
                mHandler.removeCallbacks(mRunnable);
                iotaQueryStatusCallback.onResponse(info);
            }
        });
        // Posted after the query starts; if neither callback arrives within 10000 ms the caller
        // gets onFailure("1001 timeout").
        mHandler.postDelayed(mRunnable = () -> {
            iotaQueryStatusCallback.onFailure("1001 timeout");
        }, OTA_UPDATE_GET_VERSION_INTERVAL);
    }

    public boolean isOtaUpdateGetVersionInfoFail() {
        // True only for the scan, connect and request failures; null and the network-error and
        // BLE-disconnected failures all give false.
        return otaUpdateStatus == OTAUpdateStatus.OTA_UPDATE_DATA_GET_SCAN_FAIL
                || otaUpdateStatus == OTAUpdateStatus.OTA_UPDATE_DATA_GET_CONNECT_FAIL
                || otaUpdateStatus == OTAUpdateStatus.OTA_UPDATE_DATA_GET_REQUEST_FAIL;
    }


    public String getmDeviceVersion() {
        return mDeviceVersion;
    }

    public String getmFirmwareVersion() {
        return mFirmwareVersion;
    }

    public BleOfflineOTAExecutor getmIOTAExecutor() {
        return mIOTAExecutor;
    }

    public void releaseOTAExecutor() {
        if (mIOTAExecutor == null) {
            ALog.i(TAG, "releaseOTAExecutor mIOTAExecutor is null");
            return;
        }
        // The field keeps pointing at the released executor.
        mIOTAExecutor.destroyAndDisconnect();
    }

    public void setOtaUpdateStatus(OTAUpdateStatus otaUpdateStatus) {
        ALog.i(TAG, "otaUpdateStatus = " + otaUpdateStatus);
        this.otaUpdateStatus = otaUpdateStatus;
    }

    public void setmDeviceVersion(String mDeviceVersion) {
        this.mDeviceVersion = mDeviceVersion;
    }

    public void setmFirmwareVersion(String mFirmwareVersion) {
        this.mFirmwareVersion = mFirmwareVersion;
    }

    public void setmIOTAExecutor(BleOfflineOTAExecutor mIOTAExecutor) {
        this.mIOTAExecutor = mIOTAExecutor;
    }

    public void startOTAUpgrade(String scene, IOTAStartUpgradeCallback iotgardeupgradecallback) {
        // Without an executor from getOTAUpdateVersion the callback is never invoked; the call
        // only logs.
        if (mIOTAExecutor == null) {
            ALog.i(TAG, "startOTAUpgrade mIOTAExecutor is null");
            return;
        }
        mIOTAExecutor.startUpgrade(scene, iotgardeupgradecallback);
    }

    public void stopOTAUpgrade(String scene, IOTAStopUpgradeCallback iotastopupgradecallback) {
        if (mIOTAExecutor == null) {
            ALog.i(TAG, "stopOTAUpgrade mIOTAExecutor is null");
            return;
        }
        mIOTAExecutor.stopUpgrade(scene,"default", iotastopupgradecallback);
    }

}
