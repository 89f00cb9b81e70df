/*
 * Provides the provisioning screen where the user confirms the Wi-Fi SSID and password before they
 * are handed to ProvisionActivity. updateUi fills the SSID from the current connection; it runs
 * when the view is created, on each resume, and whenever the connectivity receiver sees Wi-Fi
 * connect. The receiver is registered in onResume and unregistered in onPause, and a disconnect
 * clears the SSID and disables the next button. Pressing next runs a chain: a BLE permission gate,
 * the empty SSID and password checks, noPasswordCheck for the Wi-Fi switch, permissions, 5G and
 * signal, then checkInput for the long-password warning. The host activity is cast to
 * ProvisionActivity throughout, so it must be one.
 */
package com.aliyun.iot.ilop.page.deviceadd.qrcode;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.OpenAccountService;
import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.business.devicecenter.base.WiFiFreqType;
import com.aliyun.alink.business.devicecenter.utils.PermissionCheckerUtils;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.JurisdicteManager;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.data.find.AwssInfo;
import com.aliyun.iot.ilop.page.device.add.qrcode.R;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.model.SimpleModel;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.view.WiFiInputView;
import com.aliyun.iot.link.ui.component.LinkAlertDialog;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.ut.UTUserTrack;
import com.aliyun.iot.utils.AppUtils;
import com.aliyun.iot.utils.PWDHelper;
import com.aliyun.iot.utils.SpUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputSsidPasswordFragment extends BaseFragment {
    public static final String TAG = "provision-InputSsidPasswordFragment";

    /**
     * Preference key, read and written through SpUtil, that holds the remember-password checkbox
     * state; initView restores it and each tap flips it.
     */
    public static final String KEY_REMEMBER_PASSWORD = "KEY_REMEMBER_PASSWORD";

    public View mRememberPasswordContainer;
    public TextView otherNetWorkTv;

    public WiFiInputView wiFiInputView;

    public RelativeLayout mBack;
    public Button mNextStep;

    /**
     * Created in the constructor so that it exists before the first onResume; onResume registers
     * it and onPause unregisters it, so the two calls must stay paired.
     */
    public BroadcastReceiver mWifiBr;

    /**
     * Makes the combo-mesh permission check in onResume run at most once per fragment instance; it
     * is set false only in the constructor.
     */
    public AtomicBoolean hasShow = new AtomicBoolean(false);
    /**
     * Set from the arguments in onCreateView; initView uses it to show or hide the other-network
     * link.
     */
    public boolean isCategoryNetWork = false;
    //这个参数主要是控制当前是否为其他WiFi连接
    public boolean isOtherNetWork = false;

    /**
     * Argument key. isOtherNetWork is read only when this key is present.
     */
    public static final String CATEGORY_NETWORK_TYPE_KEY = "CATEGORY_NETWORK_TYPE_KEY";

    public InputSsidPasswordFragment() {
        hasShow.set(false);
        mWifiBr = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mNetworkInfo = connectManager.getActiveNetworkInfo();
                // Only an active Wi-Fi network counts as connected. No active network, or a
                // non-Wi-Fi one such as mobile data, clears the SSID. Intermediate Wi-Fi states
                // such as CONNECTING fall through and change nothing.
                if (mNetworkInfo != null && mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (mNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        // wifi连接
                        ALog.d(TAG, "NetworkInfo.State.CONNECTED");
                        // Re-reads the SSID and saved password and re-enables the next button.
                        updateUi();
                    } else if (mNetworkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
                        // wifi断开
                        ALog.d(TAG, "NetworkInfo.State.DISCONNECTED");
                        emptySsid();
                    }
                } else if (mNetworkInfo == null
                        || mNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                    ALog.d(TAG, "ConnectivityManager.TYPE_WIFI");
                    emptySsid();
                }
            }
        };
    }

    /**
     * 进行权限申请
     */
    private void onNextStepClicked(View view) {

        // The click is dropped only when all four conditions hold: the API-31 target check, a
        // combo-mesh or BLE-enrollee discovery type, a missing BLE scan or connect permission, and
        // a false result from checkJurisdict. Because of short-circuiting, checkJurisdict is
        // called only when the first three hold.
        if (JurisdicteManager.getIntance().isTarget31SdkVersion()
            && (SimpleModel.getInstance().type==DiscoveryType.APP_FOUND_COMBO_MESH_DEVICE.getType() || SimpleModel.getInstance().type==DiscoveryType.BLE_ENROLLEE_DEVICE.getType())
            &&( !PermissionCheckerUtils.hasBleScanPermission(AApplication.getInstance().getApplicationContext()) || !PermissionCheckerUtils.hasBleConnectPermission(AApplication.getInstance().getApplicationContext()))
            && !JurisdicteManager.getIntance().checkJurisdict(new WeakReference<>(activity), true)){
            return ;
        }

        String password = wiFiInputView.getPassword();

        // An empty SSID stops the chain with a toast. An empty password first asks for
        // confirmation in showNoPassword, and confirming continues into the same noPasswordCheck
        // that a non-empty password reaches directly.
        if (TextUtils.isEmpty(wiFiInputView.getSsid())) {
            String tips = AApplication.getInstance().getString(R.string.choose_wifi_password);
            LinkToast.makeText(AApplication.getInstance(), tips).show();
        } else if (TextUtils.isEmpty(password)) {
            showNoPassword();
        } else {
            noPasswordCheck();
        }
    }

    /**
     * Last step of the next-button chain. It either warns about a long password or passes ssid,
     * password and the source tag "input" to the activity.
     */
    private void checkInput() {
        String ssid = wiFiInputView.getSsid();
        String password = wiFiInputView.getPassword();

        //隐藏键盘
        hideKeyboardFrom(getActivity(), mNextStep);

        // When the length check fires, the hand-off to the activity waits for the continue button
        // in showLengthDialog.
        if (chekPasswordLength(password)) {
            showLengthDialog(ssid, password);
        } else {
            ((ProvisionActivity) getActivity()).onSsidPasswordReady(ssid, password, "input");
        }
    }

    /**
     * 检查密码的长度：长度大于 16、没有 productKey，并且配网方式列表为空或首选为 "device ap" 时提示用户
     */
    private boolean chekPasswordLength(String password) {
        if (TextUtils.isEmpty(password)) {
            return false;
        }

        // Sixteen characters still passes; only 17 or more can trigger the warning.
        if (password.length() <= 16) {
            return false;
        }


        if (SimpleModel.getInstance() == null) {
            return false;
        }
        //有productKey则不提示
        if (!TextUtils.isEmpty(SimpleModel.getInstance().productKey)) {
            return false;
        }

        SimpleModel model = SimpleModel.getInstance();

        if (model != null) {
            List<AwssInfo> list = model.awssOrderList;
            // Worked example for a 20-character password and no productKey: if the first
            // awssOrderList entry has strategy "device ap", the result is true; any other first
            // strategy gives false.
            if (list != null && list.size() > 0) {
                if (TextUtils.equals(model.awssOrderList.get(0).strategy, "device ap")) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        // Reached when awssOrderList is null or empty. With no strategy to inspect, a long
        // password without a productKey is always warned about.
        return true;
    }

    //跳转到其他WiFi页面
    private void goToOtherNetWork() {
        // Same input and keyboard handling as checkInput, but the credentials go to the activity's
        // other-network path without any length, 5G or signal checks.
        ALog.d(TAG, "input go otherNewtwork");
        String ssid = wiFiInputView.getSsid();
        String password = wiFiInputView.getPassword();

        //隐藏键盘
        hideKeyboardFrom(getActivity(), mNextStep);

        ((ProvisionActivity) getActivity()).goToOtherNetWork(ssid, password);
    }

    /**
     * 隐藏软键盘
     */
    public static void hideKeyboardFrom(Context context, View view) {
        // Any exception, such as a null view or context, is caught and only printed, so a failed
        // keyboard hide never stops the caller.
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView(View view) {
        otherNetWorkTv = view.findViewById(R.id.otherNetWorkTv);
        if (isCategoryNetWork) {
            otherNetWorkTv.setVisibility(View.VISIBLE);
        } else {
            otherNetWorkTv.setVisibility(View.GONE);
        }

        mBack = (RelativeLayout) view.findViewById(R.id.iv_back);
        wiFiInputView = (WiFiInputView) view.findViewById(R.id.wifi_input);
        // The next button belongs to WiFiInputView, so mNextStep is usable only after this line;
        // updateUi dereferences it without a null check.
        mNextStep = wiFiInputView.getmNextStep();

        String title = getString(R.string.native_device_title_choose_wifi);

        // isContainChinese throws on an empty title; the catch then leaves the layout's default
        // text size.
        try {
            // Titles that contain CJK characters or full-width punctuation get 28sp, all others
            // 24sp.
            if (isContainChinese(title)) {
                wiFiInputView.getTvTitle().setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            } else {
                wiFiInputView.getTvTitle().setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        wiFiInputView.getTvTitle().setText(title);
        wiFiInputView.getTvDesc().setText(getString(R.string.native_device_subtitle_enter_wifi_desc));

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        otherNetWorkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wiFiInputView != null) {
                    String ssid = wiFiInputView.getSsid();
                    String password = wiFiInputView.getPassword();

                    // Unlike the next button, this link also needs a non-empty password. Missing
                    // either value shows the same toast.
                    if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(password)) {
                        String tips = AApplication.getInstance().getString(R.string.choose_wifi_password);
                        LinkToast.makeText(AApplication.getInstance(), tips).show();
                    } else {
                        ALog.d(TAG, "go to other network");
                        goToOtherNetWork();
                    }
                }
            }
        });

        // Must run after wiFiInputView and mNextStep are bound, since updateUi uses both directly.
        updateUi();

        final ImageView checkImg = (ImageView) wiFiInputView.findViewById(R.id.iv_check);
        //恢复记住密码的选中状态
        boolean isSelect = SpUtil.getBoolean(getContext(), KEY_REMEMBER_PASSWORD, false);
        checkImg.setSelected(isSelect);
        mRememberPasswordContainer = wiFiInputView.findViewById(R.id.btn_check_container);
        mRememberPasswordContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the stored flag and the selection together. The tint is
                // recoloured only on API 21 and up, where setImageTintList exists.
                if (checkImg.isSelected()) {
                    SpUtil.putBoolean(getContext(), KEY_REMEMBER_PASSWORD, false);
                    checkImg.setSelected(false);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        int defaultColor = AApplication.getInstance().getResources().getColor(R.color.component_color_28999999);
                        checkImg.setImageTintList(ColorStateList.valueOf(defaultColor));
                    }
                } else {
                    SpUtil.putBoolean(getContext(), KEY_REMEMBER_PASSWORD, true);
                    checkImg.setSelected(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        int defaultColor = AApplication.getInstance().getResources().getColor(R.color.color_custom_action);
                        checkImg.setImageTintList(ColorStateList.valueOf(defaultColor));
                    }
                }
            }
        });
    }

    private boolean isContainChinese(String str) throws Exception {
        if (TextUtils.isEmpty(str)) {
            throw new Exception("str context is empty!");
        }

        // The class covers the CJK range U+4E00 to U+9FA5 plus listed full-width punctuation.
        // find() succeeds on the first match anywhere in str, so "选择 Wi-Fi" returns true and
        // "Choose Wi-Fi" returns false.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5|\\！|\\，|\\。|\\（|\\）|\\《|\\》|\\“|\\”|\\？|\\：|\\；|\\【|\\】]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }

    /**
     * 检查WiFi开关、权限、定位服务、5G和信号强度后继续配网
     */
    private void noPasswordCheck() {

        // Band and signal strength are read up front and are used only if none of the prompts
        // below stop the chain.
        String type = AddDeviceBiz.getInstance().getWifiType(getActivity());
        int rssid = AddDeviceBiz.getInstance().getWifiRssid(getActivity());

        ProvisionActivity activity = (ProvisionActivity) getActivity();
        //需要打开wifi开关，申请LOCATION_PERMISSION和打开定位服务
        boolean open = activity.tryOpenWifi();
        open = open | activity.tryRequestLocationPermission();
        open = open | activity.tryEnalbleLocaitonService();
        open = open | activity.tryRequestWriteSysPermission();

        if (!open) {
            // The 5G check takes priority over weak signal. On a connected 2.4G network, an rssi
            // of -80 shows the low-signal dialog, while -75 or -70 goes straight to checkInput
            // because the test is strictly below -75 dBm.
            if (WiFiFreqType.WIFI_5G.value().equals(type)) {
                //如果是5G，则弹框
                show5G();
            } else if (((ProvisionActivity) getActivity()).wifiConnected() && -75 > rssid) {
                //已经连上wifi，但是信号不强.
                showLowRssi();
            } else {
                checkInput();
            }
        }
    }

    private void showLengthDialog(final String ssid, final String password) {

        //上报业务信息 密码超长
        Map<String, String> args = new HashMap<>();
        // The user id is added only when a session with a non-empty id exists; the pwd_over16
        // event is recorded either way.
        OpenAccountService accountService = OpenAccountSDK.getService(OpenAccountService.class);
        if (accountService != null && accountService.getSession() != null && !TextUtils.isEmpty(accountService.getSession().getUserId())) {
            args.put("user_id", accountService.getSession().getUserId());
        }
        UTUserTrack.record("pwd_over16", args);

        String title = getActivity().getResources().getString(R.string.componenet_alert_dialog_title_tips);
        String message = getActivity().getResources().getString(R.string.deviceadd_remind_pwd_too_long);


        LinkAlertDialog.Builder builder = new LinkAlertDialog.Builder(getActivity()).setTitle(title).setMessage(message);

        String firstPosiStr = getActivity().getResources().getString(R.string.account_change_password);
        int firstPosiColor = AApplication.getInstance().getResources().getColor(R.color.color_custom_action);

        // The change-password button only closes the dialog and records "change_pwd". The user
        // stays on this screen to edit, and nothing is passed to the activity.
        builder.setPositiveButton(firstPosiStr, firstPosiColor, new LinkAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(LinkAlertDialog mDialog) {
                        mDialog.dismiss();

                        //上报业务信息 点击修改密码
                        Map<String, String> args = new HashMap<>();
                        OpenAccountService accountService = OpenAccountSDK.getService(OpenAccountService.class);
                        if (accountService != null && accountService.getSession() != null && !TextUtils.isEmpty(accountService.getSession().getUserId())) {
                            args.put("user_id", accountService.getSession().getUserId());
                        }
                        args.put("button", "change_pwd");
                        UTUserTrack.record("pwd_over16", args);
                    }
                })
        ;

        String secondPosiStr = getActivity().getResources().getString(R.string.device_5g_config_st);

        int secondPosiColor = AApplication.getInstance().getResources().getColor(R.color.color_custom_action);


        // The continue button records "go_on" and proceeds with the unchanged long password, using
        // the ssid and password captured when the dialog was built.
        builder.setNegativeButton(secondPosiStr, secondPosiColor, new LinkAlertDialog.OnClickListener() {
            @Override
            public void onClick(LinkAlertDialog mDialog) {
                mDialog.dismiss();

                //上报业务信息 点击继续
                Map<String, String> args = new HashMap<>();
                OpenAccountService accountService = OpenAccountSDK.getService(OpenAccountService.class);
                if (accountService != null && accountService.getSession() != null && !TextUtils.isEmpty(accountService.getSession().getUserId())) {
                    args.put("user_id", accountService.getSession().getUserId());
                }
                args.put("button", "go_on");
                UTUserTrack.record("pwd_over16", args);

                ((ProvisionActivity) getActivity()).onSsidPasswordReady(ssid, password, "input");
            }
        });

        builder.create().show();

    }

    private void showNoPassword() {

        String title = getActivity().getResources().getString(R.string.componenet_alert_dialog_title_tips);
        String message = getActivity().getResources().getString(R.string.currentwifi_not_password);


        LinkAlertDialog.Builder builder = new LinkAlertDialog.Builder(getActivity()).setTitle(title).setMessage(message);

        String firstPosiStr = getActivity().getResources().getString(R.string.ilop_page_scan_confirm);
        int firstPosiColor = AApplication.getInstance().getResources().getColor(R.color.color_custom_action);

        builder.setPositiveButton(firstPosiStr, firstPosiColor, new LinkAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(LinkAlertDialog mDialog) {
                        mDialog.dismiss();

                        // Confirming an empty password re-enters noPasswordCheck, so the Wi-Fi
                        // switch, permission, 5G and signal checks still apply. Cancel just closes
                        // the dialog.
                        noPasswordCheck();
                    }
                })
        ;

        String secondPosiStr = getActivity().getResources().getString(R.string.component_cancel);

        int secondPosiColor = AApplication.getInstance().getResources().getColor(R.color.color_custom_action);


        builder.setNegativeButton(secondPosiStr, secondPosiColor, new LinkAlertDialog.OnClickListener() {
            @Override
            public void onClick(LinkAlertDialog mDialog) {
                mDialog.dismiss();
            }
        });


        builder.create().show();

    }

    // 处理wifi已断开
    public void emptySsid() {
        // Called by the receiver on disconnect. With the SSID blanked and next disabled, nothing
        // can be submitted until updateUi sees Wi-Fi again.
        if (wiFiInputView != null) {
            wiFiInputView.setSsidToWifi("");
        }
        if (mNextStep != null) {
            mNextStep.setEnabled(false);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Both flags keep their false defaults unless the category key is present; the
        // "NET_WORK_KEY" value is consulted only in that case.
        if (bundle != null && bundle.containsKey(CATEGORY_NETWORK_TYPE_KEY)) {
            isCategoryNetWork = bundle.getBoolean(CATEGORY_NETWORK_TYPE_KEY);
            isOtherNetWork = bundle.getBoolean("NET_WORK_KEY", false);
            ALog.d(TAG, "get category_network->" + isCategoryNetWork + " isOtherNetWork->" + isOtherNetWork);
        }

        View view = inflater.inflate(R.layout.deviceadd_qrcode_inputssidpwd, container, false);

        // Binds every view field and runs the first updateUi before the view is returned.
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        ALog.d(TAG, "onHiddenChanged");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. Unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two calls must stay balanced.
        getActivity().unregisterReceiver(mWifiBr);
    }

    @Override
    public void onResume() {
        super.onResume();
        // For combo-mesh devices, the permission check runs on the first resume only, so returning
        // from a settings screen does not prompt again.
        if (!hasShow.get() && SimpleModel.getInstance().type == DiscoveryType.APP_FOUND_COMBO_MESH_DEVICE.getType()) {
            JurisdicteManager.getIntance().checkJurisdict(new WeakReference<Activity>(getActivity()), true);
            hasShow.set(true);
        }
        // Refreshes the SSID on every return to the screen, because the network may have changed
        // while the fragment was paused.
        updateUi();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Listens to CONNECTIVITY_ACTION, which covers every network change; the receiver itself
        // filters for Wi-Fi.
        getActivity().registerReceiver(mWifiBr, intentFilter);
        ALog.d(TAG, "onResume");

    }

    public void show5G() {
        String title = getActivity().getResources().getString(R.string.componenet_alert_dialog_title_tips);
        String message = getActivity().getResources().getString(R.string.WIFI_remaind_5g);


        LinkAlertDialog.Builder builder = new LinkAlertDialog.Builder(getActivity()).setTitle(title).setMessage(message);

        String firstPosiStr = getActivity().getResources().getString(R.string.deviceadd_wifi_setting_alert_dialog_title);
        int firstPosiColor = AApplication.getInstance().getResources().getColor(R.color.color_custom_action);

        builder.setPositiveButton(firstPosiStr, firstPosiColor, new LinkAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(LinkAlertDialog mDialog) {
                        mDialog.dismiss();
                        // Opens the system settings screen through AppUtils.goSetting so the user
                        // can switch bands. The chain ends here, and the user taps next again
                        // afterwards.
                        AppUtils.goSetting(getActivity());
                    }
                })
        ;

        String secondPosiStr = getActivity().getResources().getString(R.string.device_5g_config_st);

        int secondPosiColor = AApplication.getInstance().getResources().getColor(R.color.color_custom_action);


        builder.setNegativeButton(secondPosiStr, secondPosiColor, new LinkAlertDialog.OnClickListener() {
            @Override
            public void onClick(LinkAlertDialog mDialog) {
                mDialog.dismiss();
                // Continuing on 5G goes straight to checkInput and skips the weak-signal check.
                checkInput();
            }
        });


        builder.create().show();
    }

    public void showLowRssi() {
        String title = getActivity().getResources().getString(R.string.deviceadd_low_rssi_title);
        String message = getActivity().getResources().getString(R.string.deviceadd_low_rssi_message);


        LinkAlertDialog.Builder builder = new LinkAlertDialog.Builder(getActivity()).setTitle(title).setMessage(message);

        String firstPosiStr = getActivity().getResources().getString(R.string.ilop_page_scan_confirm);
        int firstPosiColor = AApplication.getInstance().getResources().getColor(R.color.color_custom_action);

        builder.setPositiveButton(firstPosiStr, firstPosiColor, new LinkAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(LinkAlertDialog mDialog) {
                        mDialog.dismiss();
                        // Accepting the weak signal continues to the long-password check; cancel
                        // leaves the user on this screen.
                        checkInput();
                    }
                })
        ;

        String secondPosiStr = getActivity().getResources().getString(R.string.component_cancel);

        int secondPosiColor = AApplication.getInstance().getResources().getColor(R.color.color_custom_action);


        builder.setNegativeButton(secondPosiStr, secondPosiColor, new LinkAlertDialog.OnClickListener() {
            @Override
            public void onClick(LinkAlertDialog mDialog) {
                mDialog.dismiss();
            }
        });


        builder.create().show();
    }

    public void updateUi() {

        FragmentActivity fragmentActivity = getActivity();
        // Without an attached activity, wifiConnected is false, so the SSID is blanked and next is
        // disabled.
        boolean wifiConnected = fragmentActivity != null ? ((ProvisionActivity) fragmentActivity).wifiConnected() : false;

        if (wifiConnected) {
            String ssid = AddDeviceBiz.getInstance().getCurrentSsid(getActivity());
            ALog.d(TAG, "input ssid->" + ssid);
            wiFiInputView.setSsidToWifi(ssid);
            // 填充密码
            wiFiInputView.setPassword(PWDHelper.getPwd(getActivity(), ssid));
        } else {
            ALog.d(TAG, "wifiConnected false input ssid->null");
            wiFiInputView.setSsidToWifi("");
        }
        // The listener is reassigned on every call, but it is always the same handler, so repeated
        // calls just replace it.
        mNextStep.setOnClickListener(v -> onNextStepClicked(v));
        // Next is enabled exactly when Wi-Fi is connected, which matches the receiver's disconnect
        // handling in emptySsid.
        mNextStep.setEnabled(wifiConnected);

    }
}
