/*
 * Drives mesh-device provisioning through AddDeviceBiz. start() first asks for Wi-Fi credentials
 * when the model is combo mesh. nextStep then either shows a guide screen or goes straight to
 * toProvision, which shows progress, starts the timer and calls startMeshProvision. The add-device
 * listener sends failures to the fail fragment and passes a successful DeviceInfo to bind. For
 * combo-mesh devices, the bind callback sets meshBindSuccess, and that flag gates the later
 * Wi-Fi-to-cloud status that finally reports success. mModel, deviceInfo, the error fields and the
 * timer are shared with the Presenter base class.
 */
package com.aliyun.iot.ilop.page.deviceadd.qrcode.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.ailabs.iot.mesh.TgMeshManager;
import com.alibaba.ailabs.tg.utils.LogUtils;
import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz;
import com.aliyun.alink.business.devicecenter.api.add.DeviceBindResultInfo;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.add.IAddDeviceListener;
import com.aliyun.alink.business.devicecenter.api.add.LinkType;
import com.aliyun.alink.business.devicecenter.api.add.ProvisionStatus;
import com.aliyun.alink.business.devicecenter.api.add.RegionInfo;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.linksdk.tmp.service.DevService;
import com.aliyun.alink.linksdk.tmp.utils.GsonUtils;
import com.aliyun.alink.linksdk.tmp.utils.TmpEnum;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.framework.region.RegionManager;
import com.aliyun.iot.ilop.page.bind.LinkUTBindingCallBack;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.GuideFragment;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.InputSsidPasswordFragment;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.ProvisionActivity;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.model.SimpleModel;
import com.aliyun.iot.push.utils.SystemPropertiesUtils;
import com.aliyun.iot.ut.ProvisionUT;
import com.aliyun.iot.utils.PWDHelper;
import com.aliyun.iot.utils.SpUtil;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * direct provision
 */
public class DirectProvisionPrensenter extends Presenter {
    public static final String TAG = "provision-DirectProvisionPrensenter";
    /**
     * Discovery type of combo-mesh devices, the only type that collects Wi-Fi credentials;
     * mModel.type is compared with it to choose the first screen, the link type and the bind path.
     */
    public static final int COMBO_MESH = DiscoveryType.APP_FOUND_COMBO_MESH_DEVICE.getType();
    /**
     * Filled by onSsidPasswordReady; sent to the device by toggleProvision and saved after a
     * successful cloud connection when remembering is enabled.
     */
    public String mSsid;
    public String mPassword;
    public GuideFragment mGuideFrag;
    /**
     * Last Wi-Fi status sent to the cloud for the bound device.
     */
    public TmpEnum.DeviceWifiStatus wifiStatus;
    /**
     * Fixed at construction; when true, nextStep shows GuideFragment and provisioning waits for
     * onGuideOk.
     */
    public AtomicBoolean withGuide = new AtomicBoolean(false);
    /**
     * Set by the bind callback; onProvisionStatus ignores the Wi-Fi-to-cloud status until this is
     * true.
     */
    public AtomicBoolean meshBindSuccess = new AtomicBoolean(false);

    public DirectProvisionPrensenter(ProvisionActivity mActivity) {
        this(mActivity, false);
    }

    public DirectProvisionPrensenter(ProvisionActivity mActivity, boolean withGuide) {
        super(mActivity);
        this.withGuide.set(withGuide);
    }

    private void logSetWifiStatusResult(boolean isSuccess, String data) {
        ALog.d(TAG, "setWifiStatus2 onComplete isSuccess:" + isSuccess + " iotid:" + mModel.iotId + " data:" + data);
    }

    /**
     * Uses any bind result already carried in DeviceInfo. A result of 1 completes with success and
     * 2 fails with its code and message. Any other value, including a null deviceInfo or
     * bindResultInfo, falls through to a new bindDevice call, whose flag is true only for
     * COMBO_MESH models.
     */
    private void bind(DeviceInfo deviceInfo){
        if(deviceInfo != null){
            if(deviceInfo.bindResultInfo != null && deviceInfo.bindResultInfo.bindResult == 1){
                ALog.d(TAG, "deviceInfo.bindResult=1");
                bindDeviceSuccess(deviceInfo.bindResultInfo.iotId, deviceInfo.productKey, deviceInfo.deviceName, deviceInfo.bindResultInfo.pageRouterUrl);
                return;
            }
        }

        if(deviceInfo != null){
            if(deviceInfo.bindResultInfo != null && deviceInfo.bindResultInfo.bindResult == 2){
                ALog.d(TAG, "deviceInfo.bindResult=2");
                bindDeviceFailed(deviceInfo.bindResultInfo.errorCode, deviceInfo.bindResultInfo.localizedMsg);
                return;
            }
        }
        bindDevice(deviceInfo, mModel != null && mModel.type == COMBO_MESH, new LinkUTBindingCallBack() {
            @Override
            public void enBinding() {

            }

            @Override
            public void doBinding() {

            }

            @Override
            public void onSuccess() {
                // This only records the outcome; for combo mesh the final success step comes from
                // onProvisionStatus.
                meshBindSuccess.set(true);
            }

            @Override
            public void onFailed(String errorCode, String msg) {
                meshBindSuccess.set(false);
            }
        });
    }

    @Override
    public void bindDeviceEnd() {
        // Refreshes the SIG mesh node list before the base class finishes binding.
        TgMeshManager.getInstance().refreshSIGMeshNodeList();
        super.bindDeviceEnd();
    }

    private void errorCodeMsgFrom(DCErrorCode dcErrorCode) {
        // For example, code "101" with subcode "5" becomes "101+5"; a subcode of "0" leaves just
        // "101".
        this.mErrorCode = dcErrorCode.code;
        if (!"0".equalsIgnoreCase(dcErrorCode.subcode)) {
            mErrorCode = mErrorCode + "+" + dcErrorCode.subcode;
        }
    }

    private void loadInputSSID() {
        // Passes the activity's two network flags to the credential screen as arguments.
        InputSsidPasswordFragment inputSsidPasswordFragment = new InputSsidPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("CATEGORY_NETWORK_TYPE_KEY", mActivity.isCategoryNetWork);
        bundle.putBoolean("NET_WORK_KEY", mActivity.isOtherNetWork);
        ALog.d(TAG, "start put isCategoryNetWork->" + mActivity.isCategoryNetWork + " isOtherNet->" + mActivity.isOtherNetWork);
        inputSsidPasswordFragment.setArguments(bundle);
        mActivity.addFragment(inputSsidPasswordFragment, false);
    }

    @Override
    public void cancelProvision() {
        // Reports the cancel only when both the model and the base-class deviceInfo exist.
        if (mModel != null && deviceInfo != null) {
            ProvisionUT.getProvisionUT().cancelProvision(mModel.productKey, mModel.productId, mModel.mac, "", deviceInfo.linkType);
        }
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // The previous attempt's token is cleared. The existing guide is reused by popping back to
        // it, otherwise a new one is added, and the timer stays stopped until toProvision starts
        // it again.
        mModel.token = "";
        if (mGuideFrag != null) {
            mActivity.popBackStackImmediateToEntryWith(GuideFragment.class.getSimpleName());
        } else {
            mGuideFrag = new GuideFragment();
            Bundle bundle = new Bundle();
            bundle.putString("JumpType", jumpType);
            mGuideFrag.setArguments(bundle);
            mActivity.addFragment(mGuideFrag, true);

        }
        stopTimer();
    }

    @Override
    public void onGuideOk(String jumpType) {
        super.onGuideOk(jumpType);
        // Reports the reset click only when the model and deviceInfo are present, then continues
        // to provisioning.
        if (mModel != null && deviceInfo != null) {
            ProvisionUT.getProvisionUT().clickResetDev(mModel.productKey, mModel.productId, mModel.mac, "", deviceInfo.linkType);
        }
        toProvision(jumpType);
    }

    private void nextStep() {
        // Without a guide, provisioning starts at once; with one, it waits for onGuideOk.
        if (!withGuide.get()) {
            toProvision(jumpType);
        } else {
            mGuideFrag = new GuideFragment();
            Bundle bundle = new Bundle();
            bundle.putString("JumpType", jumpType);
            mGuideFrag.setArguments(bundle);
            mActivity.addFragment(mGuideFrag, false);
        }
    }

    @Override
    public void onTimeout(int id) {
        super.onTimeout(id);
        // A timeout always fails with this fixed code and an empty message.
        mErrorCode = "999304";
        mErrorMsg = "";
        mActivity.addFailFragment(mErrorCode, mErrorMsg);
    }

    @Override
    public void onSsidPasswordReady(String ssid, String password, String jumpType) {
        // These fields are stored before nextStep because toProvision and the listener read them.
        this.jumpType = jumpType;
        this.mSsid = ssid;
        this.mPassword = password;
        nextStep();
    }

    @Override
    public void start() {
        // Combo-mesh devices need credentials first; all other types go directly to the guide or
        // provisioning step.
        if (mModel.type == COMBO_MESH) {
            loadInputSSID();
        } else {
            nextStep();
        }
    }
    /**
     * 解析配网状态
     *
     * @param provisionStatus provisionStatus
     */
    private void parseConnecting(ProvisionStatus provisionStatus) {
        // The status view is updated only while the progress fragment is attached.
        if (mProgressFrag != null && mProgressFrag.isAdded()) {
            mProgressFrag.updateStatusView(provisionStatus);
        }
    }

    /**
     * Set the connection status result to cloud.
     */
    private void setWifiStatus(String iotid, TmpEnum.DeviceWifiStatus status) {
        // The cloud result is only logged, so a failed update does not change the provisioning
        // flow.
        DevService.setWifiStatus(iotid, status, (isSuccess, data) -> logSetWifiStatusResult(isSuccess, data));
    }

    private void startMeshProvision() {
        LogUtils.enable(true);
        // Any running add-device session is stopped before a new one is configured.
        AddDeviceBiz.getInstance().stopAddDevice();
        if (mModel == null) {
            ALog.e(TAG, "model should not be null.");
            return;
        }
        // This local shadows the inherited deviceInfo; the listener's null checks use
        // DirectProvisionPrensenter.this.deviceInfo, which this method does not set.
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.productKey = mModel.productKey;
        deviceInfo.deviceName = mModel.deviceName;
        deviceInfo.id = mModel.id;
        deviceInfo.productId = mModel.productId;
        deviceInfo.regIotId = mModel.regIotId;
        deviceInfo.iotId = mModel.iotId;
        deviceInfo.mac = mModel.mac;
        deviceInfo.deviceId = mModel.deviceId;
        deviceInfo.devType = mModel.devType;
        ALog.d(TAG, "+-->ble_discovered_device =:" + mModel.getExtraDeviceInfo("ble_discovered_device"));
        deviceInfo.setExtraDeviceInfo("ble_discovered_device", mModel.getExtraDeviceInfo("ble_discovered_device"));

        deviceInfo.linkType = "ForceAliLinkTypeAppMesh";
        // Combo mesh uses the app combo-mesh link plus region info. CLOUD_BLE_MESH_DEVICE uses the
        // gateway-mesh link, and every other type uses the app-mesh link.
        if (COMBO_MESH == mModel.type) {
            deviceInfo.linkType = LinkType.ALI_APP_COMBO_MESH.getName();
            RegionInfo region = new RegionInfo();
            // An empty stored short region id falls back to 0; otherwise it is parsed as an int.
            if (TextUtils.isEmpty(RegionManager.getStoredShortRegionId())) {
                ALog.d(TAG, "StoredShortRegionId null");
                region.shortRegionId = 0;
            } else {
                region.shortRegionId = Integer.parseInt(RegionManager.getStoredShortRegionId());
            }

            // The MQTT address is sent only when the system property equals "enable".
            String provisionRegion = SystemPropertiesUtils.get("debug.provision.region");
            if ("enable".equals(provisionRegion)) {
                ALog.w(TAG, "appSendRegion debug.provision.region=enable, use mqtt " + RegionManager.getStoredMqttAddress());
                region.mqttUrl = RegionManager.getStoredMqttAddress();
            }
            deviceInfo.regionInfo = region;
        } else {
            if (DiscoveryType.CLOUD_BLE_MESH_DEVICE.getType() == mModel.type) {
                deviceInfo.linkType = LinkType.ALI_GATEWAY_MESH.getName();
            } else {
                deviceInfo.linkType = LinkType.ALI_APP_MESH.getName();
            }
        }
        ALog.d(TAG, "+-->setDevice mModel:" + GsonUtils.toJson(mModel));
        ALog.d(TAG, "+-->setDevice deviceInfo:" + deviceInfo);
        mTimeoutS = 60;
        AddDeviceBiz.getInstance().setDevice(deviceInfo);
        AddDeviceBiz.getInstance().startAddDevice(mActivity, new IAddDeviceListener() {
            @Override
            public void onPreCheck(boolean isSuccess, DCErrorCode dcErrorCode) {
            }

            @Override
            public void onProvisionPrepare(int i) {
                // When preparation reports 1 for a combo-mesh device, the stored Wi-Fi credentials
                // are handed to the SDK.
                if (i == 1) {
                    if (mModel.type == COMBO_MESH) {
                        AddDeviceBiz.getInstance().toggleProvision(mSsid, mPassword, 120);
                    }

                }
            }

            @Override
            public void onProvisioning() {

            }

            @Override
            public void onProvisionStatus(ProvisionStatus provisionStatus) {
                ALog.d(TAG, "onProvisionStatus provisionStatus=" + JSON.toJSONString(provisionStatus));
                // Acts only on the Wi-Fi-to-cloud status, and only after binding succeeded, so
                // success is never reported for an unbound device.
                if (provisionStatus == ProvisionStatus.MESH_COMBO_WIFI_CONNECT_CLOUD_STATUS && meshBindSuccess.get()) {
                    parseConnecting(provisionStatus);
                    boolean isSuccess = (Boolean) provisionStatus.getExtraParams("isSuccess");
                    if (isSuccess && SpUtil.getBoolean(mActivity, "KEY_REMEMBER_PASSWORD", false)) {
                        PWDHelper.savePwd(AApplication.getInstance(), mPassword, mSsid);
                    }

                    // The device's Wi-Fi outcome is written to the cloud under the inherited
                    // iotId.
                    wifiStatus = isSuccess ? TmpEnum.DeviceWifiStatus.DeviceWifiStatus_Set : TmpEnum.DeviceWifiStatus.DeviceWifiStatus_NotSet;
                    setWifiStatus(iotId, wifiStatus);

                    mProgressFrag.updateStatusView(ProvisionStatus.BLE_DEVICE_CONNECTED_CLOUD);

                    // The session stops right away, and the success step runs 500 ms later on a
                    // new Handler.
                    new Handler().postDelayed(() -> notifyBindDeviceSuccess(), 500);

                    stopAddDevice();
                }
            }

            @Override
            public void onProvisionedResult(boolean isSuccess, DeviceInfo deviceInfo, DCErrorCode dcErrorCode) {
                ALog.d(TAG, "onProvisionedResult isSuccess=" + isSuccess + ",dcErrorCode=" + dcErrorCode + "deviceInfo=" + JSON.toJSONString(deviceInfo));
                // On failure, any given error code replaces mErrorCode and mErrorMsg before the
                // fail screen uses them.
                if (!isSuccess) {
                    if (dcErrorCode != null) {
                        errorCodeMsgFrom(dcErrorCode);
                        mErrorMsg = dcErrorCode.msg;
                    }
                }

                if (!isSuccess) {
                    if (null != mModel && null != DirectProvisionPrensenter.this.deviceInfo) {
                        ProvisionUT.getProvisionUT().provisionResult(mModel.productKey, mModel.productId, mModel.mac, "", DirectProvisionPrensenter.this.deviceInfo.linkType, "0");
                    }
                    mActivity.addFailFragment(mErrorCode, mErrorMsg);
                    stopTimer();
                }else{
                    //走到这里就是mesh设备配网成功了。
                    if(mModel != null && mModel.type == COMBO_MESH){
                        // For combo mesh, the session stays open after binding because the
                        // Wi-Fi-to-cloud status still has to arrive; that is why this path returns
                        // before stopAddDevice.
                        parseConnecting(ProvisionStatus.BLE_DEVICE_CONNECTED);
                        bind(deviceInfo);
                        return;
                    }
                    if (null != mModel && null != DirectProvisionPrensenter.this.deviceInfo) {
                        ProvisionUT.getProvisionUT().provisionResult(mModel.productKey, mModel.productId, mModel.mac, "", deviceInfo.linkType, "1");
                    }
                    bind(deviceInfo);
                }
                // Reached after a failure or a non-combo success.
                stopAddDevice();
            }
        });
    }

    private void notifyBindDeviceSuccess(){
        // Completes with the identity fields held by the base class.
        bindDeviceSuccess(iotId, pk, dn, pageRouterUrl);
    }
    private void stopAddDevice() {
        AddDeviceBiz.getInstance().stopAddDevice();
    }

    private void toProvision(String jumpType) {
        ALog.d(TAG, "toProvision() called with: jumpType = [" + jumpType + "]");
        // Sets the network type to Bluetooth, shows progress with the stored jumpType and starts
        // the timer before launching the mesh session.
        SimpleModel.getInstance().netType = "NET_BT";
        addProgressFragment(true, this.jumpType);
        startTimer();
        startMeshProvision();
    }

}
