/*
 * Shared helper that checks and toggles the phone's Bluetooth and reports changes to the Bluetooth
 * and Wi-Fi state. getInstance lazily creates one instance and returns the same one afterward. One
 * receiver, stateChangeReceiver, is registered on an activity for Bluetooth by breezeRegister and
 * for Wi-Fi by wifiRegister. The receiver turns only the fully-on and fully-off states into calls
 * on the single listener slot. breezeUnRegister detaches the receiver from whichever activities
 * were stored and clears them, so it belongs after the register calls, when the screen stops
 * listening.
 */
package com.aliyun.iot.ilop.module.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import com.aliyun.alink.linksdk.tools.ALog;

public class BreezeHelper {
    public static final String TAG = "BreezeHelper";

    /**
     * Created on the first getInstance call and reused after that.
     */
    public static BreezeHelper instance;

    public static BreezeHelper getInstance() {
        if (instance == null) {
            instance = new BreezeHelper();
        }
        return instance;
    }

    /**
     * 判断蓝牙是否可用
     * 需要蓝牙权限 android.permission.BLUETOOTH
     */
    public boolean breezrIsEnable(){
        // getDefaultAdapter returns null on devices without Bluetooth, and that case counts as not
        // enabled.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    /**
     * 唤起系统对话框 打开蓝牙 此接口具备回调 onActivityResult()
     */
    public void openBluetoothBySystem(Activity activity){
        Toast.makeText(activity,"调用系统对话框开启蓝牙",Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The user's choice comes back to the activity's onActivityResult with request code 1.
        activity.startActivityForResult(intent, 1);
    }

    /**
     * 关闭蓝牙 静默方式 需要蓝牙权限 android.permission.BLUETOOTH_ADMIN
     */
    public void closeBluetoothByCode(Activity activity){
        Toast.makeText(activity,"静默方式关闭蓝牙",Toast.LENGTH_SHORT).show();
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // disable() returns before the radio is off; the finished change arrives later as
        // ACTION_STATE_CHANGED to any registered receiver.
        mBluetoothAdapter.disable();
    }

    /**
     * 打开蓝牙 静默方式 需要蓝牙权限 android.permission.BLUETOOTH_ADMIN
     */
    public void openBluetoothByCode(Activity activity){
        Toast.makeText(activity,"静默方式开启蓝牙",Toast.LENGTH_SHORT).show();
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Like disable(), enable() is asynchronous, and STATE_ON is reported through
        // stateChangeReceiver once the radio is up.
        mBluetoothAdapter.enable();
    }


    /**
     * breezeRegister sets this, and breezeUnRegister unregisters through it and clears it.
     */
    public Activity mActivity;

    /**
     * Set by wifiRegister and possibly the same activity as mActivity; breezeUnRegister uses it to
     * detach the Wi-Fi registration.
     */
    private Activity mWifiActivity;

    /**
     * 监听手机蓝牙和wifi状态变化
     */
    public BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            ALog.d(TAG,"蓝牙: "+action);
            switch (action){
                case BluetoothAdapter.ACTION_STATE_CHANGED: //手机蓝牙状态变化
                    // A missing extra yields ERROR, which matches no case, so the listener is not
                    // called.
                    int state =intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    ALog.d(TAG,"蓝牙: "+state);
                    // Only STATE_OFF and STATE_ON reach the listener; the turning states are
                    // logged and dropped, so the listener sees each change once.
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            ALog.d(TAG, "STATE_OFF" + "手机蓝牙关闭");
                            if(mBreezeOrWifiEnableListener != null){
                                mBreezeOrWifiEnableListener.isBreezeEnable(false);
                            }
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            ALog.d(TAG, "STATE_TURNING_OFF" + "手机蓝牙正在关闭");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            ALog.d(TAG, "STATE_ON" + "手机蓝牙打开");
                            if(mBreezeOrWifiEnableListener != null){
                                mBreezeOrWifiEnableListener.isBreezeEnable(true);
                            }
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            ALog.d(TAG, "STATE_TURNING_ON" + "手机蓝牙正在打开");
                            break;
                    }
                    break;
                case WifiManager.WIFI_STATE_CHANGED_ACTION://wifi状态
                    // As with Bluetooth, only the final DISABLED and ENABLED states notify the
                    // listener; the transitional and unknown states only log.
                    switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,0)) {
                        case WifiManager.WIFI_STATE_DISABLED:
                            ALog.d(TAG, "WIFI_STATE_DISABLED" + "手机wifi关闭");
                            if(mBreezeOrWifiEnableListener != null){
                                mBreezeOrWifiEnableListener.isWifiEnable(false);
                            }
                            break;
                        case WifiManager.WIFI_STATE_DISABLING:
                            ALog.d(TAG, "WIFI_STATE_DISABLING" + "手机wifi正在关闭");
                            break;
                        case WifiManager.WIFI_STATE_ENABLING:
                            ALog.d(TAG, "WIFI_STATE_ENABLING" + "手机wifi正在打开");
                            break;
                        case WifiManager.WIFI_STATE_ENABLED:
                            ALog.d(TAG, "WIFI_STATE_ENABLED" + "手机wifi已经打开");
                            if(mBreezeOrWifiEnableListener != null){
                                mBreezeOrWifiEnableListener.isWifiEnable(true);
                            }
                            break;
                        case WifiManager.WIFI_STATE_UNKNOWN:
                            ALog.d(TAG,"WIFI_STATE_UNKNOWN" + "手机未知状态");
                            break;
                    }
                    break;
                default:
                    break;

            }
        }
    };


    /**
     * activity 监听蓝牙状态，广播接收者注册
     */
	public void breezeRegister(Activity activity) {
        // Stored so breezeUnRegister can later unregister from the same activity.
        mActivity = activity;
        IntentFilter filter = new IntentFilter();
        //蓝牙
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        // The same receiver object is also registered by wifiRegister. breezeUnRegister
        // unregisters it from both stored activities.
        activity.registerReceiver(
                stateChangeReceiver,
                filter);

    }

    /**
     * Registers the same receiver object with a Wi-Fi filter; if this is the activity passed to
     * breezeRegister, that activity now holds both filters for one receiver.
     */
    public void wifiRegister(Activity activity) {
        mWifiActivity = activity;
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        activity.registerReceiver(
                stateChangeReceiver,
                filter);
    }

    /**
     * activity 取消监听
     */
    public void breezeUnRegister() {
        if (mActivity != null) {
            // One unregister call removes the receiver with all its filters for that activity.
            mActivity.unregisterReceiver(stateChangeReceiver);
        }
        // The identity check skips a second unregister on the same activity, which would throw
        // IllegalArgumentException because the receiver is already gone.
        if (mWifiActivity != null && mWifiActivity != mActivity) {
            mWifiActivity.unregisterReceiver(stateChangeReceiver);
        }
        // Both references are cleared, so a repeated breezeUnRegister does nothing and the
        // activities are not held after this point.
        mActivity = null;
        mWifiActivity = null;
    }

    // 提示蓝牙或wifi是否开启
    public interface BreezeOrWifiEnableListener{
        /**
         * The receiver ignores the returned boolean; only the argument carries the new state.
         */
        boolean isWifiEnable(boolean tag);
        boolean isBreezeEnable(boolean tag);
    }

    /**
     * A single slot: setting a new listener replaces the old one, and null silences callbacks
     * because every call site checks for null.
     */
    public BreezeOrWifiEnableListener mBreezeOrWifiEnableListener;

    public void setBreezeOrWifiEnableListener(BreezeOrWifiEnableListener breezeOrWifiEnableListener){
        mBreezeOrWifiEnableListener = breezeOrWifiEnableListener;
    }
}
