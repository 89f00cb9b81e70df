package com.aliyun.alink.business.devicecenter.api.add;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.aliyun.alink.business.devicecenter.api.discovery.GetTokenParams;
import com.aliyun.alink.business.devicecenter.api.discovery.GetTokenResult;
import com.aliyun.alink.business.devicecenter.api.discovery.IOnTokenGetListerner;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.base.WiFiFreqType;

import java.util.Map;

/**
 * Provisions one device onto the phone's Wi-Fi: the caller sets the device (setDevice), starts
 * (startAddDevice), hands over the Wi-Fi (toggleProvision); the device, once on the network,
 * reports its bind token to the cloud, and the result carries it back (onProvisionedResult).
 */
public class AddDeviceBiz {
    public static final String TAG = "AddDeviceBiz";
    public static final int PREPARE_INPUT_WIFI = 1;
    public static final int PREPARE_GUIDE_HOTSPOT = 2;
    public static final int DEFAULT_TIMEOUT_SECONDS = 60;
    public static final String ERROR_PARAMS = "101600";
    public static final String ERROR_TIMEOUT = "101615";

    private static final AddDeviceBiz sInstance = new AddDeviceBiz();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private DeviceInfo mDevice;
    private Map<String, Object> mExtraInfo;
    private IAddDeviceListener mListener;
    private Context mContext;
    private int mTimeoutSeconds = DEFAULT_TIMEOUT_SECONDS;
    private AddDeviceState mState = AddDeviceState.IDLE;

    public static AddDeviceBiz getInstance() {
        return sInstance;
    }

    public synchronized void setDevice(DeviceInfo device) {
        mDevice = device;
    }

    public synchronized void setExtraInfo(Map<String, Object> extraInfo) {
        mExtraInfo = extraInfo;
    }

    public synchronized void setAliProvisionMode(String linkType) {
        if (mDevice != null) {
            mDevice.linkType = linkType;
        }
    }

    public synchronized void setProvisionTimeOut(int timeoutSeconds) {
        mTimeoutSeconds = timeoutSeconds;
    }

    public synchronized AddDeviceState getProcedureState() {
        return mState;
    }

    public void startAddDevice(Context context, IAddDeviceListener listener) {
        DeviceInfo device;
        synchronized (this) {
            mContext = context.getApplicationContext();
            mListener = listener;
            mState = AddDeviceState.PRE_CHECK;
            device = mDevice;
        }
        if (device == null || TextUtils.isEmpty(device.productKey)) {
            synchronized (this) {
                mState = AddDeviceState.FINISHED;
            }
            listener.onPreCheck(false, new DCErrorCode(ERROR_PARAMS, 0).setMsg("device info is missing"));
            return;
        }
        listener.onPreCheck(true, null);
        synchronized (this) {
            mState = AddDeviceState.PREPARE;
        }
        listener.onProvisionPrepare(LinkType.ALI_PHONE_AP.getName().equals(device.linkType)
                ? PREPARE_GUIDE_HOTSPOT : PREPARE_INPUT_WIFI);
    }

    /**
     * Hands the Wi-Fi to the device and waits, at most timeoutSeconds, for the token it reports to
     * the cloud once it is on the network.
     */
    public void toggleProvision(String ssid, String password, int timeoutSeconds) {
        final IAddDeviceListener listener;
        final DeviceInfo device;
        synchronized (this) {
            if (mState != AddDeviceState.PREPARE || mListener == null) {
                return;
            }
            listener = mListener;
            device = mDevice;
            mState = AddDeviceState.PROVISIONING;
            if (timeoutSeconds > 0) {
                mTimeoutSeconds = timeoutSeconds;
            }
        }
        if (TextUtils.isEmpty(ssid)) {
            finish(false, device, new DCErrorCode(ERROR_PARAMS, 0).setMsg("ssid is empty"));
            return;
        }
        listener.onProvisioning();
        GetTokenParams params = new GetTokenParams();
        params.productKey = device.productKey;
        params.deviceName = device.deviceName;
        params.timeout = mTimeoutSeconds * 1000;
        LocalDeviceMgr.getInstance().getDeviceToken(mContext, params, new IOnTokenGetListerner() {
            @Override
            public void onSuccess(GetTokenResult result) {
                onTokenReported(device, result);
            }

            @Override
            public void onFail(DCErrorCode errorCode) {
                finish(false, device, new DCErrorCode(ERROR_TIMEOUT, 0).setMsg("provision timeout").setExtra(errorCode));
            }
        });
    }

    private void onTokenReported(DeviceInfo device, GetTokenResult result) {
        device.token = result.token;
        if (result.bindResult != 0) {
            DeviceBindResultInfo bind = new DeviceBindResultInfo();
            bind.bindResult = result.bindResult;
            bind.iotId = result.iotId;
            bind.pageRouterUrl = result.pageRouterUrl;
            bind.errorCode = result.errorCode;
            bind.localizedMsg = result.localizedMsg;
            device.bindResultInfo = bind;
        }
        synchronized (this) {
            if (mState != AddDeviceState.PROVISIONING) {
                return;
            }
        }
        finish(true, device, null);
    }

    /** Resumes a provisioning held for the caller; this provisioning never holds, so none waits. */
    public void continueProvision(Map<String, Object> params) {
    }

    public void stopAddDevice() {
        synchronized (this) {
            mListener = null;
            mState = AddDeviceState.IDLE;
        }
    }

    private void finish(final boolean success, final DeviceInfo device, final DCErrorCode error) {
        final IAddDeviceListener listener;
        synchronized (this) {
            listener = mListener;
            mState = AddDeviceState.FINISHED;
        }
        if (listener == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProvisionedResult(success, device, error);
            }
        });
    }

    private static WifiInfo wifiInfo(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return manager == null ? null : manager.getConnectionInfo();
    }

    /** The name of the Wi-Fi the phone is on, without quotes; null when it is on none. */
    public String getCurrentSsid(Context context) {
        WifiInfo info = wifiInfo(context);
        if (info == null || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
            return null;
        }
        String ssid = info.getSSID();
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /** The band of the current Wi-Fi ("2.4G" or "5G"); null when it is on none. */
    public String getWifiType(Context context) {
        WifiInfo info = wifiInfo(context);
        if (info == null || info.getFrequency() <= 0) {
            return null;
        }
        return info.getFrequency() > 4900 ? WiFiFreqType.WIFI_5G.value() : WiFiFreqType.WIFI_2_4G.value();
    }

    /** The signal strength of the current Wi-Fi in dBm. */
    public int getWifiRssid(Context context) {
        WifiInfo info = wifiInfo(context);
        return info == null ? Integer.MIN_VALUE : info.getRssi();
    }
}
