/*
 * Finds devices nearby and keeps only those of products the cloud knows. startScan empties the
 * found map, feeds in the devices already on the LAN, then starts discovery, whose results also go
 * to onDevicesFound. onDevicesFound drops keys already held, asks the product filter API about the
 * rest, matches the answer back by product key and device name, stores the matches and posts them
 * to the callback on the main thread. foundDevices is shared by discovery threads, network
 * callbacks and the timer, so it is guarded by synchronizing on itself. onScanProductInfo is a
 * separate static path that looks up a single product.
 */
package com.aliyun.iot.component.find;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.business.devicecenter.api.discovery.IDiscoveryListener;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.data.find.DeviceData;
import com.aliyun.iot.data.find.DeviceFindData;
import com.aliyun.iot.data.find.DistributionData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds devices nearby (Bluetooth enrollees and devices online on the local network), keeps those whose
 * product the cloud knows, and hands them to the scan callback. With a time-out, a scan that finds
 * nothing within {@link #SCAN_TIME_OUT_MILLIS} is reported as timed out and stops.
 */
public class DeviceFindBusiness {
    public static final String TAG = "DeviceFindBusiness";
    public static final String PATH_PRODUCT_FILTER = "/awss/enrollee/product/filter";
    public static final String PATH_PRODUCT_INFO = "/thing/detailInfo/queryProductInfoByProductKey";
    /**
     * One minute. The time-out acts only if nothing was found by then; a single earlier find makes
     * it do nothing, and the scan keeps running.
     */
    public static final long SCAN_TIME_OUT_MILLIS = 60 * 1000;

    /**
     * Fixed at construction; only startDeviceScanTimer reads it.
     */
    public final boolean isNeedTimeOut;
    /**
     * May be null, in which case found devices are only stored.
     */
    public ScanCallBack scanCallBack;
    /**
     * Gates every later step: discovery results, cloud answers and posted callbacks are all
     * dropped once it is false.
     */
    public boolean isScanning = false;
    /**
     * The devices found in this scan by their product key and device name (or mac).
     */
    public final Map<String, DeviceFindData> foundDevices = new LinkedHashMap<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Serves the static product-info path, which has no instance handler.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Stops the scan before telling the callback, so no late result reaches it after
     * onDeviceTimeOut.
     */
    public final Runnable timeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (isScanning && foundDevices.isEmpty()) {
                stopScan(null);
                if (scanCallBack != null) {
                    scanCallBack.onDeviceTimeOut();
                }
            }
        }
    };

    public DeviceFindBusiness(boolean isNeedTimeOut) {
        this.isNeedTimeOut = isNeedTimeOut;
    }

    public void setScanCallBack(ScanCallBack scanCallBack) {
        this.scanCallBack = scanCallBack;
    }

    /**
     * Starts a scan that times out when nothing is found.
     */
    public void startDeviceScanTimer(Context context) {
        startScan(context);
        // Removing any pending time-out first keeps repeated starts from stacking runnables; the
        // delay counts from this call.
        handler.removeCallbacks(timeOutRunnable);
        if (isNeedTimeOut) {
            handler.postDelayed(timeOutRunnable, SCAN_TIME_OUT_MILLIS);
        }
    }

    /**
     * Starts a scan that runs until it is stopped (the device list looks for devices not yet added).
     */
    public void startOtherDeviceScan(Context context) {
        startScan(context);
    }

    public void startScan(Context context) {
        if (context == null) {
            return;
        }
        // Each scan starts from an empty map, so devices found in an earlier scan are reported
        // again.
        synchronized (foundDevices) {
            foundDevices.clear();
        }
        // Set before the LAN list is fed in, because onDevicesFound ignores input while it is
        // false.
        isScanning = true;
        // Devices already online on the local network are reported at once rather than waiting for
        // discovery.
        List<DeviceInfo> lanDevices = LocalDeviceMgr.getInstance().getLanDevices();
        if (!lanDevices.isEmpty()) {
            onDevicesFound(lanDevices, DiscoveryType.LOCAL_ONLINE_DEVICE.getType());
        }
        LocalDeviceMgr.getInstance().startDiscovery(context, new IDiscoveryListener() {
            @Override
            public void onLocalDeviceFound(DeviceInfo deviceInfo) {
                // A single LAN device is wrapped in a list so both discovery paths share
                // onDevicesFound.
                List<DeviceInfo> one = new ArrayList<>();
                one.add(deviceInfo);
                onDevicesFound(one, DiscoveryType.LOCAL_ONLINE_DEVICE.getType());
            }

            @Override
            public void onEnrolleeDeviceFound(List<DeviceInfo> deviceInfos) {
                onDevicesFound(deviceInfos, DiscoveryType.BLE_ENROLLEE_DEVICE.getType());
            }
        });
    }

    public void stopBtScan(Context context) {
        LocalDeviceMgr.getInstance().stopDiscovery();
    }

    /**
     * Clears the flag first, so in-flight cloud answers and posted callbacks are dropped, then
     * cancels the time-out and the discovery.
     */
    public void stopScan(Context context) {
        isScanning = false;
        handler.removeCallbacks(timeOutRunnable);
        stopBtScan(context);
    }

    /**
     * New devices are asked of the cloud; the ones of a known product join the found list, and those not in it
     * before go to the callback (a device reported again while the cloud is asked is handed on once).
     */
    public void onDevicesFound(List<DeviceInfo> deviceInfos, final int type) {
        if (!isScanning || deviceInfos == null || deviceInfos.isEmpty()) {
            return;
        }
        // Keyed like foundDevices. The LinkedHashMap keeps discovery order and collapses
        // duplicates within one batch, e.g. two entries with pk "p1" and name "d1" become one key
        // "p1/d1".
        final Map<String, DeviceInfo> fresh = new LinkedHashMap<>();
        synchronized (foundDevices) {
            for (DeviceInfo info : deviceInfos) {
                // Entries without a product key cannot be asked about and are skipped.
                if (info == null || info.productKey == null) {
                    continue;
                }
                String key = keyOf(info.productKey, info.deviceName, info.mac);
                if (!foundDevices.containsKey(key)) {
                    fresh.put(key, info);
                }
            }
        }
        if (fresh.isEmpty()) {
            return;
        }
        // The request carries only the product key and device name of each device; the mac serves
        // only in the key.
        List<Map<String, Object>> iotDevices = new ArrayList<>();
        for (DeviceInfo info : fresh.values()) {
            Map<String, Object> device = new LinkedHashMap<>();
            device.put("productKey", info.productKey);
            device.put("deviceName", info.deviceName);
            iotDevices.add(device);
        }
        IoTRequest request = new IoTRequestBuilder()
                .setPath(PATH_PRODUCT_FILTER)
                .setApiVersion("1.0.8")
                .setAuthType("iotAuth")
                .addParam("iotDevices", iotDevices)
                .build();
        // A failure is only logged. The devices stay out of foundDevices, so a later report of the
        // same device asks the cloud again.
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                ALog.w(TAG, "product filter failed: " + e);
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse response) {
                if (response.getCode() != 200 || response.getData() == null) {
                    ALog.w(TAG, "product filter answered " + response.getCode() + " " + response.getMessage());
                    return;
                }
                // The answer is read as a JSON array of known products. Each product is matched
                // back to this batch by product key and device name, where two null names also
                // match.
                JSONArray known = JSON.parseArray(String.valueOf(response.getData()));
                final List<DeviceFindData> added = new ArrayList<>();
                synchronized (foundDevices) {
                    for (int i = 0; i < known.size(); i++) {
                        JSONObject product = known.getJSONObject(i);
                        for (Map.Entry<String, DeviceInfo> entry : fresh.entrySet()) {
                            DeviceInfo info = entry.getValue();
                            // The containsKey check under the lock keeps a device that another
                            // in-flight request added meanwhile from being stored or reported
                            // twice.
                            if (info.productKey.equals(product.getString("productKey"))
                                    && same(info.deviceName, product.getString("deviceName"))
                                    && !foundDevices.containsKey(entry.getKey())) {
                                // A device that matches several product entries is stored and
                                // reported only for the first, since its key is present
                                // afterwards.
                                foundDevices.put(entry.getKey(), findDataOf(info, product, type));
                                added.add(foundDevices.get(entry.getKey()));
                            }
                        }
                    }
                }
                if (added.isEmpty()) {
                    return;
                }
                // Delivered on the main thread and rechecked there, so a scan stopped after the
                // answer arrived reports nothing.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isScanning && scanCallBack != null) {
                            scanCallBack.onScanFilterSuccess(added);
                        }
                    }
                });
            }
        });
    }

    /**
     * Copies the device centre fields as they are and the product fields from the cloud entry.
     * isLocal marks the device as found nearby, and type records which discovery path found it.
     */
    public static DeviceFindData findDataOf(DeviceInfo info, JSONObject product, int type) {
        DeviceFindData data = new DeviceFindData();
        data.productKey = info.productKey;
        data.deviceName = info.deviceName;
        data.mac = info.mac;
        data.iotId = info.iotId;
        data.id = info.id;
        data.deviceId = info.deviceId;
        data.token = info.token;
        data.devType = info.devType;
        data.regIotId = info.regIotId;
        data.addDeviceFrom = info.addDeviceFrom;
        data.type = type;
        data.productId = product.getString("productId");
        data.productName = product.getString("name");
        data.image = product.getString("image");
        data.categoryKey = product.getString("categoryKey");
        // the cloud names the product's network (NET_BT, ...); the pages choose how to add it by its code
        if (product.getString("netType") != null) {
            data.netType = DeviceData.getNetTypeInt(product.getString("netType"));
        }
        data.isLocal = true;
        return data;
    }

    /**
     * Uses the device name when present, else the mac: ("p1", null, "AA:BB") gives "p1/AA:BB", and
     * with a null mac as well the key is "p1/null".
     */
    public static String keyOf(String productKey, String deviceName, String mac) {
        return productKey + "/" + (deviceName != null ? deviceName : mac);
    }

    /**
     * Null-safe equality: null equals only null.
     */
    private static boolean same(String left, String right) {
        return left == null ? right == null : left.equals(right);
    }

    /**
     * Asks the cloud about the product of a scanned code or a found device; the answer goes to the
     * callback with the device name set.
     */
    public static void onScanProductInfo(String productKey, final String deviceName, final ScanQRCodeCallBack callBack) {
        // A null callback makes this a no-op. An empty product key fails at once with a null
        // message, on the caller's thread rather than the main thread.
        if (callBack == null) {
            return;
        }
        if (productKey == null || productKey.isEmpty()) {
            callBack.onScanQRCodeFilterFail(null);
            return;
        }
        IoTRequest request = new IoTRequestBuilder()
                .setPath(PATH_PRODUCT_INFO)
                .setApiVersion("1.1.1")
                .setAuthType("iotAuth")
                .addParam("productKey", productKey)
                .build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, final Exception e) {
                // Both outcomes of the request are posted to the main thread.
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onScanQRCodeFilterFail(e == null ? null : e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, final IoTResponse response) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        answer(response, deviceName, callBack);
                    }
                });
            }
        });
    }

    /** The product of a scanned code as its callers read it, on the main thread: they show it at once. */
    private static void answer(IoTResponse response, String deviceName, ScanQRCodeCallBack callBack) {
        // Same rule as the bind path: a non-200 code or no data fails with the localized message,
        // else the plain message.
        if (response.getCode() != 200 || response.getData() == null) {
            callBack.onScanQRCodeFilterFail(response.getLocalizedMsg() != null ? response.getLocalizedMsg() : response.getMessage());
            return;
        }
        // The data is turned into a string and parsed as DistributionData. The device name passed
        // in then replaces whatever the cloud returned for it.
        DistributionData data = JSON.parseObject(String.valueOf(response.getData()), DistributionData.class);
        if (data == null) {
            callBack.onScanQRCodeFilterFail(null);
            return;
        }
        data.deviceName = deviceName;
        callBack.onScanQRCodeFilterSuccess(data);
    }
}
