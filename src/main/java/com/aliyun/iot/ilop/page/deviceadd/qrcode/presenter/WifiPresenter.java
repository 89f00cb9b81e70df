/*
 * Runs Wi-Fi provisioning for one device: it takes the working network's SSID and password, builds
 * a DeviceInfo whose link type follows the model, passes it to AddDeviceBiz, and reacts to each
 * reported ProvisionStatus until a final result. That result either binds the device or routes the
 * error to a failure or diagnosis page. Calls run setDevice first, then startAddDevice or
 * toggleProvision, with the base-class timer started along the way. Shared fields settingType,
 * isGoSettingWiFi, the two dialogs and the network callback track a trip to system Wi-Fi settings
 * and the SSID expected on return, and stopAddDevice resets them. Nested subclasses change the
 * entry and retry steps.
 */
package com.aliyun.iot.ilop.page.deviceadd.qrcode.presenter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz;
import com.aliyun.alink.business.devicecenter.api.add.BatchDiscoveryParams;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.add.DeviceServiceType;
import com.aliyun.alink.business.devicecenter.api.add.IAddDeviceListener;
import com.aliyun.alink.business.devicecenter.api.add.LinkType;
import com.aliyun.alink.business.devicecenter.api.add.ProvisionStatus;
import com.aliyun.alink.business.devicecenter.api.add.RegionInfo;
import com.aliyun.alink.business.devicecenter.api.config.ProvisionConfigCenter;
import com.aliyun.alink.business.devicecenter.api.config.ProvisionConfigParams;
import com.aliyun.alink.business.devicecenter.api.diagnose.DiagnoseCallback;
import com.aliyun.alink.business.devicecenter.api.diagnose.DiagnoseParams;
import com.aliyun.alink.business.devicecenter.api.diagnose.DiagnoseResult;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.linksdk.tmp.data.SubDevInfo;
import com.aliyun.alink.linksdk.tmp.device.deviceshadow.DeviceShadowMgr;
import com.aliyun.alink.linksdk.tmp.utils.TmpEnum;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.framework.region.RegionManager;
import com.aliyun.iot.component.bind.BindDeviceBusines;
import com.aliyun.iot.component.bind.BindDeviceCallBack;
import com.aliyun.iot.component.bind.BindErrorCode;
import com.aliyun.iot.component.bind.BindResult;
import com.aliyun.iot.component.find.ui.DeviceFindUISDKHelper;
import com.aliyun.iot.customize.Customize;
import com.aliyun.iot.data.find.AwssInfo;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.device.add.qrcode.R;
import com.aliyun.iot.ilop.page.deviceadd.offlinelog.DeviceDiagnose;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.GuideFragment;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.GuideHotSpotFragment;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.HelpFragment;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.InputSsidPasswordFragment;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.ProgressFragment;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.ProvisionActivity;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.QrCodeFragment;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.batch.add.BatchSeachListener;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.batch.add.BatchSeachTask;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.model.SimpleModel;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.view.BlueDeviceNotFindDialog;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.view.NetWorkWifiErrorDialog;
import com.aliyun.iot.link.ui.component.LinkAlertDialog;
import com.aliyun.iot.push.utils.SystemPropertiesUtils;
import com.aliyun.iot.ut.ProvisionUT;
import com.aliyun.iot.utils.AppUtils;
import com.aliyun.iot.utils.NetworkUtils;
import com.aliyun.iot.utils.OtaOfflineHelper;
import com.aliyun.iot.utils.PWDHelper;
import com.aliyun.iot.utils.SpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiPresenter extends Presenter {
    public static final String TAG = "provision-" + WifiPresenter.class.getSimpleName();
    /**
     * Format for the SSID prefix that devcieApWiFi and checkSSID accept as the device-AP network.
     * Formatted with a product key it gives a key-specific prefix, e.g. "adh_abc" for key "abc".
     * Formatted with "" it gives the bare prefix "adh_", which every key-specific prefix begins
     * with.
     */
    public static final String DEVICE_AP_WIFI_SSID_START = "adh_%s";
    public GuideFragment mGuideFrag;
    /**
     * The working network entered by the user. workWiFi and checkSSID compare the phone's current
     * SSID against it to decide whether the user has rejoined it.
     */
    public String mSsid;
    public String mPassword;
    /**
     * Device from a successful provision that still has to be bound. onRetry repeats only the
     * binding when this is set, and startAddDevice clears it for a new run.
     */
    public DeviceInfo mProvisionedDeviceInfo;
    /**
     * True only between a dialog's "set up" click, which sends the user to system settings, and
     * onWIFISettingResult handling the return. While true, onWIFISettingResult runs the
     * settingType-specific check instead of the general checkSSID.
     */
    public boolean isGoSettingWiFi = false;
    /**
     * Holds -1 when nothing is pending, 1 when the user must rejoin mSsid, and 2 when the user
     * must join a device-AP network. Setting it to 1 also stops the recover dialog from being
     * scheduled twice for repeated statuses.
     */
    public int settingType = -1;
    /**
     * Code of the last diagnosis result, kept so getErrorDeviceData can still report it when
     * onTimeout passes no result.
     */
    public String mDiagnoseResultCode = "";
    /**
     * Last DEVICE_SUPPORT_SERVICE status. Its extra params ("service", "productKey", "deviceName",
     * "deviceSSID", "fwVersion") feed batch discovery, error diagnosis and the diagnosis result
     * page.
     */
    public ProvisionStatus mProvisionStatus;
    /**
     * jumpType value that switches the guide, timeout, device-AP and timeout steps from
     * provisioning into error-diagnosis mode.
     */
    public final String ERRORDIAGNOSIS = "ErrorDiagnosis";
    /**
     * At most one of each dialog is referenced; the dismiss helpers null the field so the next
     * dialog replaces it.
     */
    public LinkAlertDialog goSettingLinkAlerDiaglog;
    public NetWorkWifiErrorDialog netWorkWifiErrorDialog;
    public boolean isShowDeviceAp = false; // 判断是否是手机连接的devcieAp wifi
    /**
     * Milliseconds timestamp taken by showDeviceApView, with 0 meaning the device-AP page was not
     * shown. It is used to extend doTimoutTime by the seconds the user spent there.
     */
    public long deviceApNextTime = 0; //devciceap next 时候的时间
    public int diffTime = 0;//保存下连接 wifi 的时间
    /**
     * cm and networkCallback are non-null only between initNetWorkCallBack and
     * cleanNetWorkCallBack. Init skips registration while cm is set, so only one callback is
     * registered at a time.
     */
    public ConnectivityManager cm;
    public ConnectivityManager.NetworkCallback networkCallback;
    public BlueDeviceNotFindDialog blueDeviceNotFindDialog;
    /**
     * Lets the Bluetooth-not-found dialog appear once per startAddDevice run; showBlueNotFindDialg
     * clears it and startAddDevice sets it back.
     */
    public boolean blueDialogFristShow = true;

    public WifiPresenter(ProvisionActivity activity) {
        super(activity);
    }

    /**
     * Rebuilds deviceInfo from mModel and hands it to AddDeviceBiz. stopAddDevice runs first so
     * the previous session, dialogs and network callback are torn down, and the device-AP timing
     * fields are cleared so an earlier delay is not added again. The link type is chosen in this
     * order: a category key, then addDeviceFrom "ZERO_DEVICE" (any case), then the Bluetooth flag,
     * then the app-mesh flag, and last the current AWSS strategy.
     */
    public void setDevice() {
        stopAddDevice();
        diffTime = 0;
        deviceApNextTime = 0;
        isShowDeviceAp = false;
        deviceInfo = new DeviceInfo();
        deviceInfo.productKey = mModel.productKey;
        deviceInfo.deviceName = mModel.deviceName;
        deviceInfo.id = mModel.id;
        deviceInfo.productId = mModel.productId;
        deviceInfo.isInSide = mModel.isInside;
        // mac and devType are copied only as a pair; if either is empty, neither is set.
        if (!TextUtils.isEmpty(mModel.mac) && !TextUtils.isEmpty(mModel.devType)) {
            deviceInfo.mac = mModel.mac;
            deviceInfo.devType = mModel.devType;
            ALog.d(TAG, "setDevice mac:" + mModel.mac + " devType:" + mModel.devType);
        }
        // 新硬件兼容
        if (!TextUtils.isEmpty(mModel.catetoryKey)) {
            // With a category key the protocol is "2.0" and the link defaults to soft AP. It
            // becomes BLE when the first AWSS entry's strategy is "ble config", which also makes
            // awssInfoList the order list.
            deviceInfo.protocolVersion = "2.0";
            deviceInfo.linkType = LinkType.ALI_SOFT_AP.getName();
            if (mModel != null && mModel.awssInfoList != null && mModel.awssInfoList.size() > 0){
                if ("ble config".equalsIgnoreCase(mModel.awssInfoList.get(0).strategy)){
                    deviceInfo.linkType = LinkType.ALI_BLE.getName();
                    mModel.awssOrderList = mModel.awssInfoList;
                }
            }

        } else if ("ZERO_DEVICE".equalsIgnoreCase(mModel.addDeviceFrom)) {
            deviceInfo.linkType = LinkType.ALI_ZERO_AP.getName();
        } else if (mModel.btConfig()) {
            deviceInfo.linkType = LinkType.ALI_BLE.getName();
        } else if (mModel.appMeshConfig()) {
            deviceInfo.linkType = LinkType.ALI_APP_MESH.getName();
        } else {
            // 老硬件
            AwssInfo currentAwss = SimpleModel.getInstance().getCurrentAwss();
            // No current AWSS entry gives ALI_DEFAULT. An unrecognised strategy name also ends at
            // ALI_DEFAULT through strategy2LinkType.
            LinkType processType = null == currentAwss ? LinkType.ALI_DEFAULT : strategy2LinkType(currentAwss.strategy);
            deviceInfo.linkType = processType.getName();
        }

        ILog.e(TAG, "linkType" + deviceInfo.linkType + ":protocolVersion" + deviceInfo.protocolVersion);
        // Only soft-AP and BLE links carry region info. The short region id falls back to 0 when
        // none is stored.
        if (LinkType.ALI_SOFT_AP.getName().equals(deviceInfo.linkType)
                || LinkType.ALI_BLE.getName().equals(deviceInfo.linkType)) {
            RegionInfo regionInfo = new RegionInfo();
            if (TextUtils.isEmpty(RegionManager.getStoredShortRegionId())){
                ALog.d(TAG,"StoredShortRegionId null");
                regionInfo.shortRegionId = 0;
            }else {
                regionInfo.shortRegionId = Integer.parseInt(RegionManager.getStoredShortRegionId());
            }

            // The stored MQTT address is added only when the system property
            // "debug.provision.region" reads exactly "enable"; otherwise mqttUrl is left unset.
            String debugProvisionEnable = SystemPropertiesUtils.get("debug.provision.region");
            if ("enable".equals(debugProvisionEnable)) {
                final String mqtt = RegionManager.getStoredMqttAddress();
                ALog.w(TAG, "appSendRegion debug.provision.region=enable, use mqtt " + mqtt);
                regionInfo.mqttUrl = mqtt;
            }
            deviceInfo.regionInfo = regionInfo;
        }

        ALog.d(TAG, "+-->setDevice deviceInfo:" + deviceInfo);
        // Phone-AP links get 90 seconds and every other link type gets 60. onGuideOk,
        // onQrcodeNextStep and QrcodePresenter may overwrite mTimeoutS later.
        if (deviceInfo.linkType.equals(LinkType.ALI_PHONE_AP.getName())) {
            mTimeoutS = 90;
        } else {
            mTimeoutS = 60;
        }

        ProvisionConfigParams provisionConfigParams = new ProvisionConfigParams();
        provisionConfigParams.ignoreSoftAPRecoverWiFi = true;
        provisionConfigParams.enableGlobalCloudToken = true;

        ProvisionConfigCenter.getInstance().setProvisionConfiguration(provisionConfigParams);

        // Reset here as well as in the callers, so a settings trip left over from a previous
        // attempt is not taken for this one by onWIFISettingResult.
        isGoSettingWiFi = false;
        AddDeviceBiz.getInstance().setDevice(deviceInfo);
    }

    @Override
    public void start() {
        // When the activity already holds another network's SSID and password, the input page is
        // skipped and the guide opens with join type "input". Otherwise the input page is shown.
        // The Wi-Fi, location and settings requests run in both cases.
        if (mActivity.isOtherNetWork) {
            ALog.d(TAG, "otherNetWork start");
            onSsidPasswordReady(mActivity.otherNetWorkSSID, mActivity.otherNetWorkPssword, "input");
        } else {
            ALog.d(TAG, "start");
            loadInputSSID();
        }
        mActivity.tryOpenWifi();
        mActivity.tryRequestLocationPermission();
        mActivity.tryEnalbleLocaitonService();
        mActivity.tryRequestWriteSysPermission();
    }

    @Override
    public void stopProvision() {
        super.stopProvision();
        stopAddDevice();
    }

    private void loadInputSSID() {
        // Passes the activity's category-network and other-network flags to the input page as
        // fragment arguments.
        Fragment input = new InputSsidPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("CATEGORY_NETWORK_TYPE_KEY", mActivity.isCategoryNetWork);
        bundle.putBoolean("NET_WORK_KEY", mActivity.isOtherNetWork);
        ALog.d(TAG, "start put isCategoryNetWork->" + mActivity.isCategoryNetWork + " isOtherNet->" + mActivity.isOtherNetWork);
        input.setArguments(bundle);
        mActivity.addFragment(input, false);
    }

    @Override
    public void onSsidPasswordReady(String ssid, String password, String joinType) {
        // Stores the credentials, clears any pending settings trip, rebuilds the device and shows
        // the guide with joinType under "JumpType". Nothing is started here; onGuideOk starts the
        // session.
        mSsid = ssid;
        mPassword = password;
        settingType = -1;
        isGoSettingWiFi = false;
        setDevice();
        mGuideFrag = new GuideFragment();
        Bundle bundle = new Bundle();
        bundle.putString("JumpType", joinType);
        mGuideFrag.setArguments(bundle);
        mActivity.addFragment(mGuideFrag);
    }

    public void onSsidPasswordToProg(String ssid, String password, String joinType) {
        // Same preparation as onSsidPasswordReady, but the guide page is skipped and the flow goes
        // straight to onGuideOk with joinType.
        mSsid = ssid;
        mPassword = password;
        settingType = -1;
        isGoSettingWiFi = false;
        setDevice();
        onGuideOk(joinType);
    }

    @Override
    public void onGuideHotSpotOk() {
        // The hotspot guide, opened for prepare type 2, ends by starting provisioning with the
        // stored credentials.
        toggleProvision();
    }


    @Override
    public void onGuideOk(String jumpType) {
        this.jumpType = jumpType;
        if (!TextUtils.isEmpty(jumpType) && this.jumpType.equals(ERRORDIAGNOSIS)) {
            mTimeoutS = 60;
            doTimoutTime = 60;
            go2ApConnectingApView();
        } else {
            if (this.mModel != null && deviceInfo != null) {
                ProvisionUT.getProvisionUT().clickResetDev(mModel.productKey,
                        mModel.productId,
                        mModel.mac,
                        getSsid(),
                        deviceInfo.linkType
                );
            }
            if (!mActivity.tryOpenWifi()) {

                mTimeoutS = 120;
                doTimoutTime = 60;
                ALog.d(TAG, "init time-> mTimeoutS:" + mTimeoutS + " doTimoutTime:" + doTimoutTime);
                ALog.d(TAG, " not SOFT_AP_DEVICE");
                startAddDevice();
                initNetWorkCallBack();
            }
        }

    }

    @Override
    public void onQrcodeNextStep() {
        // The progress page opens and the timer is stopped before it is started again, so the new
        // 120-second limit replaces the running countdown instead of continuing the old one.
        addProgressFragment(jumpType);
        mTimeoutS = 120;
        doTimoutTime = 60;
        ALog.d(TAG, "init time-> mTimeoutS:" + mTimeoutS + " doTimoutTime:" + doTimoutTime);
        stopTimer();
        startTimer();
        ALog.d(TAG, "stop timer and use new timeout to start it [" + mTimeoutS + "]s");
    }

    @Override
    public void onRetry() {
        super.onRetry();
        mModel.token = "";
        setDevice();
        if (mProvisionedDeviceInfo != null) {
            mActivity.popBackStackImmediateToEntryWith(ProgressFragment.class.getSimpleName());
            stopTimer();
            startTimer();
            bindDevice(mProvisionedDeviceInfo);
        } else {
            mActivity.popBackStackImmediateToEntryWith(InputSsidPasswordFragment.class.getSimpleName());
        }
    }

    @Override
    public void onShowHelp() {
        mActivity.addFragment(new HelpFragment());
    }

    @Override
    public void onTryAnotherMethod() {
        super.onTryAnotherMethod();
        // The input page is looked up before popping back to it. If it was never on the stack the
        // pop finds nothing, so a fresh input page is added before the activity switches to the
        // next presenter.
        Fragment inputSSID = mActivity.getSupportFragmentManager().findFragmentByTag(InputSsidPasswordFragment.class.getSimpleName());
        mActivity.popBackStackImmediateToEntryWith(InputSsidPasswordFragment.class.getSimpleName());
        if (null == inputSSID) {
            ALog.d(TAG, "inputSSID is null");
            loadInputSSID();
        }
        mActivity.tryUseNextPresenter();
    }

    public String getSsid() {
        return mSsid;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setSsid(String ssid) {
        mSsid = ssid;
    }

    public void setPassword(String pass) {
        mPassword = pass;
    }

    /**
     * 开始配网
     */
    public void toggleProvision() {
        // The provisioning window given to the SDK is 60, raised to 300 for soft-AP links, which
        // the log reports as 5 minutes.
        int timeout = 60;
        if (deviceInfo != null && LinkType.ALI_SOFT_AP.getName().equals(deviceInfo.linkType)) {
            ALog.d(TAG, "+--> is soft ap timeout 5 min");
            timeout = 300;
        }
        ALog.d(TAG, "+-->toggleProvision s:" + mSsid + " p:" + (TextUtils.isEmpty(mPassword) ? "" : "******") + " timeout:" + timeout);
        AddDeviceBiz.getInstance().toggleProvision(mSsid, mPassword, timeout);
        // The page shown depends on the current AWSS strategy. QR code waits for
        // QR_PROVISION_READY, which opens the QR page. Soft AP on Android 10 and later only shows
        // loading and returns before the timer starts. Every other case records the event and
        // opens the progress page. With no current AWSS entry no page is added, but the timer
        // still starts.
        AwssInfo currentAwss = SimpleModel.getInstance().getCurrentAwss();
        if (currentAwss != null) {
            if ("qrcode config".equalsIgnoreCase(currentAwss.strategy)) {
                // 等待二维码结果解析
            } else {
                // Android 10 及以上 soft ap 先显示加载中
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && null != deviceInfo && LinkType.ALI_SOFT_AP.getName().equals(deviceInfo.linkType)) {
                    ALog.d(TAG, "ALI_SOFT_AP sdk >=29 whit SAP_NEED_USER_TO_CONNECT_DEVICE_AP");
                    if (mActivity != null) {
                        mActivity.showLoading();
                    }
                    // The timer is left unstarted here; deviceApNext starts it together with the
                    // progress page.
                    return;
                } else {
                    if (this.mModel != null && deviceInfo != null) {
                        ProvisionUT.getProvisionUT().provisioning(mModel.productKey,
                                mModel.productId,
                                mModel.mac,
                                mSsid,
                                deviceInfo.linkType
                        );
                    }
                    addProgressFragment(jumpType);
                }

            }
        }// end currentAwss != null
        startTimer();
    }

    /**
     * Resets the per-run state and starts the SDK session with a listener that drives the rest of
     * the flow. Prepare type 1 goes straight to toggleProvision and type 2 first shows the hotspot
     * guide. Each status updates the progress page and may open a dialog or page. The final result
     * goes to doOnProvisionedResult.
     */
    public void startAddDevice() {
        blueDialogFristShow = true;
        mProvisionedDeviceInfo = null;
        mProvisionStopped = false;
        ALog.d(TAG, "+-->startAddDevice");
        AddDeviceBiz.getInstance().startAddDevice(mActivity, new IAddDeviceListener() {
            @Override
            public void onPreCheck(boolean success, DCErrorCode dcErrorCode) {
                ALog.d(TAG, "+<--onPreCheck. success:" + success + " dcErrorCode:" + dcErrorCode);
                // A failed pre-check only records the error code through errorCodeMsgFrom; no page
                // is opened from here.
                if (!success) {
                    if (null != dcErrorCode) {
                        errorCodeMsgFrom(dcErrorCode);
                    }
                }
            }

            @Override
            public void onProvisionPrepare(int prepareType) {
                ALog.d(TAG, "+<--onProvisionPrepare. prepareType:" + prepareType);
                // Prepare types other than 1 and 2 are ignored.
                if (1 == prepareType) {
                    toggleProvision();
                } else if (2 == prepareType) {
                    mActivity.addFragment(new GuideHotSpotFragment());
                }
            }

            @Override
            public void onProvisioning() {
                ALog.d(TAG, "+<--onProvisioning.");
            }

            @Override
            public void onProvisionStatus(ProvisionStatus provisionStatus) {
                if (null != provisionStatus) {
                    //是否显示提示描述
                    if (provisionStatus.getExtraParams() != null && mProgressFrag != null && mProgressFrag.isAdded()) {
                        if ("ble_subtype_12".equals(provisionStatus.getExtraParams().get("devType"))) {
                            if (!mProgressFrag.isProgressViewVisiable()) {
                                mProgressFrag.showProgressView(true);
                                mProgressFrag.showDescView(true, mProgressFrag.getString(R.string.native_devie_adding_desc_mesh));
                            }

                        } else {
                            mProgressFrag.showDescView(true);
                        }

                    }
                    //更新进度条
                    parseConnecting(provisionStatus);
                    ALog.d(TAG, "+<--onProvisionStatus. provisionStatus:" + provisionStatus);
                    // A BLE scan with no result opens the not-found dialog, at most once per run.
                    if (provisionStatus == ProvisionStatus.BLE_DEVICE_SCAN_NO_RESULT) {
                        ALog.d(TAG, "show blue not find dialog");
                        showBlueNotFindDialg();
                    } else if (provisionStatus == ProvisionStatus.PAP_PROVISION_RECOVER_WIFI_FAILED
                            || provisionStatus == ProvisionStatus.SAP_NEED_USER_TO_RECOVER_WIFI) {
                        // WiFi切换回原来的wifi了，打开WiFi界面让用户自己去选原来的wifi连接
                        ALog.d(TAG, "new user chenge work wifi");
                        // Because settingType becomes 1 here, this branch runs once until
                        // something resets it, such as stopAddDevice or checkSSID, so repeated
                        // recover statuses do not stack dialogs.
                        if (settingType != 1) {
                            settingType = 1;
                            if (goSettingLinkAlerDiaglog != null) {
                                ALog.d(TAG, "show setting dialog no null do clen");
                                dismissSettingDialog();
                            }
                            // The check is submitted with a delay of 1000 to ThreadTools, and the
                            // dialog appears only if the phone is still not on mSsid. "Set up"
                            // pauses the countdown and marks the settings trip, so
                            // onWIFISettingResult checks the working network on return.
                            ThreadTools.submitTask(new Runnable() {
                                @Override
                                public void run() {
                                    String nowSSID = AddDeviceBiz.getInstance().getCurrentSsid(mActivity);
                                    ALog.d(TAG, "delay show dialog ssid=" + nowSSID);
                                    if (!mSsid.equals(nowSSID)) {
                                        String message = mActivity.getString(R.string.deviceadd_wifi_setting_alert_dialog_message);
                                        String message_f = Customize.getInstance().isCustomized() ? mActivity.getString(R.string.deviceadd_wifi_setting_alert_dialog_message_app_factory) : message;
                                        goSettingLinkAlerDiaglog = new LinkAlertDialog.Builder(mActivity)
                                                .setTitle(mActivity.getString(R.string.deviceadd_wifi_setting_alert_dialog_title))
                                                .setMessage(message_f)
                                                .setPositiveButton(mActivity.getString(R.string.component_set_up), ContextCompat.getColor(mActivity, R.color.color_custom_action), new LinkAlertDialog.OnClickListener() {
                                                    @Override
                                                    public void onClick(LinkAlertDialog alertDialog) {
                                                        isGoSettingWiFi = true;
                                                        startTimePassue();
                                                        dismissSettingDialog();
                                                        goWifiSetting();
                                                    }
                                                }).setNegativeButton(mActivity.getString(R.string.component_cancel), ContextCompat.getColor(mActivity, R.color.color_custom_action), new LinkAlertDialog.OnClickListener() {
                                                    @Override
                                                    public void onClick(LinkAlertDialog dialog) {
                                                        dismissSettingDialog();
                                                    }
                                                }).create();
                                        goSettingLinkAlerDiaglog.show();
                                    }
                                }
                            }, true, 1000);
                        }
                    } else if (ProvisionStatus.QR_PROVISION_READY == provisionStatus) {
                        // The status message is what the QR page displays.
                        QrCodeFragment qrCodeFragment = QrCodeFragment.newInstance(provisionStatus.message());
                        mActivity.addFragment(qrCodeFragment);
                    } else if (ProvisionStatus.PAP_PROVISION_FOUND_CONN_DEV == provisionStatus) {
                        if (mProgressFrag != null) {
                            mProgressFrag.onDeviceConnect2Ap();
                        }
                    } else if (ProvisionStatus.DEVICE_SUPPORT_SERVICE == provisionStatus) {
                        // The status is kept for later: the service list in its extras decides
                        // batch discovery, offline OTA and error diagnosis. It is also passed to
                        // DeviceDiagnose, and the activity is marked as supporting diagnostics.
                        mProvisionStatus = provisionStatus;
                        DeviceDiagnose.getInstance().setProvisionStatus(mProvisionStatus);
                        mActivity.mSupperDiagnostic = true;

                    } else if (provisionStatus == ProvisionStatus.SAP_NEED_USER_TO_CONNECT_DEVICE_AP) {
                        go2ApConnectingApView();
                    } else if (provisionStatus == ProvisionStatus.BLE_DEVICE_SCAN_SUCCESS) {
                        ALog.d(TAG, "BLE_DEVICE_SCAN_SUCCESS");
                        // For devType "ble_subtype_3" the app binds the device itself by BLE MAC.
                        // The product key comes from SimpleModel, or is looked up from productId
                        // when that key is empty. A failed lookup ends provisioning as a failure
                        // carrying the lookup's code. With neither key nor productId, nothing
                        // happens here.
                        if (provisionStatus.getExtraParams() != null) {
                            String devType = (String) provisionStatus.getExtraParams().get("devType");
                            String mac = (String) provisionStatus.getExtraParams().get("ble_mac");
                            String productId = (String) provisionStatus.getExtraParams().get("productId");
                            ALog.d(TAG, "devType->" + devType + " bleMac->" + mac + " prouctID->" + productId);
                            if ("ble_subtype_3".equals(devType)) {
                                if (!TextUtils.isEmpty(SimpleModel.getInstance().productKey)) {
                                    ALog.d(TAG, "pk not null");
                                    combloBind(SimpleModel.getInstance().productKey, mac);
                                } else if (!TextUtils.isEmpty(productId)) {
                                    ALog.d(TAG, "pk null quer pk");
                                    querPidReturnToPk(productId, new QuerPidReturnToPkCallBack() {
                                        @Override
                                        public void querSuccess(String pk) {
                                            combloBind(pk, mac);
                                        }

                                        @Override
                                        public void querFailure(String code, String messgae) {
                                            ALog.d(TAG, "querPidReturnToPk querFailure");
                                            DCErrorCode dcErrorCode = new DCErrorCode(code, 0);
                                            doOnProvisionedResult(false, null, dcErrorCode);
                                        }
                                    });
                                }
                            }
                        }

                    } else if (provisionStatus == ProvisionStatus.SAP_CONNECTED_TO_DEVICE_AP) {
                        ALog.d(TAG, "SAP_CONNECTED_TO_DEVICE_AP");
                        // On Android 10 and later, if the device-AP page was shown, joining the
                        // device network advances that page through the activity.
                        if (isShowDeviceAp && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            if (mActivity != null) {
                                mActivity.deviceApNext();
                            }
                        }
                        // 更新配网时间
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            if (deviceApNextTime != 0) {
                                long nowTime = System.currentTimeMillis();
                                int deffTime = (int) ((nowTime - deviceApNextTime) / 1000);
                                if (deffTime > 0) {
                                    diffTime = deffTime;
                                    int ok = doTimoutTime + diffTime;
                                    ALog.d(TAG, "doTimoutTime +deffTime=" + ok);
                                    if (ok > doTimoutTime) {
                                        doTimoutTime = ok;
                                    } else {
                                        diffTime = 0;
                                    }
                                }
                            }

                        }
                    }
                }
            }

            @Override
            public void onProvisionedResult(boolean success, DeviceInfo deviceInfo, DCErrorCode dcErrorCode) {
                doOnProvisionedResult(success, deviceInfo, dcErrorCode);
            }


        });
    }

    /**
     * Single exit for every outcome, including failures from the product-key lookup and the
     * app-side BLE bind; both dialogs are closed first. On failure, the code and message come from
     * the DCErrorCode, or are "101600" and a generic retry message when it is null. The result is
     * then recorded, the session stopped and bindDeviceFailed called. On success, the saved
     * password follows the remember setting, and the SDK's bind result chooses the next step.
     */
    private void doOnProvisionedResult(boolean success, DeviceInfo deviceInfo, DCErrorCode dcErrorCode) {
        String sb = "doOnProvisionedResult. isSuccess:" + success +
                " deviceInfo:" + deviceInfo +
                " dcErrorCode:" + dcErrorCode;
        dismissSettingDialog();
        dimsBlueNotFindDialog();
        if (!success) {
            if (dcErrorCode != null) {
                errorCodeMsgFrom(dcErrorCode);
                mErrorMsg = dcErrorCode.msg;
                // When the error's extra is a map, its "devOssKey" becomes mWiFiFrameOssKey as a
                // string, or null when absent. A non-map extra leaves the previous value in place.
                if (dcErrorCode.extra instanceof Map) {
                    mWiFiFrameOssKey = ((Map) dcErrorCode.extra).get("devOssKey") == null ? null : String.valueOf(((Map) dcErrorCode.extra).get("devOssKey"));
                }
            } else {
                mErrorCode = "101600";
                mErrorMsg = AApplication.getInstance().getString(R.string.deviceadd_error_retry_noretry);
                ALog.d(TAG, "DCErrorCode null set def code");
            }
        }

        if (false == success) {
            ALog.w(TAG, "+<--" + sb);
        } else {
            ALog.d(TAG, "+<--" + sb);
        }
        if (success) {
            if (mProgressFrag != null) {
                mProgressFrag.updateStatusView(ProvisionStatus.BLE_DEVICE_CONNECTED_CLOUD);
            }
            if (null != mModel) {
                if (null != this.deviceInfo) {
                    ProvisionUT.getProvisionUT().provisionResult(
                            mModel.productKey,
                            mModel.productId,
                            mModel.mac,
                            mSsid,
                            this.deviceInfo.linkType,
                            "1");
                }
            }

            // The password is stored for mSsid only when the "KEY_REMEMBER_PASSWORD" preference is
            // true; otherwise any stored password for that SSID is cleared.
            if (SpUtil.getBoolean(mActivity, "KEY_REMEMBER_PASSWORD", false)) {
                PWDHelper.savePwd(AApplication.getInstance(), mPassword, mSsid);
            } else {
                PWDHelper.clearPwd(AApplication.getInstance(), mSsid);
            }

            OtaOfflineHelper.clearOtaOfflineInfo(deviceInfo.productKey, deviceInfo.deviceName);
            stopAddDevice();
            // bindResult 1 opens the device with the iotId and router URL from the SDK, and 2
            // reports its error. 3 reports its error too, unless the sub-code is "2064" or
            // "28612"; both of those are shown as code "2064" with the already-bound message. Any
            // other value, or no bind result, falls through to binding here.
            if (null != deviceInfo && null != deviceInfo.bindResultInfo && 1 == deviceInfo.bindResultInfo.bindResult) {
                // 绑定函数返回，成功，直接打开设备页面，
                ALog.d(TAG, "deviceInfo.bindResult =1 ");
                bindDeviceSuccess(deviceInfo.bindResultInfo.iotId, deviceInfo.productKey, deviceInfo.deviceName, deviceInfo.bindResultInfo.pageRouterUrl);
            } else if (null != deviceInfo && null != deviceInfo.bindResultInfo && 2 == deviceInfo.bindResultInfo.bindResult) {
                // 绑定函数返回，失败,
                ALog.d(TAG, "deviceInfo.bindResult =2");
                bindDeviceFailed(deviceInfo.bindResultInfo.errorCode, deviceInfo.bindResultInfo.localizedMsg);
            } else if (null != deviceInfo && null != deviceInfo.bindResultInfo && 3 == deviceInfo.bindResultInfo.bindResult) {
                ALog.d(TAG, "deviceInfo.bindResult = 3");
                // 绑定函数返回, 取消绑定, 定制app引导流程，设备已经被绑定了
                String subErrorCode = deviceInfo.bindResultInfo.subErrorCode;
                if (!("2064".equalsIgnoreCase(subErrorCode)) &&
                        !("28612".equalsIgnoreCase(subErrorCode))) {
                    bindDeviceFailed(deviceInfo.bindResultInfo.errorCode, deviceInfo.bindResultInfo.localizedMsg);
                } else {
                    bindDeviceFailed("2064", AApplication.getInstance().getString(R.string.key_the_device_has_been_bound));
                }
            } else {
                // Without a bind result from the SDK, the countdown becomes diffTime + 105; for
                // example, 15 seconds spent on the device-AP page gives 120. The diagnosis log
                // starts after a delay of 800. Binding then continues from the earlier app-side
                // BLE bind or through bindDevice.
                doTimoutTime = (diffTime + 105);
                ALog.d(TAG, "updata doTimoutTime->" + doTimoutTime);
                // 延迟启动诊断日志
                ThreadTools.submitTask(new Runnable() {
                    @Override
                    public void run() {
                        DeviceDiagnose.getInstance().startDiagnoseLog(1, 0L, false, null);
                    }
                }, false, 800);
                // 组包绑定已成功
                if (SimpleModel.getInstance().isCombleBindSuccess) {
                    ALog.d(TAG, "isCombleBindSuccess true");
                    // 手动绑定成功  通知TMP刷新绑定中
                    DeviceFindUISDKHelper.getInstance().notifyWiFiStatus(SimpleModel.getInstance().bindResult.getIotId(), TmpEnum.DeviceWifiStatus.DeviceWifiStatus_Set);
                    // combloBind 绑定成功处理
                    bindDeviceSuccess(SimpleModel.getInstance().bindResult.getIotId(),
                            SimpleModel.getInstance().productKey,
                            SimpleModel.getInstance().bindResult.getDn(),
                            SimpleModel.getInstance().bindResult.getPageRouterUrl());
                } else {
                    ALog.d(TAG, "isCombleBindSuccess false");
                    // Kept so onRetry can repeat just the binding for this device.
                    mProvisionedDeviceInfo = deviceInfo;
                    bindDevice(deviceInfo);
                }
            }
        } else {
            if (null != mModel) {
                if (null != this.deviceInfo) {
                    ProvisionUT.getProvisionUT().provisionResult(
                            mModel.productKey,
                            mModel.productId,
                            mModel.mac,
                            mSsid,
                            this.deviceInfo.linkType,
                            "0");
                }
            }
            stopAddDevice();
            bindDeviceFailed(mErrorCode, mErrorMsg);
        }
    }

    /**
     * Builds mErrorCode from the code and sub-code. Sub-code "2064" replaces the code, "0" in any
     * case leaves it alone, and anything else is appended after a plus; code "101" with sub-code
     * "7" gives "101+7". A null sub-code also takes the append branch, giving "101+null".
     */
    private void errorCodeMsgFrom(DCErrorCode dcErrorCode) {
        mErrorCode = dcErrorCode.code;
        if ("2064".equals(dcErrorCode.subcode)) {
            mErrorCode = dcErrorCode.subcode;
        } else if (!"0".equalsIgnoreCase(dcErrorCode.subcode)) {
            mErrorCode = mErrorCode + "+" + dcErrorCode.subcode;
        }
    }

    private void testData(){
        BatchDiscoveryParams batchDiscoveryParams = new BatchDiscoveryParams();
        batchDiscoveryParams.productKey = "productKeyproductKey";
        batchDiscoveryParams.deviceName = "deviceNamedeviceName";
        batchDiscoveryParams.enrolleeProductKey = "productKeyproductKey";
        BatchSeachTask.getBatchSeachTask().startBatchDiscovery(AApplication.getInstance(), batchDiscoveryParams,
                new BatchSeachListener() {
                    @Override
                    public void onDeviceFound() {
                        BatchSeachTask.getBatchSeachTask().setBatchSeachListener(null);
                        if (mActivity != null) {
                            mActivity.showFondDeviceDialog(deviceIotId);
                        }
                    }

                    @Override
                    public void onDeviceSeachEnd() {
                        BatchSeachTask.getBatchSeachTask().setBatchSeachListener(null);
                        if (BatchSeachTask.getBatchSeachTask().getFoundDeviceList()==null||
                                BatchSeachTask.getBatchSeachTask().getFoundDeviceList().size()==0){
                            ILog.d(TAG,"onDeviceSeachEnd 扫了半天啥都没发现");
                            bindDeviceEnd();
                        }
                    }
                    @Override
                    public void onBatchSeachFail() {
                        BatchSeachTask.getBatchSeachTask().setBatchSeachListener(null);
                        bindDeviceEnd();
                    }
                });
    }

    @Override
    public void errorDiagnosis() {
        super.errorDiagnosis();
        String password = PWDHelper.getPwd(mActivity, mSsid);
        if (TextUtils.isEmpty(password)) {
            ALog.d(TAG, "errorDiagnosis pas:null");
        } else {
            ALog.d(TAG, "errorDiagnosis pas:no null");
        }
        ALog.d(TAG, "errorDiagnosis mSsid:" + mSsid);
        onSsidPasswordReady(mSsid, password, ERRORDIAGNOSIS);
    }

    @Override
    public void queryDeviceHasBatch() {
        super.queryDeviceHasBatch();
        if (ProvisionStatus.DEVICE_SUPPORT_SERVICE == mProvisionStatus && mProvisionStatus.getExtraParams() != null) {
            List<DeviceServiceType> mService = (List<DeviceServiceType>) mProvisionStatus.getExtraParams().get("service");
            if (mService != null && mService.contains(DeviceServiceType.BATCH_ZERO_PROVISION)) {
                //此设备 只走面向c 模式
                ALog.d(TAG, "this device has mProvisionStatus and ProvisionStatus.BATCH_ZERO_PROVISION");
                Map map = mProvisionStatus.getExtraParams();
                if (map != null) {
                    BatchDiscoveryParams batchDiscoveryParams = new BatchDiscoveryParams();
                    batchDiscoveryParams.productKey = map.get("productKey").toString();
                    batchDiscoveryParams.deviceName = map.get("deviceName").toString();
                    batchDiscoveryParams.enrolleeProductKey = map.get("productKey").toString();
                    BatchSeachTask.getBatchSeachTask().startBatchDiscovery(AApplication.getInstance(), batchDiscoveryParams, new BatchSeachListener() {
                        @Override
                        public void onDeviceFound() {
                            BatchSeachTask.getBatchSeachTask().setBatchSeachListener(null);
                            // A found device stops the countdown and opens the found-device
                            // dialog. An ended search stops the countdown only when the found list
                            // is non-empty; otherwise it ends through bindDeviceEnd, like a failed
                            // search.
                            stopTimer();
                            if (mActivity != null) {
                                mActivity.showFondDeviceDialog(deviceIotId);
                            }
                        }

                        @Override
                        public void onDeviceSeachEnd() {
                            BatchSeachTask.getBatchSeachTask().setBatchSeachListener(null);
                            if (BatchSeachTask.getBatchSeachTask().getFoundDeviceList()==null||
                                    BatchSeachTask.getBatchSeachTask().getFoundDeviceList().size()==0) {
                                ALog.d(TAG, "onDeviceSeachEnd no seach deviceList");
                                bindDeviceEnd();
                            } else {
                                stopTimer();
                            }
                        }

                        @Override
                        public void onBatchSeachFail() {
                            BatchSeachTask.getBatchSeachTask().setBatchSeachListener(null);
                            bindDeviceEnd();
                        }
                    });
                }

            } else {
                ALog.d(TAG, "no toC ");
                bindDeviceEnd();
            }
        } else {
            if (mProvisionStatus != null) {
                ALog.d(TAG, "this device has mProvisionStatus " + mProvisionStatus);
                bindDeviceEnd();
            } else {
                ALog.d(TAG, "mProvisionStatus=null");
                bindDeviceEnd();
            }
        }
    }

    /**
     * Shared teardown: stops the SDK session, closes both Wi-Fi dialogs, unregisters the network
     * callback and clears the settings-trip state. setDevice, stopProvision, destroy, onTimeout
     * and both final-result branches all go through it.
     */
    public void stopAddDevice() {
        ALog.d(TAG, "+-->stopAddDevice");
        AddDeviceBiz.getInstance().stopAddDevice();
        dismissSettingDialog();
        dismissNewWorkDialog();
        cleanNetWorkCallBack();
        settingType = -1;
        isGoSettingWiFi = false;
    }

    @Override
    public void cancelProvision() {
        if (this.mModel != null && deviceInfo != null) {
            ProvisionUT.getProvisionUT().cancelProvision(
                    mModel.productKey,
                    mModel.productId,
                    mModel.mac,
                    mSsid,
                    deviceInfo.linkType
            );
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        stopAddDevice();
    }

    /**
     * Acts once per device-AP page, because the flag is cleared first and a second call does
     * nothing. In diagnosis mode the device name is filled in from the hotspot and diagnosis
     * starts. Otherwise the progress page opens and the timer starts.
     */
    public void deviceApNext() {
        if (isShowDeviceAp) {
            isShowDeviceAp = false;
            ALog.d(TAG, "   deviceApNextTimdeviceApNexte:" + deviceApNextTime);
            // on the device's hotspot for the error diagnosis: the device is asked now
            if (ERRORDIAGNOSIS.equals(jumpType)) {
                nameByHotspot();
                startErrorDiagnosis();
                return;
            }
            addProgressFragment(jumpType);
            startTimer();
        }
    }

    /**
     * A device picked by its product, that never got on the network, names itself by its hotspot the phone is on
     * (adh_{productKey}_{deviceName}): its services carry that name and hotspot to the diagnosis.
     */
    private void nameByHotspot() {
        // The stored status changes only when its deviceName is empty, a deviceSSID is present and
        // the phone's SSID starts with it. The rest of the phone's SSID becomes deviceName and the
        // full SSID replaces deviceSSID; for example, deviceSSID "X_" and phone SSID "X_dev1" give
        // deviceName "dev1". The updated status is then passed to DeviceDiagnose again.
        Map<String, Object> device = mProvisionStatus == null ? null : mProvisionStatus.getExtraParams();
        String ssid = AddDeviceBiz.getInstance().getCurrentSsid(mActivity);
        if (device != null && TextUtils.isEmpty((String) device.get("deviceName")) && device.get("deviceSSID") != null
                && ssid != null && ssid.startsWith(device.get("deviceSSID").toString())) {
            device.put("deviceName", ssid.substring(device.get("deviceSSID").toString().length()));
            device.put("deviceSSID", ssid);
            DeviceDiagnose.getInstance().setProvisionStatus(mProvisionStatus);
        }
    }

    /**
     * 跳转 ap 配网
     */
    private void go2ApConnectingApView() {
        // Android 10 及以上不显示弹窗
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Android 10 and later a device-AP page replaces the dialog, and its start time is
            // recorded for the timeout extension.
            showDeviceApView();
        } else {
            ALog.d(TAG, "need user to connect device ap");
            // Before Android 10 the user is asked in a dialog to join the device network.
            // settingType 2 makes the return from settings and the network callback look for a
            // device-AP SSID.
            String message = mActivity.getString(R.string.deviceadd_conn_wifi);
            String message_f = Customize.getInstance().isCustomized() ? mActivity.getString(R.string.device_add_conn_wifi_app_factory) : message;
            settingType = 2;
            goSettingLinkAlerDiaglog = new LinkAlertDialog.Builder(mActivity)
                    .setTitle(mActivity.getString(R.string.componenet_alert_dialog_title_tips))
                    .setMessage(message_f)
                    .setPositiveButton(mActivity.getString(R.string.component_set_up), ContextCompat.getColor(mActivity, R.color.color_custom_action), new LinkAlertDialog.OnClickListener() {
                        @Override
                        public void onClick(LinkAlertDialog alertDialog) {
                            // The countdown is paused before leaving for settings; checkSSID,
                            // devcieApWiFi or workWiFi resume it with continueTime once the
                            // expected network is seen or the user gives up.
                            startTimePassue();
                            isGoSettingWiFi = true;
                            dismissSettingDialog();
                            goWifiSetting();
                        }
                    }).setNegativeButton(mActivity.getString(R.string.component_cancel), ContextCompat.getColor(mActivity, R.color.color_custom_action), new LinkAlertDialog.OnClickListener() {
                        @Override
                        public void onClick(LinkAlertDialog alertDialog) {
                            dismissSettingDialog();
                        }
                    }).create();
            goSettingLinkAlerDiaglog.show();
        }

    }

    private void showDeviceApView() {
        // Both fields set here are read later: deviceApNext acts only while the flag is true, and
        // the SAP_CONNECTED_TO_DEVICE_AP status measures time from the timestamp.
        isShowDeviceAp = true;
        deviceApNextTime = System.currentTimeMillis();
        addDeviceApFragment();
    }


    public void toBindPage(String pk, String dn, String token, String remark) {
        // The activity is finished before routing to "page/device_bind" with productKey,
        // deviceName, token and an empty netType.
        Bundle bundle = new Bundle();
        bundle.putString("productKey", pk);
        bundle.putString("deviceName", dn);
        bundle.putString("token", token);
        // netType 传空
        bundle.putString("netType", "");
        mActivity.finish();
        ALog.d(TAG, "toUrl url:page/device_bind " + "param:" + "pk:" + pk + " dn:" + dn + " token:" + token);
        Router.getInstance().toUrl(mActivity, "page/device_bind", bundle);
    }

    private boolean deviceHasOFFLINEOTA() {
        // True only for a stored DEVICE_SUPPORT_SERVICE status whose "service" list contains
        // OFFLINE_OTA; a missing status, missing extras or missing list all give false.
        if (ProvisionStatus.DEVICE_SUPPORT_SERVICE == mProvisionStatus && mProvisionStatus.getExtraParams() != null) {
            List<DeviceServiceType> mService = (List<DeviceServiceType>) mProvisionStatus.getExtraParams().get("service");
            if (mService != null && mService.contains(DeviceServiceType.OFFLINE_OTA)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 调用 ErrorDiagnosis 接口
     */
    public void startErrorDiagnosis() {
        // Runs only when the device lists GET_ERROR_CODE and the flow is in diagnosis mode. It
        // then starts the timer, shows progress, and asks DeviceDiagnose with mTimeoutS and
        // whichever of deviceSSID, productKey and deviceName the status carries; deviceSSID
        // defaults to empty.
        boolean deviceHasErrorGet = deviceHasErrorGet();
        if (!deviceHasErrorGet || TextUtils.isEmpty(jumpType) || !jumpType.equals(ERRORDIAGNOSIS)) {
            ILog.e(TAG, "mProvisionStatus: is error,jumpType:" + jumpType);
            return;
        }
        try {
            ALog.d(TAG, "init time-> mTimeoutS:" + mTimeoutS + " doTimoutTime:" + doTimoutTime);
            startTimer();
            addProgressFragment(jumpType);
            DiagnoseParams params = new DiagnoseParams();
            params.deviceSSID = "";
            // 判断获取到的值是否有效
            if (mProvisionStatus.getExtraParams() != null) {
                if (mProvisionStatus.getExtraParams().get("deviceSSID") != null) {
                    params.deviceSSID = mProvisionStatus.getExtraParams().get("deviceSSID").toString();
                }
            }
            if (mProvisionStatus.getExtraParams() != null) {
                if (mProvisionStatus.getExtraParams().get("productKey") != null) {
                    params.productKey = mProvisionStatus.getExtraParams().get("productKey").toString();
                }
            }
            if (mProvisionStatus.getExtraParams() != null) {
                if (mProvisionStatus.getExtraParams().get("deviceName") != null) {
                    params.deviceName = mProvisionStatus.getExtraParams().get("deviceName").toString();
                }
            }
            DeviceDiagnose.getInstance().startDiagnose(params, mTimeoutS, new DiagnoseCallback() {
                @Override
                public void onResult(final DiagnoseResult diagnoseResult) {
                    ILog.i(TAG, "DiagnoseResult:" + diagnoseResult);
                    // The result is handled on the UI thread: the timer stops, its code is kept
                    // for onTimeout, and the diagnosis result page opens.
                    ThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopTimer();
                            mDiagnoseResultCode = diagnoseResult.code;
                            getErrorDeviceData(diagnoseResult);
                        }
                    });
                }
            });
        } catch (Exception e) {
            // An exception while building or starting the request is only logged, and the timer
            // and progress page started above are left running.
            ILog.e(TAG, "error:" + e.getMessage());
        }

    }

    private boolean deviceHasErrorGet() {
        // Same test as deviceHasOFFLINEOTA, but for GET_ERROR_CODE.
        if (ProvisionStatus.DEVICE_SUPPORT_SERVICE == mProvisionStatus && mProvisionStatus.getExtraParams() != null) {
            List<DeviceServiceType> mService = (List<DeviceServiceType>) mProvisionStatus.getExtraParams().get("service");
            if (mService != null && mService.contains(DeviceServiceType.GET_ERROR_CODE)) {
                return true;
            }
        }
        return false;
    }


    private void getErrorDeviceData(DiagnoseResult result) {
        // The identity fields are read only when productKey, deviceName and deviceSSID are all
        // present; otherwise all stay empty. The firmware version is read only when offline OTA is
        // supported. A null result, as passed by onTimeout, becomes a result carrying the last
        // stored diagnosis code. mProvisionStatus must be non-null here.
        String productKey = "", deviceName = "", version = "", deviceSSID = "";
        boolean hasOffLine = false;
        if (mProvisionStatus.getExtraParams() != null && mProvisionStatus.getExtraParams().get("productKey") != null
                && mProvisionStatus.getExtraParams().get("deviceName") != null && mProvisionStatus.getExtraParams().get("deviceSSID") != null) {
            hasOffLine = deviceHasOFFLINEOTA();
            if (hasOffLine && mProvisionStatus.getExtraParams().get("fwVersion") != null) {
                version = mProvisionStatus.getExtraParams().get("fwVersion").toString();
            }
            productKey = mProvisionStatus.getExtraParams().get("productKey").toString();
            deviceName = mProvisionStatus.getExtraParams().get("deviceName").toString();
            deviceSSID = mProvisionStatus.getExtraParams().get("deviceSSID").toString();
        }
        if (result == null) {
            result = new DiagnoseResult();
            result.code = mDiagnoseResultCode;
        }
        mActivity.addDiagnosticResultFragment(result, productKey, deviceName, hasOffLine, version, deviceSSID);
    }

    /**
     * 根据配网状态更新进度
     */
    private void parseConnecting(ProvisionStatus provisionStatus) {
        // Status updates reach the progress page only while it is attached.
        if (mProgressFrag != null && mProgressFrag.isAdded()) {
            mProgressFrag.updateStatusView(provisionStatus);
        }
    }


    @Override
    public void onTimeout(int type) {
        // Stops the session and sets error "999304" with an empty message. Diagnosis mode shows
        // the diagnosis result built from the last stored code, and other modes show the failure
        // page. Both paths stop the diagnosis log, with different first flags.
        super.onTimeout(type);
        stopAddDevice();
        mErrorCode = "999304";
        mErrorMsg = "";
        if (!TextUtils.isEmpty(jumpType) && jumpType.equals(ERRORDIAGNOSIS)) {
            getErrorDeviceData(null);
            DeviceDiagnose.getInstance().stopDiagnoseLog(true, true);
        } else {
            mActivity.addFailFragment(mErrorCode, mErrorMsg);
            DeviceDiagnose.getInstance().stopDiagnoseLog(false, true);
        }
        stopTimer();
    }

    /**
     * Zero-config variant: it starts on the guide page and begins provisioning right after it,
     * without asking for an SSID or password.
     */
    public static class ZeroConfigPresenter extends WifiPresenter {

        public ZeroConfigPresenter(ProvisionActivity activity) {
            super(activity);
        }

        @Override
        public void start() {
            // Unlike the base start, no input page and no Wi-Fi, location or settings requests are
            // made here.
            mActivity.addFragment(new GuideFragment(), false);
        }

        @Override
        public void onGuideOk(String jumpType) {
            // Unlike the base, the timer and progress page start immediately and no network
            // callback is registered. The diagnosis branch starts diagnosis directly instead of
            // opening the device-AP step.
            this.jumpType = jumpType;
            if (!TextUtils.isEmpty(jumpType) && this.jumpType.equals(ERRORDIAGNOSIS)) {
                startTimer();
                addProgressFragment(jumpType);
                startErrorDiagnosis();
            } else {
                setDevice();
                startTimer();
                addProgressFragment(jumpType);
                startAddDevice();
            }
        }

        @Override
        public void onRetry() {
            // Retry behaves exactly like trying another method.
            onTryAnotherMethod();
        }

        @Override
        public void onTryAnotherMethod() {
            // Clearing addDeviceFrom stops setDevice from choosing ALI_ZERO_AP next time. The
            // container is replaced outright with a new input page, without the other-network
            // flag, before the next presenter is chosen.
            mModel.addDeviceFrom = "";
            FragmentManager fm = mActivity.getSupportFragmentManager();
            InputSsidPasswordFragment fragment = new InputSsidPasswordFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("CATEGORY_NETWORK_TYPE_KEY", mActivity.isCategoryNetWork);
            ALog.d(TAG, "onTryAnotherMethod put isCategoryNetWork->" + mActivity.isCategoryNetWork);
            fragment.setArguments(bundle);
            fm.beginTransaction().replace(mActivity.FragContainerId(), fragment).commit();
            mActivity.tryUseNextPresenter();
        }
    }

    public static class BtConfigPresenter extends WifiPresenter {

        public BtConfigPresenter(ProvisionActivity activity) {
            super(activity);
        }

        @Override
        public void onTryAnotherMethod() {
            // Sets mModel.type to -1 before the base behaviour runs.
            mModel.type = -1;
            super.onTryAnotherMethod();
        }

    }

    /**
     * QR variant with a 3600-second (60 × 60) timeout.
     */
    public static class QrcodePresenter extends WifiPresenter {
        public QrcodePresenter(ProvisionActivity activity) {
            super(activity);
            mTimeoutS = 60 * 60;
        }

        @Override
        public void onRetry() {
            super.onRetry();
            // Put back because the base onRetry calls setDevice, which sets mTimeoutS to 60 or 90.
            mTimeoutS = 60 * 60;
        }
    }

    /**
     * Variant with the base behaviour unchanged.
     */
    public static class PhoneAppPresenter extends WifiPresenter {
        public PhoneAppPresenter(ProvisionActivity activity) {
            super(activity);
        }
    }

    /**
     * 查询 pid 映射的 pk
     *
     * @param productId               设备pid
     */
    private void querPidReturnToPk(String productId, final QuerPidReturnToPkCallBack querPidReturnToPkCallBack) {
        // Maps a productId to its product key through the IoT API at
        // "/thing/productInfo/queryProductKey", version "1.1.4". Only a 200 response with data
        // whose JSON has a non-empty "productKey" reaches querSuccess. No network, a null
        // response, a missing key, unparseable data and request failures all report "999310",
        // while other response codes are passed on as the code.
        boolean networkAvailable = NetworkUtils.isNetworkConnected(AApplication.getInstance());
        if (networkAvailable) {
            ALog.d(TAG, "pidReturnToPk");
            Map<String, Object> params = new HashMap<>();
            params.put("productId", productId);
            String apiVersion = "1.1.4";
            String path = "/thing/productInfo/queryProductKey";
            IoTRequest request = new IoTRequestBuilder()
                    .setApiVersion(apiVersion)
                    .setPath(path)
                    .setParams(params).build();
            // The callbacks hand results straight to querPidReturnToPkCallBack without switching
            // threads.
            new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
                @Override
                public void onFailure(IoTRequest ioTRequest, Exception e) {
                    ALog.d(TAG, "pidReturnToPk onFailure" + e.getMessage());
                    if (querPidReturnToPkCallBack != null) {
                        querPidReturnToPkCallBack.querFailure("999310", e.getLocalizedMessage());
                    }
                }

                @Override
                public void onResponse(IoTRequest ioTRequest, IoTResponse response) {
                    if (null == response) {
                        ALog.e(TAG, "getPkFromPI response is null.");
                        if (querPidReturnToPkCallBack != null) {
                            querPidReturnToPkCallBack.querFailure("999310", "getPkFromPI response is null.");
                        }
                        return;
                    }
                    int code = response.getCode();
                    Object data = response.getData();
                    String message = response.getMessage();
                    String sb = "getPkFromPI onResponse. code:" + code +
                            " productId:" + productId +
                            " data:" + data +
                            " message:" + message;
                    if (200 == code && null != data) {
                        ALog.d(TAG, sb);
                        try {
                            JSONObject jsonObject = null;
                            String dataString = String.valueOf(response.getData());
                            jsonObject = new JSONObject(dataString);
                            String productKey = String.valueOf(jsonObject.get("productKey"));
                            if (!TextUtils.isEmpty(productKey)) {
                                if (querPidReturnToPkCallBack != null) {
                                    querPidReturnToPkCallBack.querSuccess(productKey);
                                }
                            } else {
                                ALog.e(TAG, "pk null");
                                if (querPidReturnToPkCallBack != null) {
                                    querPidReturnToPkCallBack.querFailure("999310", "pk null");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (querPidReturnToPkCallBack != null) {
                                querPidReturnToPkCallBack.querFailure("999310", e.getLocalizedMessage());
                            }
                        }
                    } else {
                        ALog.e(TAG, sb);
                        if (querPidReturnToPkCallBack != null) {
                            querPidReturnToPkCallBack.querFailure(code + "", response.getLocalizedMsg());
                        }
                    }
                }
            });
        } else {
            if (querPidReturnToPkCallBack != null) {
                querPidReturnToPkCallBack.querFailure("999310", AApplication.getInstance().getString(R.string.component_network_exception));
            }
        }
    }

    /**
     * Binds a BLE device from the app by product key and MAC. On success the bind result and a
     * success flag go into SimpleModel and the SDK is told to continue; doOnProvisionedResult then
     * opens the device from that stored result. On failure both are cleared and the flow ends as a
     * failure with the bind error's code and message, or "999306" when no error is given.
     */
    private void combloBind(String pk, String mac) {
        ALog.d(TAG, "combloBind");
        new BindDeviceBusines().bindBleDevice(pk, mac, new BindDeviceCallBack() {
            @Override
            public void bindSuccess(BindResult bindResult) {
                ALog.d(TAG, "bindSuccess");
                DeviceShadowMgr.getInstance().getDeviceSupportedNetTypesByIotId(bindResult.getIotId(), null);
                // 通知 TMP bindSuccess
                SubDevInfo subDevInfo = new SubDevInfo();
                subDevInfo.iotId = bindResult.getIotId();
                subDevInfo.productKey = bindResult.getPk();
                subDevInfo.deviceName = bindResult.getDn();
                subDevInfo.deviceWifiStatus = TmpEnum.DeviceWifiStatus.DeviceWifiStatus_NotSet;
                DeviceFindUISDKHelper.getInstance().notifyBindDeviceSuccess(bindResult.getIotId());
                SimpleModel.getInstance().bindResult = bindResult;
                // 标记 组包成功
                SimpleModel.getInstance().isCombleBindSuccess = true;
                AddDeviceBiz.getInstance().continueProvision(null);
            }

            @Override
            public void bindFailure(BindErrorCode bindErrorCode) {
                ALog.d(TAG, "bindFailure");
                SimpleModel.getInstance().bindResult = null;
                SimpleModel.getInstance().isCombleBindSuccess = false;
                if (bindErrorCode != null) {
                    DCErrorCode dcErrorCode = new DCErrorCode(bindErrorCode.getCode(), 0);
                    dcErrorCode.code = bindErrorCode.getCode();
                    dcErrorCode.setMsg(bindErrorCode.getMessage());
                    doOnProvisionedResult(false, null, dcErrorCode);
                } else {
                    DCErrorCode dcErrorCode = new DCErrorCode("999306", 0);
                    dcErrorCode.code = "999306";
                    doOnProvisionedResult(false, null, dcErrorCode);
                }
            }
        });
    }

    /**
     * pid 查询 pk 的结果回调
     */
    public interface QuerPidReturnToPkCallBack {
        void querFailure(String code, String msg);

        void querSuccess(String pk);
    }

    /**
     * 关闭蓝牙设备未找到弹窗
     */
    private void dimsBlueNotFindDialog() {
        // The dialog is dismissed and dropped only while it is showing; a hidden dialog keeps its
        // reference.
        if (null != blueDeviceNotFindDialog && blueDeviceNotFindDialog.isShowing()) {
            blueDeviceNotFindDialog.dismiss();
            blueDeviceNotFindDialog = null;
        }
    }

    private void showBlueNotFindDialg() {
        // Shows at most once per startAddDevice run and first closes the network-error dialog. Its
        // button closes it, stops the session and leaves the page through onBackPressed.
        if (blueDialogFristShow) {
            dismissNewWorkDialog();
            blueDeviceNotFindDialog = new BlueDeviceNotFindDialog(mActivity, new BlueDeviceNotFindDialog.BlueNotFindClickListener() {
                @Override
                public void buttonClickListener() {
                    // 关闭配网流程
                    ALog.d(TAG, "BlueDeviceNotFindDialog click");
                    dimsBlueNotFindDialog();
                    stopAddDevice();
                    mActivity.onBackPressed();
                }
            });
            blueDeviceNotFindDialog.show();
            blueDialogFristShow = false;
        } else {
            ALog.d(TAG, "showBlueNotFindDialg blueDialogFristShow false");
        }

    }

    private void initNetWorkCallBack() {
        // Registers a default-network callback on API 24 and later, once until
        // cleanNetWorkCallBack runs. When a Wi-Fi network becomes available, its SSID is read and
        // checkSSID runs on the UI thread; an empty SSID is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && cm == null && mActivity != null) {
            cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null == networkCallback) {
                networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        if (cm != null) {
                            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
                            if (networkCapabilities != null) {
                                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                                    String nowSSID = AddDeviceBiz.getInstance().getCurrentSsid(mActivity);
                                    if (TextUtils.isEmpty(nowSSID)) {
                                        return;
                                    }
                                    ALog.d(TAG, "onAvailable ssid->" + nowSSID);
                                    final String finalNowSSID = nowSSID;
                                    ThreadTools.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            checkSSID(finalNowSSID);
                                        }
                                    });
                                }
                            }
                        }
                    }
                };
            }
            ALog.d(TAG, "registerDefaultNetworkCallback");
            cm.registerDefaultNetworkCallback(networkCallback);
        }
    }


    public void cleanNetWorkCallBack() {
        // 清除网络回调
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && cm != null && networkCallback != null) {
            ALog.d(TAG, "cleanNetWorkCallBack");
            cm.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
            cm = null;
        }
    }

    @Override
    public void cleanWiFiPassword() {
        // Removes the saved password for the current SSID only.
        PWDHelper.clearPwd(mActivity, mSsid);
    }

    /**
     * 从设置页返回后检测当前 wifi
     */
    public void onWIFISettingResult() {
        // After a settings trip started from a dialog, settingType picks the check: 2 looks for
        // the device network, 1 for the working network, and any other value does nothing. Without
        // a trip, any non-empty SSID goes through checkSSID.
        String nowSsid = AddDeviceBiz.getInstance().getCurrentSsid(mActivity);
        if (isGoSettingWiFi) {
            isGoSettingWiFi = false;
            if (settingType == 2) {
                // 2 检测是否连上 dvciceap 的 ssid
                ALog.d(TAG, "check devAp wifi ->" + nowSsid);
                devcieApWiFi(nowSsid);
            } else if (settingType == 1) {
                ALog.d(TAG, "check work wifi ->" + nowSsid);
                workWiFi(nowSsid);
            }

        } else {
            // 兼容所有手机首先判断下  不是正在切换wifi的情况下
            if (!TextUtils.isEmpty(nowSsid)) {
                checkSSID(nowSsid);
            }
        }
    }


    private void devcieApWiFi(String nowSsid) {
        // The countdown continues when the SSID is non-empty, starts with the bare prefix, and, if
        // a product key is known, starts with that key's prefix. With key "abc", "adh_abc1" is
        // accepted and "adh_xyz" rejected; with no key, any "adh_" SSID is accepted. Every other
        // SSID closes open dialogs and shows the network-error dialog. Its close button continues
        // the countdown; its settings button reopens settings without marking a new trip, so that
        // return goes through checkSSID.
        if (!TextUtils.isEmpty(nowSsid)) {
            if (mModel == null || TextUtils.isEmpty(mModel.productKey) || (nowSsid.startsWith(String.format(DEVICE_AP_WIFI_SSID_START, mModel.productKey)))) {
                if (nowSsid.startsWith(String.format(DEVICE_AP_WIFI_SSID_START, ""))) {
                    if ((mModel != null && !TextUtils.isEmpty(mModel.productKey) && nowSsid.startsWith(String.format(DEVICE_AP_WIFI_SSID_START, mModel.productKey))) || nowSsid.startsWith(String.format(DEVICE_AP_WIFI_SSID_START, ""))) {
                        ALog.d(TAG, "devcieApWiFi-> continueTime");
                        continueTime();
                    }
                    return;
                }
            }
        }

        if (goSettingLinkAlerDiaglog != null) {
            dismissSettingDialog();
        }
        if (netWorkWifiErrorDialog != null && netWorkWifiErrorDialog.isShowing()) {
            dismissNewWorkDialog();
        }

        netWorkWifiErrorDialog = new NetWorkWifiErrorDialog(mActivity, new NetWorkWifiErrorDialog.NetWorkWifiErrorClickListener() {
            @Override
            public void closeClickListener() {
                continueTime();
                dismissNewWorkDialog();
            }

            @Override
            public void settingWiFiClickListener() {
                goWifiSetting();
            }
        });
        netWorkWifiErrorDialog.show();
    }


    private void workWiFi(String nowSsid) {
        // Back on mSsid, the countdown continues. Any other SSID, or none, reopens the rejoin
        // dialog: "set up" marks another trip, and cancel continues the countdown anyway.
        if (!TextUtils.isEmpty(nowSsid) && nowSsid.equals(mSsid)) {
            // 配网的时候可能点了超出 和自动关闭告警弹窗
            // 告诉当前倒计时 继续
            ALog.d(TAG, "workWiFi continueTime");
            continueTime();
        } else {
            ILog.d(TAG, "onWIFISettingResult--->ssid 与之前的工作wifi不同  nowSSID=" + nowSsid + "  oldSSID=" + mSsid);
            if (goSettingLinkAlerDiaglog != null) {
                dismissSettingDialog();
            }
            String message = mActivity.getString(R.string.deviceadd_wifi_setting_alert_dialog_message);
            String message_f = Customize.getInstance().isCustomized() ? mActivity.getString(R.string.deviceadd_wifi_setting_alert_dialog_message_app_factory) : message;
            goSettingLinkAlerDiaglog = new LinkAlertDialog.Builder(mActivity)
                    .setTitle(mActivity.getString(R.string.deviceadd_wifi_setting_resutr_alert_dialog_title))
                    .setMessage(message_f)
                    .setPositiveButton(mActivity.getString(R.string.component_set_up), ContextCompat.getColor(mActivity, R.color.color_custom_action), new LinkAlertDialog.OnClickListener() {
                        @Override
                        public void onClick(LinkAlertDialog alertDialog) {
                            dismissSettingDialog();
                            isGoSettingWiFi = true;
                            goWifiSetting();
                        }
                    }).setNegativeButton(mActivity.getString(R.string.component_cancel), ContextCompat.getColor(mActivity, R.color.color_custom_action), new LinkAlertDialog.OnClickListener() {
                        @Override
                        public void onClick(LinkAlertDialog dialog) {
                            //关闭弹窗后, 通知停掉其他fragment 自己倒计时
                            continueTime();
                            dismissSettingDialog();
                        }
                    }).create();
            goSettingLinkAlerDiaglog.show();
        }
    }


    private void checkSSID(String nowSSID) {
        // Clears the pending state and continues the countdown only when the expected network is
        // seen. settingType 1 needs exactly mSsid. settingType 2 accepts any SSID with the bare
        // prefix, since the product-key prefix always begins with it. With -1, nothing happens.
        if (settingType == 1) {
            // 工作wifi切换了
            if (mSsid.equals(nowSSID)) {
                // 配网的时候可能点了超出 和自动关闭告警弹窗
                ALog.d(TAG, "do dism work wifi dialog");
                isGoSettingWiFi = false;
                settingType = -1;
                // 告诉当前倒计时 继续
                continueTime();
                dismissSettingDialog();
            }
        } else if (settingType == 2) {
            // 连接上devcie ap了
            if (mModel != null && !TextUtils.isEmpty(mModel.productKey) && nowSSID.startsWith(String.format(DEVICE_AP_WIFI_SSID_START, mModel.productKey)) ||
                    nowSSID.startsWith(String.format(DEVICE_AP_WIFI_SSID_START, ""))) {
                ALog.d(TAG, "do dism DEVCIE_AP dialog");
                isGoSettingWiFi = false;
                settingType = -1;
                // 告诉当前倒计时 继续
                continueTime();
                dismissSettingDialog();
                dismissNewWorkDialog();
            }
        }
    }


    /**
     * 取消设置wifi 提醒
     */
    private void dismissSettingDialog() {
        // The reference is dropped only after a dismiss that completes; a NullPointerException
        // from dismiss is printed and the reference is kept.
        if (goSettingLinkAlerDiaglog != null) {
            ALog.d(TAG, "dismissSettingDialog");
            try {
                goSettingLinkAlerDiaglog.dismiss();
                goSettingLinkAlerDiaglog = null;
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }
    }

    private void dismissNewWorkDialog() {
        // Only a showing dialog is dismissed and dropped, and any exception from the check or
        // dismiss is printed.
        try {
            if (netWorkWifiErrorDialog != null && netWorkWifiErrorDialog.isShowing()) {
                netWorkWifiErrorDialog.dismiss();
                netWorkWifiErrorDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void goWifiSetting() {
        // A SecurityException while opening settings is only printed; a countdown the caller
        // paused stays paused.
        try {
            AppUtils.goSetting(mActivity);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps an AWSS strategy name, ignoring case, to a link type; for example, "Device AP" gives
     * ALI_SOFT_AP. A null or unlisted name logs a warning and returns ALI_DEFAULT, so the result
     * is never null.
     */
    public static LinkType strategy2LinkType(String strageny) {
        LinkType linkType = null;
        if ("qrcode config".equalsIgnoreCase(strageny)) {
            linkType = LinkType.ALI_QR;
        } else if ("device ap".equalsIgnoreCase(strageny)) {
            linkType = LinkType.ALI_SOFT_AP;
        } else if ("phone ap".equalsIgnoreCase(strageny)) {
            linkType = LinkType.ALI_PHONE_AP;
        } else if ("smart config".equalsIgnoreCase(strageny)) {
            linkType = LinkType.ALI_BROADCAST;
        } else if ("ble config".equalsIgnoreCase(strageny)) {
            linkType = LinkType.ALI_BLE;
        }

        if (null == linkType) {
            ALog.w(TAG, "use default linktype for strategy:" + strageny);
            linkType = LinkType.ALI_DEFAULT;
        }

        return linkType;
    }
}
