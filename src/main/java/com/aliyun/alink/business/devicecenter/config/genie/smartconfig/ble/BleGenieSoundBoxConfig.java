/*
 * Runs Wi‑Fi provisioning of a sound box over Bluetooth LE as a process-wide singleton.
 * startConfig checks that BLE is usable and resets the session. It builds a payload from the
 * device credentials, then either connects at once to a cached speaker or starts discovery until
 * discoveryListener picks one. connectDevice hands the payload to the GenieBleClient and connects.
 * Text replies from the box arrive in dataListener, which matches them against SoundBoxMessage and
 * reports success or a coded error through statusCallback. The connection-state listener schedules
 * delayed reconnects while provisioning is on, and stopConfig clears all session fields.
 * connectDevice reads boxInfo, so setBoxInfo must be called before startConfig.
 */
package com.aliyun.alink.business.devicecenter.config.genie.smartconfig.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.ailabs.iot.bluetoothlesdk.SmartSpeakerBLEDevice;
import com.alibaba.ailabs.iot.gattlibrary.callback.IBLEConnectionStateListener;
import com.aliyun.alink.business.devicecenter.DCLog;
import com.aliyun.alink.business.devicecenter.DeviceCenterManager;
import com.aliyun.alink.business.devicecenter.GenieBleClient;
import com.aliyun.alink.business.devicecenter.BoxInfo;
import com.aliyun.alink.business.devicecenter.CacheManager;
import com.aliyun.alink.business.devicecenter.DataListener;
import com.aliyun.alink.business.devicecenter.PayloadBuilder;
import com.aliyun.alink.business.devicecenter.R;
import com.aliyun.alink.business.devicecenter.ScheduleUtil;
import com.aliyun.alink.business.devicecenter.StatusCallback;
import com.aliyun.alink.business.devicecenter.TrackEvent;
import com.aliyun.alink.business.devicecenter.TrackLog;
import com.aliyun.alink.business.devicecenter.TrackReporter;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.business.devicecenter.api.discovery.IDeviceDiscoveryListener;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.alink.business.devicecenter.cache.CacheType;

import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class BleGenieSoundBoxConfig {

    private static final String TAG = "BleGenieSoundBoxConfig";

    /**
     * Set when the class loads, then replaced with the caller's application context by each
     * startConfig; resolveErrorText reads its localized strings from here.
     */
    public static Context appContext = DeviceCenterManager.getInstance().getAppContext();

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    public static volatile BleGenieSoundBoxConfig instance = null;

    /**
     * The speaker for the current session, taken from the cache or from discovery; null means none
     * has been chosen yet.
     */
    public SmartSpeakerBLEDevice device;

    // 是否已收到portal消息
    public AtomicBoolean portalReceived = new AtomicBoolean(false);

    // 是否处于配网状态
    public AtomicBoolean provisioning = new AtomicBoolean(false);

    /**
     * Counts connect attempts, and every connectDevice call adds one, including the first.
     * Example: the first connect makes it 1, then a drop schedules a retry (1<3) that makes it 2.
     * Another drop schedules one more (2<3), making it 3, and a third drop only logs. stopConfig
     * resets it to 0.
     */
    public final AtomicInteger reconnectCount = new AtomicInteger(0);
    /**
     * The pending delayed reconnect; it is cancelled before a new one is scheduled, so at most one
     * is queued from here.
     */
    public Future reconnectFuture = null;
    /**
     * Credential payload built in startConfig and pushed to bleManager before each connect
     * attempt; stopConfig clears it.
     */
    public byte[] payload;

    public AtomicBoolean connected = new AtomicBoolean(false);

    public StatusCallback statusCallback = null;
    /**
     * Optional Wi‑Fi MAC filter; when empty, the first speaker found in the cache or by discovery
     * is used.
     */
    public String wifiMac;
    public BoxInfo boxInfo = null;

    /**
     * Reacts to link-state changes: a drop during provisioning schedules a reconnect, and a
     * successful connect reports how long it took.
     */
    public IBLEConnectionStateListener connectionStateListener = new IBLEConnectionStateListener() {
        @Override
        public void onBLEConnectionStateChanged(BluetoothDevice bluetoothDevice, int i) {
            DCLog.debug(TAG, "onBLEConnectionStateChanged: " + bluetoothDevice.getAddress() + ", i = " + i);
            switch (i) {
                case BluetoothProfile.STATE_DISCONNECTING:
                case BluetoothProfile.STATE_CONNECTING:
                    // do nothing
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    // Only while provisioning and fewer than three attempts have been made;
                    // otherwise the drop is just logged.
                    if (provisioning.get() && reconnectCount.get() < 3) {
                        if (reconnectFuture != null) {
                            // cancel(false) drops a reconnect that has not started yet, but does
                            // not interrupt one that is already running.
                            reconnectFuture.cancel(false);
                        }
                        // Waits 2 seconds and then reconnects with whatever device and payload
                        // hold at that moment, not the values from when the drop happened.
                        reconnectFuture = ScheduleUtil.schedule(new Callable() {
                            @Override
                            public Object call() throws Exception {
                                connectDevice(device, payload);
                                return null;
                            }
                        }, 2, TimeUnit.SECONDS);
                    } else {
                        DCLog.error(TAG,"reconnect too much times");
                    }
                    break;
                case BluetoothProfile.STATE_CONNECTED:
                    DCLog.debug(TAG, "");
                    // Measured from the latest connectDevice call, so after a reconnect it times
                    // only the last attempt, e.g. stamped at 10000 ms and connected at 13500 ms
                    // reports "3500".
                    long time = System.currentTimeMillis() - connectStartTime;
                    String timeString = String.valueOf(time);
                    TrackReporter.report("sdk_bluetooth_connect_success",
                            new TrackEvent(boxInfo.trackId, timeString, boxInfo.trackDeviceId, boxInfo.configType.getName()));
                    break;
            }
        }
    };
    public DataListener dataListener = new DataListener() {

        @Override
        public void onDataReceived(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {
            // Decodes with the platform default charset; replies are then compared as text,
            // ignoring case.
            String msg = new String(bytes);
            DCLog.debug(TAG, "onDataReceivedFromBox: " + msg);

            // The portal notice is checked before the general loop and reported only once per
            // session, as error 3026. portalReceived is reset only by startConfig, so repeats are
            // dropped.
            if (SoundBoxMessage.WIFI_SOUND_BOX_PORTAL.msg.equalsIgnoreCase(msg)) {
                if (portalReceived.get()) {
                    DCLog.debug(TAG, "redundant information is received");
                    return;
                }
                portalReceived.set(true);
                if (statusCallback != null) {
                    String ssidAndPasswordString = resolveErrorText(SoundBoxMessage.WIFI_SOUND_BOX_PORTAL.code);
                    statusCallback.onError(SoundBoxMessage.WIFI_SOUND_BOX_PORTAL.code, ssidAndPasswordString);
                }
                return;
            }

            // An exact match picks the message: WIFI_OK is only logged, WIFI_SUCCESS calls
            // onSuccess, and every other code goes to onError with its localized text. Text that
            // matches none of them is ignored unless it starts with "MSG:".
            for (SoundBoxMessage boxMsg : SoundBoxMessage.values()) {
                if (boxMsg.msg.equalsIgnoreCase(msg)) {
                    // 启动蓝牙认识以及特征值通知开关成功
                    if (SoundBoxMessage.WIFI_OK.equals(boxMsg)) {
                        DCLog.debug(TAG, "WIFI_OK");
                        TrackLog.log("ReceiveWiFiMsg", msg);
                    } else if (SoundBoxMessage.WIFI_SUCCESS.equals(boxMsg)) {
                        // 配网成功
                        if (statusCallback != null) {
                            statusCallback.onSuccess();
                        }

                        TrackLog.log("ConnectGateway", msg);
                        DCLog.debug(TAG, "WIFI_SUCCESS" );
                    } else {
                        if (statusCallback != null) {
                            String errorMessage = resolveErrorText(boxMsg.code);
                            statusCallback.onError(boxMsg.code, errorMessage);
                        }

                        DCLog.debug(TAG, "" + boxMsg.msg);
                    }
                    break;
                } else {
                    // Checked on every mismatch, so a "MSG:..." line breaks out on the first
                    // iteration (it differs from "OK") and never reaches INTERNAL_MSG's own entry
                    // or onError.
                    if (msg.startsWith(SoundBoxMessage.INTERNAL_MSG.msg)) {
                        TrackLog.log("InternalMsg", msg);
                        break;
                    }
                }
            }
        }

        @Override
        public void onDisconnected(BluetoothDevice bluetoothDevice) {
            // Ends the whole session through stopConfig. Since that clears provisioning, a
            // STATE_DISCONNECTED handled afterwards will not schedule a reconnect.
            connected.set(false);
            stopConfig();
        }

        @Override
        public void onConnected(BluetoothDevice bluetoothDevice) {
            connected.set(true);
        }

        @Override
        public void onDataSent(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {
            // do nothing now
        }
    };
    /**
     * Picks the first suitable speaker from discovery results and connects to it; later results
     * are ignored once device is set or provisioning is off.
     */
    public IDeviceDiscoveryListener discoveryListener = new IDeviceDiscoveryListener() {
        @Override
        public void onDeviceFound(DiscoveryType discoveryType, List<DeviceInfo> list) {
            if (device != null) {
                DCLog.debug(TAG, "the device has already found");
                return;
            }
            if (!provisioning.get()) {
                DCLog.debug(TAG, "current is not provisioning");
                return;
            }
            if (DiscoveryType.GENIE_SOUND_BOX != discoveryType || list == null || list.isEmpty()) {
                return;
            }
            for (DeviceInfo deviceInfo : list) {
                // Discovered speakers travel in the extra info under this key; entries without a
                // SmartSpeakerBLEDevice there are skipped.
                Object object = deviceInfo.getExtraDeviceInfo("ble_discovered_device");
                if (!(object instanceof SmartSpeakerBLEDevice)) {
                    continue;
                }
                SmartSpeakerBLEDevice tempDevice = (SmartSpeakerBLEDevice) object;
                if (!TextUtils.isEmpty(wifiMac)) {
                    // With a MAC filter, only a speaker whose Wi‑Fi MAC matches, ignoring case, is
                    // taken; without one, the first speaker wins.
                    if (tempDevice.getWifiMacAddress().equalsIgnoreCase(wifiMac)) {
                        device = tempDevice;
                        break;
                    }
                } else {
                    device = tempDevice;
                    break;
                }
            }
            if (device != null) {
                if (statusCallback != null) {
                    statusCallback.onDeviceFound(device);
                }

                // connectDevice also stops discovery, so no further results compete with the
                // chosen device.
                connectDevice(device, payload);
            }
        }
    };
    public GenieBleClient bleManager;

    /**
     * Wires both listeners into a single GenieBleClient; as a singleton, that client is shared by
     * every session.
     */
    public BleGenieSoundBoxConfig() {
        bleManager = new GenieBleClient(appContext);
        bleManager.setDataListener(dataListener);
        bleManager.setConnectionStateListener(connectionStateListener);
    }


    public boolean isConnected() {
        return connected.get();
    }

    /**
     * Resets the session so a new startConfig begins clean. Nulling statusCallback means later box
     * messages reach no caller. portalReceived and boxInfo are left as they are.
     */
    public void stopConfig() {
        DCLog.debug(TAG, "stopConfig...");
        provisioning.set(false);
        connected.set(false);
        statusCallback = null;
        payload = null;
        reconnectCount.set(0);
        LocalDeviceMgr.getInstance().stopDiscovery();
        bleManager.stop();
        device = null;
        wifiMac = null;
    }

    public void setStatusCallback(StatusCallback bleStatusCallback) {
        this.statusCallback = bleStatusCallback;
    }

    /**
     * Double-checked locking: the lock is taken only while instance is still null.
     */
    public static BleGenieSoundBoxConfig getInstance() {
        if (instance == null) {
            synchronized (BleGenieSoundBoxConfig.class) {
                if (instance == null) {
                    instance = new BleGenieSoundBoxConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Returns false without touching any state when BLE is unusable. If a session is already
     * running it is stopped first, which also clears statusCallback, so a callback set before this
     * call is lost in that case.
     */
    public boolean startConfig(Context context, String productKey, String productSecret, String deviceName, String deviceSecret, String wifiMacAddress) {
        if (isBleUnsupported(context)) {
            return false;
        }
        if (provisioning.get()) {
            stopConfig();
        }
        provisioning.set(true);
        // reset
        portalReceived.set(false);
        device = null;

        wifiMac = wifiMacAddress;
        appContext = context.getApplicationContext();

        // A cached hit skips discovery entirely and connects straight away.
        device = findCachedDevice(wifiMacAddress);
        payload = PayloadBuilder.build(productKey, productSecret, deviceName, deviceSecret);
        if (device == null) {
            EnumSet<DiscoveryType> typeEnumSet =
                    EnumSet.of(DiscoveryType.GENIE_SOUND_BOX);
            // Discovery results come back through discoveryListener, which ignores any type other
            // than GENIE_SOUND_BOX.
            LocalDeviceMgr.getInstance().startDiscovery(appContext, typeEnumSet, null, discoveryListener);
        } else {
            connectDevice(device, payload);
        }
        return true;
    }

    /**
     * Uses the MAC as the cache query key when given, and still re-checks each entry's Wi‑Fi MAC,
     * ignoring case. It returns the first speaker that passes, or null when nothing matches or the
     * cache returns null.
     */
    private SmartSpeakerBLEDevice findCachedDevice(String wifiMacAddress) {
        List list;
        if (TextUtils.isEmpty(wifiMacAddress)) {
            list = CacheManager.getInstance().getCachedData(CacheType.GENIE_SOUND_BOX_DEVICE, new String[0]);
        } else {
            list = CacheManager.getInstance().getCachedData(CacheType.GENIE_SOUND_BOX_DEVICE, new String[]{wifiMacAddress});
        }
        if (list != null) {
            for (Object obj : list) {
                if (obj instanceof SmartSpeakerBLEDevice) {
                    SmartSpeakerBLEDevice device = (SmartSpeakerBLEDevice) obj;
                    if (!TextUtils.isEmpty(wifiMacAddress)) {
                        if (device.getWifiMacAddress().equalsIgnoreCase(wifiMacAddress)) {
                            return device;
                        }
                    } else {
                        return device;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns true for "unusable" below API 18, for a null context, when the BLE feature,
     * Bluetooth manager or adapter is missing, and when Bluetooth is switched off.
     */
    private boolean isBleUnsupported(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return true;
        } else {
            if (context == null) {
                return true;
            }
            if (!context.getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                DCLog.error(TAG, "Not Support BLE V:" + Build.VERSION.SDK_INT);
                return true;
            } else {
                BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                if (bluetoothManager == null) {
                    return true;
                }
                BluetoothAdapter adapter = bluetoothManager.getAdapter();
                if (adapter == null) {
                    return true;
                }

                return !adapter.isEnabled();
            }
        }
    }

    /**
     * Also forwards the info to the BLE client; the tracking ids and config type in it are read by
     * connectDevice and on STATE_CONNECTED.
     */
    public void setBoxInfo(BoxInfo boxInfo) {
        this.boxInfo = boxInfo;
        bleManager.setBoxInfo(boxInfo);
    }

    public long connectStartTime;

    /**
     * Stops discovery, counts the attempt toward the reconnect limit, and stamps the start time
     * used for the success report. It then loads the payload into the client before enqueueing the
     * connect, with retry arguments 10 and 1500.
     */
    private void connectDevice(SmartSpeakerBLEDevice device, byte[] payload) {
        DCLog.debug(TAG, "try to connect device " + device.getWifiMacAddress());
        connectStartTime = System.currentTimeMillis();
        TrackReporter.report("sdk_bluetooth_connect_start",
                new TrackEvent(boxInfo.trackId, boxInfo.trackDeviceId, boxInfo.configType.getName()));
        LocalDeviceMgr.getInstance().stopDiscovery();
        reconnectCount.incrementAndGet();
        bleManager.setPayload(payload);
        bleManager.connect(device.getBluetoothDevice()).retry(10, 1500).enqueue();
    }


    /**
     * 发送固件便于处理错误码
     */
    public enum SoundBoxMessage {
        // 启动蓝牙特征值通知成功
        WIFI_OK("OK", -2),
        // 配网成功
        WIFI_SUCCESS("ERR:00", 4001),
        // ZConfig配网超时
        WIFI_ZCONFIG_TIMEOUT("ERR:01", 3012),
        // 扫描失败
        WIFI_SCAN_FAILED("ERR:02", 3013),
        // 找不到对应的网络
        WIFI_NETWORK_NOT_FOUND("ERR:03", 3014),
        // AP拒绝连接
        WIFI_AP_REJECT("ERR:04", 3007),
        // 密码错误
        WIFI_WRONG_KEY("ERR:05", 3006),
        // DHCP启动失败
        WIFI_DHCP_START_FAILED("ERR:06", 3015),
        // DHCP超时
        WIFI_DHCP_TIMEOUT("ERR:07", 3016),
        // 连接网关超时
        WIFI_GW_CONN_TIMEOUT("ERR:08", 3017),
        // 认证超时
        WIFI_GW_AUTH_TIMEOUT("ERR:09", 3018),
        // 找到portal
        WIFI_SOUND_BOX_PORTAL("ERR:10", 3026),

        /**
         * Used only as a prefix: any reply starting with "MSG:" is logged as internal and is never
         * reported as an error.
         */
        INTERNAL_MSG("MSG:", 4002);

        /**
         * msg is the exact reply text from the box, compared ignoring case; code is passed to
         * onError and to resolveErrorText.
         */
        public String msg;
        public int code;

        SoundBoxMessage(String msg, int code) {
            this.msg = msg;
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }

    /**
     * Maps a message code to localized text from appContext, e.g. "ERR:05" → 3006 →
     * password_error. Codes 3015 and 3016 share the DHCP timeout text, and any other code falls
     * back to the unknown-error text.
     */
    private String resolveErrorText(int errorCode) {
        String msg;
        switch (errorCode) {

            case 3012:
                msg = appContext.getString(R.string.device_wait_password_timeout);
                break;

            case 3013:
                msg = appContext.getString(R.string.genie_box_scan_result_error);
                break;

            case 3014:
                msg = appContext.getString(R.string.device_find_network_error);
                break;


            case 3015:
                msg = appContext.getString(R.string.device_dhcp_timeout);
                break;

            case 3016:
                msg = appContext.getString(R.string.device_dhcp_timeout);
                break;
            //连接不上网关
            case 3017:
                msg = appContext.getString(R.string.device_connect_gateway_timeout);

                break;

            case 3018:
                msg = appContext.getString(R.string.device_auth_failed);
                break;

            case 3026:
                msg = appContext.getString(R.string.device_need_portal);
                break;

            case 3006:
                msg = appContext.getString(R.string.password_error);
                break;

            case 3007:
                msg = appContext.getString(R.string.ap_error);
                break;

            default:
                msg = appContext.getString(R.string.genie_unknown_error);
                break;

        }

        return msg;

    }
}
