/*
 * Runs phone-hotspot device provisioning through one shared helper, with a lazily created
 * PhoneApConfigStrategy doing the actual work. setupWifiAP and recoverWiFiConnect create that
 * strategy from their Context if needed. The discovery, switch and status methods return quietly,
 * giving nothing, null or false, while it does not exist. The singleton comes from InstanceHolder,
 * whose construction already tries to build the strategy from the application context. switchAP
 * checks its arguments, then wraps the caller's listener so that only the first result gets
 * through, using the isSwitchCallback flag, which each call resets.
 */
package com.aliyun.alink.business.devicecenter.api.hotspot;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.alink.business.devicecenter.DeviceCenterManager;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.PhoneApConfigStrategy;
import com.aliyun.alink.business.devicecenter.DCLog;
import com.aliyun.alink.business.devicecenter.ContextProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 支持无线反连，即设备连接到手机的 AP热点，进行配置
 * <p>
 * 使用方式：
 * 1、调用 setupWifiAP() 方法， 将手机的 Wi-Fi AP 模式打开
 * <p>
 * 2、调用 discoveryDevices() 启动发现，生成 发现设备列表
 * <p>
 * 3、 用户选定配置WiFi 名称 和 密码后， 调用 switchAP() 发送 AP 信息到设备
 * <p>
 * 4、配置完成后， 调用 recoverWiFiConnect() 连接回路由器；
 */
@Deprecated
public class HotspotHelper implements IHotspotHelper {
    public static final String TAG = "HotspotHelper";
    /**
     * Created once by initPhoneApStrategy and then never replaced; volatile so the unlocked null
     * check in double-checked locking sees a fully built instance.
     */
    public volatile PhoneApConfigStrategy phoneApConfigStrategy = null;
    /**
     * Shared by all switchAP calls on this instance: false while a switch result is pending, true
     * once the first onFail or onSucc has been passed on.
     */
    public boolean isSwitchCallback = false;

    /**
     * Returns the one instance built when InstanceHolder is first loaded, so the constructor runs
     * at most once per class loader.
     */
    public static IHotspotHelper getInstance() {
        return InstanceHolder.getInstance();
    }

    @Override
    public void discoveryDevices(IPAPDiscoveryListener listener) {
        DCLog.debug(TAG, "discoveryDevices() call.");
        // Without a strategy no discovery starts and the listener is never called.
        if (phoneApConfigStrategy == null) {
            return;
        }
        phoneApConfigStrategy.startDiscovery(listener);
    }

    @Override
    public ArrayList<LocalDevice> getDiscoveryDevices() {
        DCLog.debug(TAG, "getDiscoveryDevices() call.");
        if (phoneApConfigStrategy == null) {
            // Callers get null, not an empty list, while no strategy exists.
            return null;
        }
        return phoneApConfigStrategy.getDiscoveryDevices();
    }

    @Override
    @Deprecated
    public void getWiFiList(LocalDevice device, IGetWiFiListListener listener) {
        DCLog.warn(TAG, "getWiFiList is deprecated now.");
    }

    @Override
    @Deprecated
    public void stopGetWiFiList() {
        DCLog.warn(TAG, "stopGetWiFiList is deprecated now.");
    }

    @Override
    public boolean isWifiApEnabled() {
        if (phoneApConfigStrategy == null) {
            return false;
        }
        return phoneApConfigStrategy.isWifiApEnabled();
    }

    @Override
    public void recoverWiFiConnect(Context context) {
        // Creates the strategy from this context if none exists yet, so reconnecting works even if
        // setupWifiAP was never called.
        initPhoneApStrategy(context);
        DCLog.debug(TAG, "recoverWiFiConnect() call.");
        phoneApConfigStrategy.recoverWiFiConnect(context);
    }

    @Override
    public void setupWifiAP(Context context, final ISetupWifiAPListener listener) {

        if (null == context) {
            throw new RuntimeException("startDiscoveryParamContextNull");
        }
        // The static flag is set before the strategy is created and before the device center is
        // initialised, so both already see it.
        PhoneApConfigStrategy.setApSetup(true);

        initPhoneApStrategy(context);
        DCLog.debug(TAG, "setupWifiAP() call.");
        DeviceCenterManager.getInstance().init(context);

        phoneApConfigStrategy.setupWifiAP(context, listener);

    }

    @Override
    public void stopDiscovery() {
        DCLog.debug(TAG, "stopDiscovery() call.");

        if (phoneApConfigStrategy == null){
            return;
        }

        phoneApConfigStrategy.stopDiscovery();
    }

    @Override
    public void switchAP(final LocalDevice device, final String ssid, final String passwd, final ISwitchApResultListenr listener) {
        DCLog.debug(TAG, "switchAP() call. ssid=" + ssid);

        // step1 参数校验
        if (null == device || TextUtils.isEmpty(device.ip) || TextUtils.isEmpty(ssid)) {
            DCLog.warn(TAG, "getWiFiList(), device empty");
            if (null != listener) {
                listener.onFail("params error");
            }

            return;
        }

        // Arguments are valid but no strategy exists, so the call returns without notifying the
        // listener.
        if (phoneApConfigStrategy == null){
            return;
        }
        // Reset before each switch so that the new callback can deliver exactly one result.
        isSwitchCallback = false;

        phoneApConfigStrategy.switchAP(device, ssid, passwd, 0, new PhoneApConfigStrategy.ApSwitchCallback() {
            @Override
            public void onFail(String error) {
                // Only the first callback counts: if onSucc fires and a late onFail follows, only
                // onSucc reaches the listener.
                if (isSwitchCallback) {
                    return;
                }
                isSwitchCallback = true;
                if (listener != null) {
                    listener.onFail(error);
                }
            }

            @Override
            public void onSucc() {
                if (isSwitchCallback) {
                    return;
                }
                isSwitchCallback = true;
                if (listener != null) {
                    // The result is built from the LocalDevice passed to switchAP, not from
                    // anything the strategy returns.
                    listener.onSucc(DeviceInfo.convertLocalDevice(device));
                }
            }
        });


    }

    /**
     * A null context leaves the field untouched. Once a strategy exists, later contexts are
     * ignored. Locking on this stops two threads from each building one.
     */
    private void initPhoneApStrategy(Context context){
        if (context == null){
            return;
        }

        if (phoneApConfigStrategy == null) {
            synchronized (this) {
                if (phoneApConfigStrategy == null) {
                    phoneApConfigStrategy = new PhoneApConfigStrategy(context);
                }
            }
        }
    }

    public interface IPAPDiscoveryListener {
        /**
         * 发现设备后的回调方法
         *
         * @param localDevice 发现的设备
         */
        public void onFound(LocalDevice localDevice);
    }

    @Deprecated
    public interface IGetWiFiListListener {

        /**
         * 获取到 Wi-Fi 列表
         *
         * @param data
         */
        public void onResult(List<WiFiModel> data);

        /**
         * 查询超时
         */
        public void onTimeOut();
    }

    public interface ISwitchApResultListenr {
        /**
         * 强制设备连接 热点后 返回结果
         *
         * @param deviceInfo
         */
        public void onSucc(DeviceInfo deviceInfo);

        /**
         * 失败回调
         *
         * @param errorInfo
         */
        public void onFail(String errorInfo);
    }

    public interface ISetupWifiAPListener {
        public void onEnable();

        public void onFail();
    }

    /**
     * Adds an onFail overload that carries a DCErrorCode. Because it extends ISetupWifiAPListener,
     * it can be passed to setupWifiAP.
     */
    public interface IWiFiAPEnableListener extends ISetupWifiAPListener {

        public void onFail(DCErrorCode errorCode);
    }

    /**
     * The static field is initialised when this class first loads, which runs the HotspotHelper
     * constructor at that point.
     */
    public static class InstanceHolder {
        public static final IHotspotHelper instance = new HotspotHelper();

        public static IHotspotHelper getInstance() {
            return instance;
        }
    }

    public HotspotHelper() {
        // If the app context is not yet available the strategy stays null until setupWifiAP or
        // recoverWiFiConnect supplies a context.
        initPhoneApStrategy(ContextProvider.getAppContext());
    }
}
