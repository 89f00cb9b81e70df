/*
 * Finds devices near the phone and asks the cloud about them, over three paths that share one
 * singleton. A Bluetooth LE scan collects Breeze enrollees by MAC in mEnrollees and caches product
 * keys by model id in mProductKeys, reporting the whole list on each change. getDeviceToken
 * repeats a token request until an answer comes or a deadline passes. Batch discovery polls the
 * cloud's enrollee list while mBatchSearcher still names its session. Starting a scan stops the
 * one before it, and starting a batch discovery replaces the running one.
 */
package com.aliyun.alink.business.devicecenter.api.discovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.devicecenter.api.add.BatchDiscoveryParams;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.add.LinkType;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.breeze.BreezeScanRecord;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the devices near the phone: Bluetooth devices that advertise the Breeze record and wait to
 * be provisioned (BLE_ENROLLEE_DEVICE), their product key asked of the cloud by the model id they
 * advertise; and asks the cloud for the bind token a provisioned device reported.
 */
public class LocalDeviceMgr {
    public static final String TAG = "LocalDeviceMgr";
    /** The manufacturer id under which a Breeze device advertises its record. */
    public static final int BREEZE_MANUFACTURER_ID = 424;
    public static final String TOKEN_PATH = "/living/awss/token/bind/get";
    /** The devices waiting to be provisioned that a provisioned device found and told the cloud of. */
    public static final String ENROLLEE_LIST_PATH = "/awss/enrollee/list/get";
    /**
     * Milliseconds from one enrollee-list answer to the next request; the next poll is scheduled
     * only after an answer, so requests never overlap.
     */
    public static final long BATCH_POLL_INTERVAL = 2000;
    /** The product key of a Breeze model id. */
    public static final String PRODUCT_KEY_PATH = "/thing/productInfo/queryProductKey";

    private static final LocalDeviceMgr sInstance = new LocalDeviceMgr();

    /**
     * Every listener except the batch-discovery one is called through this handler, on the main
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Bluetooth enrollees keyed by MAC: a device that advertises again replaces its entry but
     * keeps its place in first-seen order. The map is cleared at each scan start.
     */
    private final Map<String, DeviceInfo> mEnrollees = new LinkedHashMap<>();
    private final List<DeviceInfo> mLanDevices = new ArrayList<>();
    /** Product keys by model id, as the cloud answered; a model id asked for and not answered yet maps to null. */
    private final Map<String, String> mProductKeys = new HashMap<>();
    /**
     * Set together with mScanCallback by startBleScan and cleared together by stopDiscovery; both
     * are null while no scan runs.
     */
    private BluetoothLeScanner mScanner;
    /** The batch discovery running now, by "productKey/deviceName" of the device that searches. */
    private String mBatchSearcher;
    private ScanCallback mScanCallback;

    public static LocalDeviceMgr getInstance() {
        return sInstance;
    }

    /**
     * The listener gets the whole list of enrollees found so far, on the main thread, each time a
     * device is seen or a product key arrives.
     */
    public void startDiscovery(Context context, final IDiscoveryListener listener) {
        startBleScan(context, null, new Found() {
            @Override
            public void onFound(List<DeviceInfo> enrollees) {
                listener.onEnrolleeDeviceFound(enrollees);
            }
        });
    }

    /**
     * Only devices whose model id equals filter's "productId" (compared as text) are kept; a
     * filter without that key keeps all devices.
     */
    public void startDiscoveryWithFilter(Context context, final Map<String, Object> filter, final IDiscoveryListener listener) {
        startBleScan(context, filter, new Found() {
            @Override
            public void onFound(List<DeviceInfo> enrollees) {
                listener.onEnrolleeDeviceFound(enrollees);
            }
        });
    }

    /**
     * Only BLE_ENROLLEE_DEVICE is served: if types lacks it, nothing starts and the listener never
     * hears anything; other kinds in the set are ignored.
     */
    public void startDiscovery(Context context, EnumSet<DiscoveryType> types, Map<String, Object> filter,
                               final IDeviceDiscoveryListener listener) {
        if (types == null || !types.contains(DiscoveryType.BLE_ENROLLEE_DEVICE)) {
            return;
        }
        startBleScan(context, filter, new Found() {
            @Override
            public void onFound(List<DeviceInfo> enrollees) {
                listener.onDeviceFound(DiscoveryType.BLE_ENROLLEE_DEVICE, enrollees);
            }
        });
    }

    /**
     * Touches the scanner only when a scan runs; either way both fields are cleared, so the next
     * start begins afresh.
     */
    public synchronized void stopDiscovery() {
        if (mScanner != null && mScanCallback != null) {
            try {
                mScanner.stopScan(mScanCallback);
            } catch (SecurityException | IllegalStateException e) {
                // the adapter went off: the scan ended with it
            }
        }
        mScanner = null;
        mScanCallback = null;
    }

    /** The devices found online on the local network. */
    public synchronized List<DeviceInfo> getLanDevices() {
        return new ArrayList<>(mLanDevices);
    }

    /**
     * A success hands over only result.token, which is null when the answer carried a bindResult
     * but no token; a failure hands over the error's message.
     */
    public void getDeviceToken(Context context, String productKey, String deviceName, int timeout, int interval,
                               final IOnDeviceTokenGetListener listener) {
        GetTokenParams params = new GetTokenParams();
        params.productKey = productKey;
        params.deviceName = deviceName;
        params.timeout = timeout;
        params.interval = interval;
        getDeviceToken(context, params, new IOnTokenGetListerner() {
            @Override
            public void onSuccess(GetTokenResult result) {
                listener.onSuccess(result.token);
            }

            @Override
            public void onFail(DCErrorCode errorCode) {
                listener.onFail(errorCode.msg);
            }
        });
    }

    /**
     * Asks the cloud for the device's bind token, again every interval until it answers or the
     * timeout has passed.
     */
    public void getDeviceToken(Context context, final GetTokenParams params, final IOnTokenGetListerner listener) {
        // For example, with timeout 10000 and interval 3000 ms and instant failures, requests go
        // out at 0, 3000, 6000 and 9000 ms; after the last one fails, 9000 + 3000 is not below
        // 10000, so onFail follows.
        final long deadline = System.currentTimeMillis() + params.timeout;
        requestToken(params, deadline, listener);
    }

    private void requestToken(final GetTokenParams params, final long deadline, final IOnTokenGetListerner listener) {
        IoTRequest request = new IoTRequestBuilder()
                .setPath(TOKEN_PATH)
                .setApiVersion("1.0.0")
                .setAuthType("iotAuth")
                .addParam("productKey", params.productKey)
                .addParam("deviceName", params.deviceName)
                .build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                retryOrFail(params, deadline, listener, new DCErrorCode("GET_TOKEN_FAIL", 0).setMsg(String.valueOf(e)));
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse response) {
                GetTokenResult result = null;
                // A code other than 200, or no data, leaves result null, and the request is
                // repeated or failed.
                if (response.getCode() == 200 && response.getData() != null) {
                    result = JSON.parseObject(String.valueOf(response.getData()), GetTokenResult.class);
                }
                // An answer counts once it carries a token or a non-zero bindResult; an answer
                // with neither is treated like no answer.
                if (result != null && (result.token != null || result.bindResult != 0)) {
                    final GetTokenResult found = result;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(found);
                        }
                    });
                } else {
                    retryOrFail(params, deadline, listener,
                            new DCErrorCode(String.valueOf(response.getCode()), 0).setMsg(response.getMessage()));
                }
            }
        });
    }

    private void retryOrFail(final GetTokenParams params, final long deadline, final IOnTokenGetListerner listener,
                             final DCErrorCode error) {
        // A retry is scheduled only if it would start before the deadline; the error passed on at
        // the end is the one from the last attempt.
        if (System.currentTimeMillis() + params.interval < deadline) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestToken(params, deadline, listener);
                }
            }, params.interval);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFail(error);
                }
            });
        }
    }

    /**
     * Asks the cloud, every BATCH_POLL_INTERVAL until stopped, for the devices of
     * enrolleeProductKey that the provisioned device found; each answer is reported whole as
     * CLOUD_ENROLLEE_DEVICE. A failed request ends the discovery with subcode 9201.
     */
    public void startBatchDiscovery(Context context, final BatchDiscoveryParams params, final IDiscovery listener) {
        final String searcher = params.productKey + "/" + params.deviceName;
        synchronized (this) {
            // A new start replaces any running session; that session's pending polls then no
            // longer match and stop on their own.
            mBatchSearcher = searcher;
        }
        pollEnrollees(params, searcher, listener);
    }

    public synchronized void stopBatchDiscovery(String productKey, String deviceName) {
        // Compared by value, so callers may pass their own strings; a stop for a device that is
        // not the current searcher changes nothing.
        if ((productKey + "/" + deviceName).equals(mBatchSearcher)) {
            mBatchSearcher = null;
        }
    }

    private synchronized boolean batchRunning(String searcher) {
        // each start builds its own key, so only the polls of the current session match it
        return searcher == mBatchSearcher;
    }

    /**
     * The next poll is scheduled only after a successful answer, so a failed request ends the
     * loop.
     */
    private void pollEnrollees(final BatchDiscoveryParams params, final String searcher, final IDiscovery listener) {
        IoTRequest request = new IoTRequestBuilder()
                .setPath(ENROLLEE_LIST_PATH)
                .setApiVersion("1.0.0")
                .setAuthType("iotAuth")
                .addParam("productKey", params.productKey)
                .addParam("deviceName", params.deviceName)
                .addParam("enrolleeProductKey", params.enrolleeProductKey)
                .build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                batchFailed(searcher, listener, String.valueOf(e));
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse response) {
                // An answer that arrives after a stop or restart is dropped without being
                // reported.
                if (!batchRunning(searcher)) {
                    return;
                }
                if (response.getCode() != 200) {
                    batchFailed(searcher, listener, response.getMessage());
                    return;
                }
                // An answer without data is reported as an empty list rather than skipped.
                List<DeviceInfo> found = response.getData() == null ? new ArrayList<DeviceInfo>()
                        : JSON.parseArray(String.valueOf(response.getData()), DeviceInfo.class);
                // Called directly from the request callback, not posted through mHandler as the
                // other listeners are.
                listener.onDeviceFound(DiscoveryType.CLOUD_ENROLLEE_DEVICE, found);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because a stop may come during the wait.
                        if (batchRunning(searcher)) {
                            pollEnrollees(params, searcher, listener);
                        }
                    }
                }, BATCH_POLL_INTERVAL);
            }
        });
    }

    /**
     * Reports only for the current session, so a failure of a replaced or stopped session stays
     * silent; no poll follows either way.
     */
    private void batchFailed(String searcher, IDiscovery listener, String message) {
        if (batchRunning(searcher)) {
            listener.onFail(new DCErrorCode("BATCH_DISCOVERY_FAIL", 9201).setMsg(message));
        }
    }

    private interface Found {
        void onFound(List<DeviceInfo> enrollees);
    }

    /**
     * Stops any running scan and forgets its devices first, so each start reports only what it
     * sees itself; the product-key cache survives. With no adapter, Bluetooth off or no LE scanner
     * it returns without error, and the listener never hears anything.
     */
    private synchronized void startBleScan(Context context, final Map<String, Object> filter, final Found found) {
        stopDiscovery();
        mEnrollees.clear();
        BluetoothManager manager = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null || !adapter.isEnabled() || adapter.getBluetoothLeScanner() == null) {
            return;
        }
        mScanner = adapter.getBluetoothLeScanner();
        mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // Results without a Breeze record, or whose model id the filter rejects, are
                // ignored.
                DeviceInfo device = toEnrollee(result);
                if (device == null || !matches(device, filter)) {
                    return;
                }
                boolean ask;
                synchronized (LocalDeviceMgr.this) {
                    // The null placeholder marks a model id as asked, so repeated advertisements
                    // start only one cloud request per model id; the device takes the cached key,
                    // which stays null until the answer comes.
                    ask = !mProductKeys.containsKey(device.productId);
                    if (ask) {
                        mProductKeys.put(device.productId, null);
                    }
                    device.productKey = mProductKeys.get(device.productId);
                    mEnrollees.put(device.mac, device);
                }
                if (ask) {
                    askProductKey(device.productId, found);
                }
                // Reported on every accepted scan result, even for a device already listed, so the
                // listener gets the same list many times.
                report(found);
            }
        };
        mScanner.startScan(mScanCallback);
    }

    private void report(final Found found) {
        final List<DeviceInfo> all;
        synchronized (this) {
            // The list is copied, but the DeviceInfo objects in it are shared, so a later
            // product-key answer also changes devices already reported.
            all = new ArrayList<>(mEnrollees.values());
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                found.onFound(all);
            }
        });
    }

    /** Asks the cloud for the product key of a model id; the devices found of it are reported again with it. */
    private void askProductKey(final String productId, final Found found) {
        IoTRequest request = new IoTRequestBuilder()
                .setPath(PRODUCT_KEY_PATH)
                .setApiVersion("1.1.4")
                .setAuthType("iotAuth")
                .addParam("productId", productId)
                .build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                // A failed request drops the placeholder, so the next device of this model id asks
                // again.
                forget(productId);
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse response) {
                if (response.getCode() != 200 || response.getData() == null) {
                    forget(productId);
                    return;
                }
                // The response data is taken as the product key just as its text reads.
                String productKey = String.valueOf(response.getData());
                synchronized (LocalDeviceMgr.this) {
                    mProductKeys.put(productId, productKey);
                    // Fills the key into every found device of this model id, including devices
                    // seen before the answer came.
                    for (DeviceInfo device : mEnrollees.values()) {
                        if (productId.equals(device.productId)) {
                            device.productKey = productKey;
                        }
                    }
                }
                report(found);
            }
        });
    }

    /** A model id the cloud did not answer for is asked again when a device of it is found next. */
    private synchronized void forget(String productId) {
        // Only a pending null placeholder is removed; a key the cloud already answered stays
        // cached.
        if (mProductKeys.get(productId) == null) {
            mProductKeys.remove(productId);
        }
    }

    private static DeviceInfo toEnrollee(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        // The manufacturer data under id 424 goes to BreezeScanRecord; a result without it, or one
        // the parser turns into null, gives no device.
        byte[] data = record == null ? null : record.getManufacturerSpecificData(BREEZE_MANUFACTURER_ID);
        BreezeScanRecord breeze = data == null ? null : BreezeScanRecord.parse(data);
        if (breeze == null) {
            return null;
        }
        DeviceInfo device = new DeviceInfo();
        // The model id is kept as text in productId, the form the filter and mProductKeys both
        // compare with.
        device.productId = String.valueOf(breeze.getModelId());
        device.mac = breeze.getMacWithColon();
        device.linkType = LinkType.ALI_BLE.getName();
        device.devType = "ble_subtype_" + breeze.getSubType();
        return device;
    }

    private static boolean matches(DeviceInfo device, Map<String, Object> filter) {
        if (filter == null) {
            return true;
        }
        Object productId = filter.get("productId");
        return productId == null || String.valueOf(productId).equals(device.productId);
    }
}
