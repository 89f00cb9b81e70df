package com.aliyun.iot.component.comblo.utils;

import android.text.TextUtils;

import com.aliyun.alink.linksdk.tmp.device.deviceshadow.DeviceShadowMgr;
import com.aliyun.alink.linksdk.tmp.listener.IProcessListener;
import com.aliyun.alink.linksdk.tmp.utils.ErrorInfo;
import com.aliyun.alink.linksdk.tmp.utils.TmpEnum;

/**
 * Tells whether a combo (Bluetooth and Wi-Fi) device still waits for its Wi-Fi before it can be used:
 * {@link #COMBLE_WIFI_NOT_SET} (its Wi-Fi is to be set), {@link #COMBLE_WIFI_SETTING} (its Wi-Fi is being
 * set) or {@link #COMBLE_READY} (any other device).
 */
public class CombloAndBleQuerUtils {
    public static final int COMBLE_READY = 0;
    public static final int COMBLE_WIFI_NOT_SET = 1;
    public static final int COMBLE_WIFI_SETTING = 2;

    private static final CombloAndBleQuerUtils INSTANCE = new CombloAndBleQuerUtils();

    public interface QuerDeviceCombleCallBack {
        void querSuccess(int combleType, String iotId);

        void querFail();
    }

    public static CombloAndBleQuerUtils getInstance() {
        return INSTANCE;
    }

    /**
     * The device's networks are read (from the cloud when not known yet), then its Wi-Fi state.
     */
    public void querDeviceIsComble(final String iotId, final QuerDeviceCombleCallBack callBack) {
        if (callBack == null) {
            return;
        }
        if (TextUtils.isEmpty(iotId)) {
            callBack.querFail();
            return;
        }
        if (DeviceShadowMgr.getInstance().getDeviceSupportedNetTypesByIotId(iotId) != null) {
            callBack.querSuccess(combleTypeOf(iotId), iotId);
            return;
        }
        DeviceShadowMgr.getInstance().getDeviceSupportedNetTypesByIotId(iotId, new IProcessListener() {
            @Override
            public void onSuccess(Object result) {
                callBack.querSuccess(combleTypeOf(iotId), iotId);
            }

            @Override
            public void onFail(ErrorInfo errorInfo) {
                callBack.querFail();
            }
        });
    }

    public static int combleTypeOf(String iotId) {
        TmpEnum.DeviceWifiStatus wifiStatus = DeviceShadowMgr.getInstance().shadow(iotId).wifiStatus;
        if (wifiStatus == TmpEnum.DeviceWifiStatus.DeviceWifiStatus_NotSet) {
            return COMBLE_WIFI_NOT_SET;
        }
        if (wifiStatus == TmpEnum.DeviceWifiStatus.DeviceWifiStatus_Setting) {
            return COMBLE_WIFI_SETTING;
        }
        return COMBLE_READY;
    }
}
