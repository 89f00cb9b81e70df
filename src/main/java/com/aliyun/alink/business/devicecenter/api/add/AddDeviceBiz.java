package com.aliyun.alink.business.devicecenter.api.add;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.DCLog;
import com.aliyun.alink.business.devicecenter.PhoneApConfigStrategy;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.business.devicecenter.api.discovery.GetTokenParams;
import com.aliyun.alink.business.devicecenter.api.discovery.GetTokenResult;
import com.aliyun.alink.business.devicecenter.api.discovery.IDiscovery;
import com.aliyun.alink.business.devicecenter.api.discovery.IOnTokenGetListerner;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.alink.business.devicecenter.api.hotspot.HotspotHelper;
import com.aliyun.alink.business.devicecenter.api.hotspot.LocalDevice;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.base.WiFiFreqType;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Provisions one device onto the phone's Wi-Fi: the caller sets the device (setDevice), starts
 * (startAddDevice), hands over the Wi-Fi (toggleProvision) the way the link type says: smart config
 * sends the Wi-Fi name, password and a fresh bind token to the devices waiting on the local network
 * until one answers; a device's own hotspot (soft AP) gets them once the phone is on it; the phone's
 * hotspot (phone AP) gets them to the device that joined it; QR config shows them as a QR code
 * (QR_PROVISION_READY) for the device's camera; zero config has the device already on the network
 * that found this one hand it its Wi-Fi. The devices are reached over UDP at the setting
 * provision.device.host (by default the broadcast address) and port provision.device.port. The
 * device, once on the network, reports its bind token, with its name, to the cloud, and the result
 * carries both back (onProvisionedResult); a device that never gets on the network gives none.
 * On the way it reports what the device asks of the user and offers (onProvisionStatus): a device
 * provisioned over its own hotspot (soft AP, of a product with a "device ap" guide) waits until the
 * phone has joined that hotspot; the
 * services the device's product says its devices offer (the product's "deviceServices") come as
 * DEVICE_SUPPORT_SERVICE. A batch (zero provisioning in batches) provisions every device that the
 * device already on the network found, one result each.
 */
public class AddDeviceBiz {
    public static final String TAG = "AddDeviceBiz";
    public static final int PREPARE_INPUT_WIFI = 1;
    public static final int PREPARE_GUIDE_HOTSPOT = 2;
    public static final int DEFAULT_TIMEOUT_SECONDS = 60;
    public static final String ERROR_PARAMS = "101600";
    public static final String ERROR_TIMEOUT = "101615";
    public static final String LINK_TYPE_ZERO_IN_BATCHES = "ForceAliLinkTypeZeroInBatches";
    /** The hotspot of a device waiting for soft AP provisioning is named adh_{productKey}_{deviceName}. */
    public static final String DEVICE_AP_SSID_PREFIX = "adh_";
    public static final String PRODUCT_INFO_PATH = "/thing/detailInfo/queryProductInfoByProductKey";
    private static final long DEVICE_AP_CHECK_INTERVAL = 1000;
    public static final int DEVICE_PORT = 20060;
    private static final String BROADCAST = "255.255.255.255";

    private static final AddDeviceBiz sInstance = new AddDeviceBiz();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private DeviceInfo mDevice;
    private Map<String, Object> mExtraInfo;
    private IAddDeviceListener mListener;
    private Context mContext;
    private int mTimeoutSeconds = DEFAULT_TIMEOUT_SECONDS;
    private AddDeviceState mState = AddDeviceState.IDLE;
    /** The product of the device provisioned now, as its services were reported from it. */
    private volatile JSONObject mProduct;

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
        if (LINK_TYPE_ZERO_IN_BATCHES.equals(device.linkType)) {
            synchronized (this) {
                mState = AddDeviceState.PROVISIONING;
            }
            listener.onProvisioning();
            provisionBatch(device);
            return;
        }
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
            mProduct = null;
            if (timeoutSeconds > 0) {
                mTimeoutSeconds = timeoutSeconds;
            }
        }
        // zero provisioning: the device that found this one hands it its own Wi-Fi
        if (TextUtils.isEmpty(ssid) && !LinkType.ALI_ZERO_AP.getName().equals(device.linkType)) {
            finish(false, device, new DCErrorCode(ERROR_PARAMS, 0).setMsg("ssid is empty"));
            return;
        }
        listener.onProvisioning();
        final long deadline = System.currentTimeMillis() + mTimeoutSeconds * 1000L;
        final JSONObject wifi = new JSONObject();
        wifi.put("ssid", ssid);
        wifi.put("passwd", password);
        wifi.put("token", newToken());
        IoTRequest request = new IoTRequestBuilder()
                .setPath(PRODUCT_INFO_PATH)
                .setApiVersion("1.1.4")
                .setAuthType("iotAuth")
                .addParam("productKey", device.productKey)
                .build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                handOver(device, wifi, deadline);
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse response) {
                final JSONObject product = response.getCode() == 200 && response.getData() != null
                        ? JSON.parseObject(String.valueOf(response.getData())) : new JSONObject();
                mProduct = product;
                if (LinkType.ALI_SOFT_AP.getName().equals(device.linkType) && opensHotspot(product)) {
                    Map<String, Object> extra = new HashMap<>();
                    extra.put("deviceSSID", deviceApSsid(device));
                    report(ProvisionStatus.SAP_NEED_USER_TO_CONNECT_DEVICE_AP, extra);
                    waitForDeviceAp(device, product, wifi, deadline);
                } else {
                    reportServices(device, product);
                    handOver(device, wifi, deadline);
                }
            }
        });
    }

    /** Whether the product's devices wait for provisioning on a hotspot of their own (a "device ap" guide). */
    private static boolean opensHotspot(JSONObject product) {
        JSONArray guides = product.getJSONArray("awssList");
        for (int i = 0; guides != null && i < guides.size(); i++) {
            JSONObject guide = guides.getJSONObject(i);
            if (guide != null && "device ap".equalsIgnoreCase(guide.getString("strategy"))) {
                return true;
            }
        }
        return false;
    }

    private static String deviceApSsid(DeviceInfo device) {
        return DEVICE_AP_SSID_PREFIX + device.productKey + "_" + (device.deviceName == null ? "" : device.deviceName);
    }

    private boolean provisioning() {
        synchronized (this) {
            return mState == AddDeviceState.PROVISIONING && mListener != null;
        }
    }

    /** The phone joins the device's hotspot (the user does, in the Wi-Fi settings); then the device gets the Wi-Fi. */
    private void waitForDeviceAp(final DeviceInfo device, final JSONObject product, final JSONObject wifi, final long deadline) {
        if (!provisioning()) {
            return;
        }
        String ssid = getCurrentSsid(mContext);
        if (ssid != null && (TextUtils.isEmpty(device.deviceName)
                ? ssid.startsWith(deviceApSsid(device)) : ssid.equals(deviceApSsid(device)))) {
            report(ProvisionStatus.SAP_CONNECTED_TO_DEVICE_AP, null);
            // the device whose hotspot this is: adh_{productKey}_{deviceName}
            wifi.put("method", "switchAp");
            wifi.put("productKey", device.productKey);
            if (TextUtils.isEmpty(device.deviceName) && ssid.startsWith(deviceApSsid(device))) {
                device.deviceName = ssid.substring(deviceApSsid(device).length());
            }
            wifi.put("deviceName", device.deviceName);
            reportServices(device, product);
            sendToDevices(wifi, device, deadline);
        } else if (System.currentTimeMillis() > deadline) {
            finish(false, device, new DCErrorCode(ERROR_TIMEOUT, 0).setMsg("phone did not join the device ap"));
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    waitForDeviceAp(device, product, wifi, deadline);
                }
            }, DEVICE_AP_CHECK_INTERVAL);
        }
    }

    /**
     * Hands the device the Wi-Fi and its bind token the way its link type provisions it, then waits for the token it
     * reports once on the network (the ways over the local network: once a device has answered).
     */
    private void handOver(final DeviceInfo device, final JSONObject wifi, final long deadline) {
        if (LinkType.ALI_QR.getName().equals(device.linkType)) {
            report(ProvisionStatus.QR_PROVISION_READY.setMessage(JSON.toJSONString(wifi)), null);
            waitForToken(device, deadline);
        } else if (LinkType.ALI_PHONE_AP.getName().equals(device.linkType)) {
            handOverOnPhoneAp(device, wifi, deadline);
        } else if (LinkType.ALI_ZERO_AP.getName().equals(device.linkType)) {
            // the device that found this one hands it its own Wi-Fi
            wifi.put("method", "zeroConfig");
            wifi.put("productKey", device.productKey);
            wifi.put("deviceName", device.deviceName);
            sendToDevices(wifi, device, deadline);
        } else {
            wifi.put("method", "smartConfig");
            sendToDevices(wifi, device, deadline);
        }
    }

    /** The phone opens its hotspot; the device of the product that joins it gets the Wi-Fi; the phone goes back to it. */
    private void handOverOnPhoneAp(final DeviceInfo device, final JSONObject wifi, final long deadline) {
        final PhoneApConfigStrategy phoneAp = new PhoneApConfigStrategy(mContext);
        final AtomicBoolean done = new AtomicBoolean(false);
        PhoneApConfigStrategy.setApSetup(true);
        phoneAp.setupWifiAP(mContext, null);
        phoneAp.startDiscovery(new HotspotHelper.IPAPDiscoveryListener() {
            @Override
            public void onFound(LocalDevice found) {
                if (!provisioning() || !device.productKey.equals(found.productKey)
                        || !TextUtils.isEmpty(device.deviceName) && !device.deviceName.equals(found.deviceName)) {
                    return;
                }
                if (!done.compareAndSet(false, true)) {
                    return;
                }
                phoneAp.stopDiscovery();
                report(ProvisionStatus.PAP_PROVISION_FOUND_CONN_DEV, null);
                phoneAp.switchAP(found, wifi.getString("ssid"), wifi.getString("passwd"), 0, new PhoneApConfigStrategy.ApSwitchCallback() {
                    @Override
                    public void onFail(String error) {
                        phoneAp.recoverWiFiConnect(mContext);
                        finish(false, device, new DCErrorCode(ERROR_PARAMS, 0).setMsg(error));
                    }

                    @Override
                    public void onSucc() {
                        phoneAp.recoverWiFiConnect(mContext);
                        waitForToken(device, deadline);
                    }
                });
            }
        });
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (done.get()) {
                    return;
                }
                if (provisioning() && System.currentTimeMillis() <= deadline) {
                    mHandler.postDelayed(this, DEVICE_AP_CHECK_INTERVAL);
                    return;
                }
                if (!done.compareAndSet(false, true)) {
                    return;
                }
                phoneAp.stopDiscovery();
                phoneAp.recoverWiFiConnect(mContext);
                if (provisioning()) {
                    finish(false, device, new DCErrorCode(ERROR_TIMEOUT, 0).setMsg("no device joined the phone ap"));
                }
            }
        }, DEVICE_AP_CHECK_INTERVAL);
    }

    /**
     * Sends the message to the devices waiting on the local network, again each second until a device answers (it is
     * on the network: its token is asked for), the provisioning is over or its time has run out.
     */
    private void sendToDevices(final JSONObject message, final DeviceInfo device, final long deadline) {
        sendToDevices(message, new Runnable() {
            @Override
            public void run() {
                waitForToken(device, deadline);
            }
        }, new Runnable() {
            @Override
            public void run() {
                finish(false, device, new DCErrorCode(ERROR_TIMEOUT, 0).setMsg("no device answered"));
            }
        });
    }

    private void sendToDevices(final JSONObject message, final Runnable answered, final Runnable unanswered) {
        final int seconds = mTimeoutSeconds;
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] data = JSON.toJSONString(message).getBytes(StandardCharsets.UTF_8);
                try (DatagramSocket socket = new DatagramSocket()) {
                    socket.setBroadcast(true);
                    socket.setSoTimeout(1000);
                    InetAddress devices = InetAddress.getByName(System.getProperty("provision.device.host", BROADCAST));
                    int port = Integer.getInteger("provision.device.port", DEVICE_PORT);
                    for (int i = 0; i < seconds && provisioning(); i++) {
                        socket.send(new DatagramPacket(data, data.length, devices, port));
                        try {
                            socket.receive(new DatagramPacket(new byte[1024], 1024));
                            mHandler.post(answered);
                            return;
                        } catch (SocketTimeoutException e) {
                            // no device has answered yet
                        }
                    }
                } catch (Exception e) {
                    DCLog.warn(TAG, "sendToDevices: " + e);
                }
                if (provisioning()) {
                    mHandler.post(unanswered);
                }
            }
        }, "provision-send").start();
    }

    /** A fresh bind token for the device this provisioning hands the Wi-Fi to. */
    private static String newToken() {
        byte[] random = new byte[16];
        new SecureRandom().nextBytes(random);
        StringBuilder hex = new StringBuilder();
        for (byte b : random) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** The services the device offers, as its product describes them. */
    private void reportServices(DeviceInfo device, JSONObject product) {
        JSONArray offered = product.getJSONArray("deviceServices");
        List<DeviceServiceType> services = new ArrayList<>();
        for (int i = 0; offered != null && i < offered.size(); i++) {
            for (DeviceServiceType type : DeviceServiceType.values()) {
                if (type.name().equals(offered.getString(i))) {
                    services.add(type);
                }
            }
        }
        if (!services.isEmpty()) {
            Map<String, Object> extra = new HashMap<>();
            extra.put("service", services);
            extra.put("productKey", device.productKey);
            extra.put("deviceName", device.deviceName);
            extra.put("deviceSSID", deviceApSsid(device));
            extra.put("fwVersion", product.getString("firmwareVersion"));
            report(ProvisionStatus.DEVICE_SUPPORT_SERVICE, extra);
        }
    }

    private void report(final ProvisionStatus status, final Map<String, Object> extra) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                IAddDeviceListener listener;
                synchronized (AddDeviceBiz.this) {
                    listener = mListener;
                }
                if (listener != null) {
                    listener.onProvisionStatus(status.setExtraParams(extra));
                }
            }
        });
    }

    private void waitForToken(final DeviceInfo device, long deadline) {
        if (!provisioning()) {
            return;
        }
        GetTokenParams params = new GetTokenParams();
        params.productKey = device.productKey;
        params.deviceName = device.deviceName;
        params.timeout = (int) Math.max(0, deadline - System.currentTimeMillis());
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
        // a device picked by its product names itself once it is on the network: its services, reported before, are
        // reported again under its name
        if (TextUtils.isEmpty(device.deviceName)) {
            device.deviceName = result.deviceName;
            if (mProduct != null && !TextUtils.isEmpty(device.deviceName)) {
                reportServices(device, mProduct);
            }
        }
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

    /**
     * Zero provisioning in batches: the device already on the network (regProductKey,
     * regDeviceName) hands its Wi-Fi to the devices of productKey it found, and each reports its
     * token; each one's result is reported on its own.
     */
    private void provisionBatch(final DeviceInfo registrar) {
        final BatchDiscoveryParams params = new BatchDiscoveryParams();
        params.productKey = registrar.regProductKey;
        params.deviceName = registrar.regDeviceName;
        params.enrolleeProductKey = registrar.productKey;
        LocalDeviceMgr.getInstance().startBatchDiscovery(mContext, params, new IDiscovery() {
            @Override
            public void onDeviceFound(DiscoveryType discoveryType, List<DeviceInfo> enrollees) {
                LocalDeviceMgr.getInstance().stopBatchDiscovery(params.productKey, params.deviceName);
                if (enrollees == null || enrollees.isEmpty()) {
                    finish(false, registrar, new DCErrorCode(ERROR_TIMEOUT, 0).setMsg("no device found"));
                    return;
                }
                final int[] left = {enrollees.size()};
                for (final DeviceInfo enrollee : enrollees) {
                    enrollee.linkType = registrar.linkType;
                    JSONObject zeroConfig = new JSONObject();
                    zeroConfig.put("method", "zeroConfig");
                    zeroConfig.put("regProductKey", registrar.regProductKey);
                    zeroConfig.put("regDeviceName", registrar.regDeviceName);
                    zeroConfig.put("productKey", enrollee.productKey);
                    zeroConfig.put("deviceName", enrollee.deviceName);
                    sendToDevices(zeroConfig, new Runnable() {
                        @Override
                        public void run() {
                            batchToken(enrollee, left);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            batchResult(false, enrollee, new DCErrorCode(ERROR_TIMEOUT, 0).setMsg("no device answered"), --left[0] == 0);
                        }
                    });
                }
            }

            @Override
            public void onFail(DCErrorCode dcErrorCode) {
                finish(false, registrar, dcErrorCode);
            }
        });
    }

    /** The token a device of the batch reported once on the network. */
    private void batchToken(final DeviceInfo enrollee, final int[] left) {
        GetTokenParams token = new GetTokenParams();
        token.productKey = enrollee.productKey;
        token.deviceName = enrollee.deviceName;
        token.timeout = mTimeoutSeconds * 1000;
        LocalDeviceMgr.getInstance().getDeviceToken(mContext, token, new IOnTokenGetListerner() {
            @Override
            public void onSuccess(GetTokenResult result) {
                enrollee.token = result.token;
                batchResult(true, enrollee, null, --left[0] == 0);
            }

            @Override
            public void onFail(DCErrorCode errorCode) {
                batchResult(false, enrollee, new DCErrorCode(ERROR_TIMEOUT, 0).setMsg("provision timeout").setExtra(errorCode), --left[0] == 0);
            }
        });
    }

    /** One device of a batch; the token listeners run on the main thread. */
    private void batchResult(boolean success, DeviceInfo device, DCErrorCode error, boolean last) {
        IAddDeviceListener listener;
        synchronized (this) {
            listener = mListener;
            if (last) {
                mState = AddDeviceState.FINISHED;
            }
        }
        if (listener != null) {
            listener.onProvisionedResult(success, device, error);
        }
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
