package com.aliyun.iot.ilop.page.ota.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.bean.OTADeviceSimpleInfo;
import com.aliyun.iot.breeze.ota.VersionUtil;
import com.aliyun.iot.ilop.page.ota.R;
import com.aliyun.iot.ilop.page.ota.bean.OTADeviceInfo;
import com.aliyun.iot.ilop.page.ota.bean.OTAStatusInfo;
import com.aliyun.iot.ilop.page.ota.business.OTAActivityBusiness;
import com.aliyun.iot.ilop.page.ota.business.listener.IOTAConnectCallBack;
import com.aliyun.iot.ilop.page.ota.interfaces.IOTAActivity;

/**
 * Drives the update page from what the OTA manager reports: 0x11003 the device's firmware (the latest when none is
 * newer; 0x21003 not readable), 0x11002 update started, or a mesh device's done (0x21002 refused), 0x11004 a status
 * change, 0x21006/0x21007 Bluetooth off/on.
 */
public class OTAActivityHandler extends Handler {
    public static final int MSG_QUERY_SUCCESS = 0x11003;
    public static final int MSG_QUERY_FAILURE = 0x21003;
    public static final int MSG_START_SUCCESS = 0x11002;
    public static final int MSG_START_FAILURE = 0x21002;
    public static final int MSG_STATUS_CHANGE = 0x11004;
    public static final int MSG_BLUE_TURN_OFF = 0x21006;
    public static final int MSG_BLUE_TURN_ON = 0x21007;

    public IOTAActivity mActivity;
    public IOTAConnectCallBack mConnectCallBack;
    public OTAActivityBusiness mBusiness;

    public OTAActivityHandler(IOTAActivity activity) {
        super(Looper.getMainLooper());
        this.mActivity = activity;
        this.mBusiness = new OTAActivityBusiness(this);
    }

    public void setConnectMac(IOTAConnectCallBack callBack) {
        this.mConnectCallBack = callBack;
    }

    /**
     * Reads the device's firmware and update status again (the manager is made for the device the first time).
     */
    public void refreshData(OTADeviceSimpleInfo info) {
        if (mActivity == null || mBusiness == null || info == null) {
            return;
        }
        mBusiness.generateOTAManager(this, info, info.netType);
        mActivity.showLoading();
        mBusiness.requestDeviceInfo();
    }

    public void requestUpdate() {
        if (mActivity == null || mBusiness == null) {
            return;
        }
        mActivity.isLoading();
        mBusiness.requestUpgrade();
    }

    public void destroy() {
        removeCallbacksAndMessages(null);
        if (mBusiness != null) {
            mBusiness.destroy();
        }
        mBusiness = null;
        mActivity = null;
        mConnectCallBack = null;
    }

    @Override
    public void handleMessage(Message msg) {
        if (mActivity == null) {
            return;
        }
        switch (msg.what) {
            case MSG_QUERY_SUCCESS:
                OTADeviceInfo info = (OTADeviceInfo) msg.obj;
                mActivity.showLoaded();
                int status = state(info == null ? null : info.otaUpgradeDTO, 0);
                if (info != null && info.otaFirmwareDTO != null) {
                    String current = info.otaFirmwareDTO.currentVersion;
                    // nothing above the device's own version, and nothing under way: the latest, no update offered
                    boolean latest = status == 0 && VersionUtil.valid(current) && !VersionUtil.newer(info.otaFirmwareDTO.version, current);
                    mActivity.showCurrentVersion(current);
                    mActivity.showTips(latest ? AApplication.getInstance().getString(R.string.ota_dialog_latest_version, current) : info.otaFirmwareDTO.version);
                    mActivity.setUpDataButnShow(!latest);
                }
                mActivity.showUpgradeStatus(status);
                break;
            case MSG_QUERY_FAILURE:
                mActivity.showLoadError(msg.obj == null ? null : String.valueOf(msg.obj));
                break;
            case MSG_START_SUCCESS:
                // a mesh device's executor answers once the device runs the new firmware, the others once the update started
                mActivity.showUpgradeStatus("ble-mesh".equalsIgnoreCase(String.valueOf(msg.obj)) ? 4 : 1);
                break;
            case MSG_START_FAILURE:
                mActivity.showUpgradeStatus(3);
                break;
            case MSG_STATUS_CHANGE:
                int state = state((OTAStatusInfo) msg.obj, -1);
                if (state >= 0) {
                    mActivity.showUpgradeStatus(state);
                }
                break;
            case MSG_BLUE_TURN_OFF:
                mActivity.showBlueTurnOff();
                if (mConnectCallBack != null) {
                    mConnectCallBack.onConnect(false);
                }
                break;
            case MSG_BLUE_TURN_ON:
                mActivity.hideBlueTurnOff();
                break;
            default:
                break;
        }
    }

    /**
     * The page's state for an update status: "0" to be updated, "1" updating, "3" failed, "4" done.
     */
    private static int state(OTAStatusInfo status, int otherwise) {
        if (status == null || TextUtils.isEmpty(status.upgradeStatus)) {
            return otherwise;
        }
        switch (status.upgradeStatus) {
            case "0":
                return 0;
            case "1":
                return 1;
            case "3":
                return 3;
            case "4":
                return 4;
            default:
                return otherwise;
        }
    }
}
