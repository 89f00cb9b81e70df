/*
 * Runs the provisioning steps in order: setupWifiAP; then startDiscovery, whose two daemon threads
 * share one UDP socket (one sends probes, the other reads answers into the discovered map); then
 * switchAP, on a thread of its own, for the chosen device; and finally recoverWiFiConnect, which
 * also ends the discovery. Closing the discovery socket is what stops both discovery threads.
 * apSetup is static, so every instance reads and writes the same flag. Results reach listeners
 * through posts to the main looper rather than direct calls.
 */
package com.aliyun.alink.business.devicecenter;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.api.hotspot.HotspotHelper;
import com.aliyun.alink.business.devicecenter.api.hotspot.LocalDevice;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Provisioning through the phone's hotspot. The phone opens its AP (Wi-Fi off, the AP configuration set in
 * WifiManager); the devices waiting to be provisioned join it and answer the phone's probe with who they are; the
 * device chosen is sent the router's SSID and password and answers once it has them; then the phone turns its
 * Wi-Fi back on and reconnects to the router.
 * <p>
 * The devices are reached over UDP, at the hotspot's broadcast address (or the address the setting
 * hotspot.device.host names) on port hotspot.device.port. Listeners are called on the main thread.
 */
public class PhoneApConfigStrategy {
    public static final String TAG = "PhoneApConfigStrategy";
    /** The AP the phone opens for the devices. */
    public static final String AP_SSID = "DeviceCenterAP";
    public static final String AP_PASSWORD = "provision";
    public static final int DEVICE_PORT = 20050;
    private static final String HOTSPOT_BROADCAST = "255.255.255.255";
    private static final long PROBE_INTERVAL_MS = 1000;
    /**
     * switchAP falls back to this when it is given a timeout of zero or less.
     */
    private static final int SWITCH_TIMEOUT_SECONDS = 10;

    /** True from the AP's setup until the phone goes back to the router. */
    private static volatile boolean apSetup = false;

    private final Context context;
    /**
     * Every listener and callback is posted here, so it runs on the main thread whichever thread
     * produced the result.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The devices that answered the current discovery, by product key and device name. */
    private final Map<String, LocalDevice> discovered = new LinkedHashMap<>();
    /**
     * The socket of the discovery running now, or null when none is running; it is only replaced
     * or closed under the instance lock that startDiscovery and stopDiscovery hold.
     */
    private DatagramSocket discoverySocket;

    public interface ApSwitchCallback {
        void onFail(String error);

        void onSucc();
    }

    public PhoneApConfigStrategy(Context context) {
        // Holds the application context rather than the one passed in, which may be an Activity,
        // because this object outlives the screen.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Sets the static flag that isWifiApEnabled reads for every instance; recoverWiFiConnect and a
     * refused setupWifiAP clear it.
     */
    public static void setApSetup(boolean setup) {
        apSetup = setup;
    }

    public void setupWifiAP(Context context, final HotspotHelper.ISetupWifiAPListener listener) {
        // The context must not be null, since wifiManager asks it for its application context.
        WifiManager wifi = wifiManager(context);
        WifiConfiguration ap = new WifiConfiguration();
        ap.SSID = AP_SSID;
        ap.preSharedKey = AP_PASSWORD;
        ap.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        // the phone is either an AP or on a Wi-Fi
        wifi.setWifiEnabled(false);
        // Whether WifiManager accepts the AP configuration decides the outcome; a refusal also
        // clears apSetup, so isWifiApEnabled then reports false.
        final boolean enabled = wifi.setWifiApConfiguration(ap);
        if (!enabled) {
            apSetup = false;
        }
        DCLog.debug(TAG, "setupWifiAP() enabled=" + enabled);
        if (listener == null) {
            return;
        }
        // The result is posted even when this runs on the main thread, so the listener always
        // hears it after setupWifiAP has returned.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (enabled) {
                    listener.onEnable();
                } else {
                    listener.onFail();
                }
            }
        });
    }

    public boolean isWifiApEnabled() {
        WifiConfiguration ap = wifiManager(context).getWifiApConfiguration();
        // Both conditions must hold: the flag is set, and WifiManager's current AP configuration
        // still names AP_SSID. An AP configured by something else therefore doesn't count.
        return apSetup && ap != null && AP_SSID.equals(ap.SSID);
    }

    /** Ends the discovery, closes the AP and reconnects the phone to its Wi-Fi. */
    public void recoverWiFiConnect(Context context) {
        // The discovery stops first, so its threads end on the closed socket before the phone
        // leaves the hotspot.
        stopDiscovery();
        apSetup = false;
        WifiManager wifi = wifiManager(context);
        wifi.setWifiEnabled(true);
        wifi.reconnect();
    }

    /** Probes the hotspot every second until stopDiscovery; each device that answers is listed and told once. */
    public synchronized void startDiscovery(final HotspotHelper.IPAPDiscoveryListener listener) {
        // Closing any earlier discovery's socket makes its probe and answer threads return, so
        // they stop before a new pair starts.
        stopDiscovery();
        synchronized (discovered) {
            // The map is cleared so that each discovery reports every device afresh, including
            // ones found before.
            discovered.clear();
        }
        final DatagramSocket socket;
        try {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
        } catch (Exception e) {
            DCLog.warn(TAG, "startDiscovery() no socket: " + e);
            return;
        }
        // Each thread captures this socket rather than the field, so closing it later ends exactly
        // this pair even after a new discovery has replaced the field.
        discoverySocket = socket;
        Thread probe = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] data = "{\"method\":\"probe\"}".getBytes(StandardCharsets.UTF_8);
                while (!socket.isClosed()) {
                    try {
                        socket.send(new DatagramPacket(data, data.length, hotspotAddress(), devicePort()));
                        // A probe goes out about once every PROBE_INTERVAL_MS, one second, while
                        // the socket stays open.
                        Thread.sleep(PROBE_INTERVAL_MS);
                    } catch (Exception e) {
                        // A send that fails because stopDiscovery closed the socket ends the
                        // thread; other failures are logged and the loop goes on.
                        if (socket.isClosed()) {
                            return;
                        }
                        DCLog.warn(TAG, "probe failed: " + e);
                    }
                }
            }
        }, "phone-ap-probe");
        Thread answers = new Thread(new Runnable() {
            @Override
            public void run() {
                // The buffer is reused for every answer; each datagram is copied into a String
                // before the next receive, and anything over 4096 bytes is cut off.
                byte[] buffer = new byte[4096];
                while (!socket.isClosed()) {
                    try {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        // Blocks until an answer arrives; closing the socket makes this throw,
                        // which ends the loop.
                        socket.receive(packet);
                        onAnswer(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8),
                                packet.getAddress(), listener);
                    } catch (Exception e) {
                        if (socket.isClosed()) {
                            return;
                        }
                        DCLog.warn(TAG, "discovery answer dropped: " + e);
                    }
                }
            }
        }, "phone-ap-discovery");
        probe.setDaemon(true);
        answers.setDaemon(true);
        probe.start();
        answers.start();
    }

    private void onAnswer(String text, InetAddress from, final HotspotHelper.IPAPDiscoveryListener listener) {
        // Any reply whose method isn't "announce" is ignored; text that doesn't parse throws here,
        // and the receiving thread logs it and keeps listening.
        if (!"announce".equals(JSON.parseObject(text).getString("method"))) {
            return;
        }
        final LocalDevice device = JSON.parseObject(text, LocalDevice.class);
        if (TextUtils.isEmpty(device.productKey)) {
            return;
        }
        if (TextUtils.isEmpty(device.ip)) {
            // When the device names no address of its own, the datagram's source address is
            // recorded, and switchAP later sends to it.
            device.ip = from.getHostAddress();
        }
        synchronized (discovered) {
            // The key joins product key and device name, for example "pk1/dev1". Devices answer
            // every probe, so the first answer is kept and later ones return here, which means the
            // listener hears each device once per discovery.
            String key = device.productKey + "/" + device.deviceName;
            if (discovered.containsKey(key)) {
                return;
            }
            discovered.put(key, device);
        }
        DCLog.debug(TAG, "found " + device);
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFound(device);
                }
            });
        }
    }

    public ArrayList<LocalDevice> getDiscoveryDevices() {
        synchronized (discovered) {
            // Returns a copy made under the lock, so the caller can iterate it while answers keep
            // arriving; the order is the order of first answer.
            return new ArrayList<>(discovered.values());
        }
    }

    public synchronized void stopDiscovery() {
        if (discoverySocket != null) {
            discoverySocket.close();
            discoverySocket = null;
        }
    }

    /**
     * Sends the device the router's SSID and password (with the random it gave) and waits, at most timeoutSeconds
     * (0: ten seconds), for its answer.
     */
    public void switchAP(final LocalDevice device, final String ssid, final String passwd, int timeoutSeconds,
                         final ApSwitchCallback callback) {
        // For example, 5 gives 5000ms, while 0 or -1 gives SWITCH_TIMEOUT_SECONDS, 10000ms.
        final int timeout = (timeoutSeconds > 0 ? timeoutSeconds : SWITCH_TIMEOUT_SECONDS) * 1000;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error;
                // The socket is closed when the block ends, after one answer, a timeout or a
                // failure.
                try (DatagramSocket socket = new DatagramSocket()) {
                    socket.setSoTimeout(timeout);
                    JSONObject command = new JSONObject();
                    command.put("method", "switchAp");
                    command.put("productKey", device.productKey);
                    command.put("deviceName", device.deviceName);
                    // random and cipherType are echoed back from the device's own announce.
                    command.put("random", device.random);
                    command.put("cipherType", device.cipherType);
                    command.put("ssid", ssid);
                    command.put("passwd", passwd);
                    byte[] data = JSON.toJSONString(command).getBytes(StandardCharsets.UTF_8);
                    socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(device.ip), devicePort()));
                    byte[] buffer = new byte[4096];
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    // Only the first datagram counts, and the wait lasts at most the timeout.
                    socket.receive(packet);
                    JSONObject answer = JSON.parseObject(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                    // A null error means success; {"code":403} without a msg becomes "device
                    // refused: 403", and a missing code reads as 0.
                    error = answer.getIntValue("code") == 200 ? null
                            : (answer.getString("msg") != null ? answer.getString("msg") : "device refused: " + answer.getIntValue("code"));
                } catch (SocketTimeoutException e) {
                    error = "timeout";
                } catch (Exception e) {
                    // Any other failure, such as an unresolvable ip, a send error or an answer
                    // that doesn't parse, is reported as the exception's toString().
                    error = e.toString();
                }
                DCLog.debug(TAG, "switchAP() " + device + " error=" + error);
                final String failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            callback.onSucc();
                        } else {
                            callback.onFail(failure);
                        }
                    }
                });
            }
        }, "phone-ap-switch").start();
    }

    private static WifiManager wifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private static InetAddress hotspotAddress() throws Exception {
        // The address is resolved on every probe, so a change to hotspot.device.host applies from
        // the next probe; without it the limited broadcast address is used.
        return InetAddress.getByName(System.getProperty("hotspot.device.host", HOTSPOT_BROADCAST));
    }

    private static int devicePort() {
        // Integer.getInteger falls back to DEVICE_PORT when the property is missing or isn't a
        // number.
        return Integer.getInteger("hotspot.device.port", DEVICE_PORT);
    }
}
