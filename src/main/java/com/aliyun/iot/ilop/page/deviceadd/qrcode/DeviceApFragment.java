/*
 * Drives the step where the user joins the phone to the device's own Wi-Fi hotspot. onViewCreated
 * shows the current SSID and, on Android 7.0 and later, registers a default-network callback. Each
 * Wi-Fi network that becomes available then updates the label and checks the SSID silently. Every
 * resume after the first checks again with an error dialog, which covers returning from system
 * Wi-Fi settings. A matching SSID makes the hosting ProvisionActivity move on via deviceApNext,
 * and onDestroy unregisters the callback.
 */
package com.aliyun.iot.ilop.page.deviceadd.qrcode;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.page.device.add.qrcode.R;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.model.SimpleModel;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.view.NetWorkWifiErrorDialog;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.view.TopBarView;
import com.aliyun.iot.utils.AppUtils;

public class DeviceApFragment extends BaseFragment {
    public static final String TAG = "provision-DeviceApFragment";
    /**
     * Filled with a product key, or with an empty string to get the bare adh_ prefix.
     */
    public static final String DEVICE_AP_WIFI_SSID_START = "adh_%s";
    /**
     * cm and networkCallback are created once per fragment and are set only on Android 7.0 and
     * later; onDestroy uses them to unregister.
     */
    public ConnectivityManager.NetworkCallback networkCallback;
    public ConnectivityManager cm;
    public boolean isFrist = true;//标记是否为第一次加载
    public TextView ssidTv;
    public NetWorkWifiErrorDialog netWorkWifiErrorDialog;

    /**
     * @param ssid
     * @param isEnable 是否用弹窗提示有问题
     */
    private void checkSSID(String ssid, boolean isEnable) {
        // A null SSID becomes empty so startsWith can be called; an empty SSID matches neither
        // prefix.
        if (ssid == null) {
            ssid = "";
        }
        //判断热点是否以 adh_productKey 或 adh_ 开头
        if ((SimpleModel.getInstance() != null && !TextUtils.isEmpty(SimpleModel.getInstance().productKey)
                && ssid.startsWith(String.format(DEVICE_AP_WIFI_SSID_START, SimpleModel.getInstance().productKey)))
                ||
                ssid.startsWith(String.format(DEVICE_AP_WIFI_SSID_START, ""))
        ) {
            // The bare adh_ test accepts every SSID the product-key test accepts, so with product
            // key abc both adh_abc1 and adh_xyz reach goNext.
            ALog.d(TAG, "checkSSID is yes");
            goNext();
        } else {
            // Silent checks from the network callback leave a non-matching SSID unreported.
            if (isEnable) {
                showDialog();
            }
        }
    }

    private void goNext() {
        // Does nothing when the fragment is detached or hosted by another activity, and the dialog
        // then stays open.
        if (getActivity() != null && getActivity() instanceof ProvisionActivity) {
            ((ProvisionActivity) getActivity()).deviceApNext();
            if (netWorkWifiErrorDialog != null && netWorkWifiErrorDialog.isShowing()) {
                netWorkWifiErrorDialog.dismiss();
            }
        }
    }

    private void goWifiSetting() {
        try {
            Intent wifiSettingsIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
            wifiSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppUtils.startSystemAction(wifiSettingsIntent, getActivity());

        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * android 7.0 以上监听网络变化
     */
    private void initNetWorkCallBack() {
        // registerDefaultNetworkCallback needs API 24. The cm == null guard registers at most once
        // per fragment instance even if the view is recreated, and below API 24 only the onResume
        // checks run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && cm == null && getActivity() != null) {
            cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (networkCallback == null) {
                networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(@NonNull Network network) {
                        super.onAvailable(network);
                        if (cm != null) {
                            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
                            // Only Wi-Fi networks trigger a check; mobile data becoming the
                            // default network is ignored.
                            if (networkCapabilities != null &&
                                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                                final String nowSSID = AddDeviceBiz.getInstance().getCurrentSsid(getContext());
                                ALog.d(TAG, "onAvailable ssid->" + nowSSID);
                                // onAvailable is called off the main thread, so the label update
                                // and any navigation are posted to the UI thread.
                                ThreadTools.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setSSID(nowSSID);
                                        checkSSID(nowSSID, false);
                                    }
                                });
                            }
                        }
                    }
                };
            }
            ALog.d(TAG, "registerDefaultNetworkCallback");
            cm.registerDefaultNetworkCallback(networkCallback);
        }
    }

    private void setSSID(String ssid) {
        if (ssidTv == null) {
            return;
        }
        if (ssid == null) {
            ssid = "";
        }
        // The label is the localized current-Wi-Fi prefix followed directly by the SSID, with no
        // separator added.
        ssidTv.setText(AApplication.getInstance().getString(R.string.native_device_currentWifi) + ssid);
    }

    private void showDialog() {
        // Each call builds and shows a new dialog and overwrites the field, so goNext can only
        // dismiss the latest one.
        netWorkWifiErrorDialog = new NetWorkWifiErrorDialog(getActivity(), new NetWorkWifiErrorDialog.NetWorkWifiErrorClickListener() {
            @Override
            public void closeClickListener() {
                netWorkWifiErrorDialog.dismiss();
            }

            @Override
            public void settingWiFiClickListener() {
                netWorkWifiErrorDialog.dismiss();
                goWifiSetting();
            }
        });
        netWorkWifiErrorDialog.show();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.device_add_sdk_device_ap_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mTopBar != null) {
            mTopBar.setTopBar(getActivity(),
                    AApplication.getInstance().getString(R.string.native_device_chooseDeviceHot),
                    AApplication.getInstance().getString(R.string.deviceadd_conn_wifi));
        }

        view.findViewById(R.id.i_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goWifiSetting();
            }
        });
        // ssidTv is found before the callback is registered so setSSID calls from the callback can
        // reach it.
        ssidTv = view.findViewById(R.id.device_ap_ssid_tv);
        initNetWorkCallBack();
        // The initial SSID is only shown, not checked; checks come from the callback and from
        // later resumes.
        setSSID(AddDeviceBiz.getInstance().getCurrentSsid(AApplication.getInstance()));
    }

    @Override
    public void onResume() {
        super.onResume();
        //页面回来的时候重新进行一次检查
        if (!isFrist) {
            // The first resume follows creation and is skipped; later ones, such as returning from
            // Wi-Fi settings, check with the dialog enabled.
            String currentSSID = AddDeviceBiz.getInstance().getCurrentSsid(AApplication.getInstance());
            checkSSID(currentSSID, true);
        }
        isFrist = false;
    }

    @Override
    public void onDestroy() {
        // Unregisters only what initNetWorkCallBack registered, which happens only on API 24 and
        // later once cm is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (cm != null) {
                if (networkCallback != null) {
                    cm.unregisterNetworkCallback(networkCallback);
                }
            }
        }
        super.onDestroy();
    }
}
