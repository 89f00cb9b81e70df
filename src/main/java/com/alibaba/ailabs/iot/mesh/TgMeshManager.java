/*
 * Keeps one process-wide instance that holds two things: a single GATT connection to a proxy node,
 * and a map of the account's Bluetooth mesh devices keyed by iotId. connect drops any earlier link
 * and calls connectGatt on the proxy's MAC; the GATT callback sets mConnected only when discovery
 * finds the mesh proxy service, and a disconnect or a failed discovery clears it.
 * refreshSIGMeshNodeList fetches one page of bindings and updates the map, which isLowPowerDevice
 * reads.
 */
package com.alibaba.ailabs.iot.mesh;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ailabs.iot.mesh.bean.ConnectionParams;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ble.util.BtUuid;
import com.aliyun.iot.ble.util.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The phone's place in the Bluetooth mesh network: the link to the proxy node it joins the
 * network through (a GATT connection to a node offering the mesh proxy service), and the mesh
 * nodes of the account (its bound Bluetooth devices, from /uc/listBindingByAccount).
 */
public class TgMeshManager {
    private static final String TAG = "TgMeshManager";
    public static final String NET_TYPE_BT = "NET_BT";

    /**
     * Created eagerly with the class, and getInstance always returns it.
     */
    private static final TgMeshManager INSTANCE = new TgMeshManager();

    /**
     * Written from the API client's callback and read by isLowPowerDevice, hence a concurrent map;
     * each value is that device's JSON object from the binding list.
     */
    private final Map<String, JSONObject> mNodes = new ConcurrentHashMap<>();
    /**
     * The params of the last connect, kept even when connect gave up, so reconnect tries them
     * again.
     */
    private ConnectionParams mParams;
    private BluetoothGatt mProxyGatt;
    /**
     * Set from the GATT callback and read from any thread; it is true only from a successful
     * discovery of the proxy service until the link drops or disconnect runs.
     */
    private volatile boolean mConnected;

    public static TgMeshManager getInstance() {
        return INSTANCE;
    }

    public boolean isConnected() {
        return mConnected;
    }

    /** Joins the network through the proxy node the params name. */
    public synchronized void connect(ConnectionParams params) {
        // Any earlier proxy link is torn down first, so at most one GATT object is open. mParams
        // is stored before the checks below, so a later reconnect can retry these params.
        disconnect();
        mParams = params;
        String mac = params == null ? null : params.getDirectConnectionProxyNodeMacAddress();
        Context context = AApplication.getInstance();
        BluetoothManager manager = context == null ? null : (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        // A missing MAC, app context or adapter, or Bluetooth switched off only logs and returns,
        // and mConnected stays false.
        if (TextUtils.isEmpty(mac) || adapter == null || !adapter.isEnabled()) {
            Log.w(TAG, "connect: no proxy node or bluetooth disabled");
            return;
        }
        // The MAC is upper-cased because getRemoteDevice accepts a Bluetooth address only in
        // upper-case hex.
        BluetoothDevice proxy = adapter.getRemoteDevice(mac.toUpperCase());
        mProxyGatt = proxy.connectGatt(context, false, mProxyCallback);
    }

    /** Joins the network again the way it was last joined. */
    public void reconnect() {
        // Does nothing before the first connect.
        if (mParams != null) {
            connect(mParams);
        }
    }

    public synchronized void disconnect() {
        // The flag is cleared first; the GATT object is both disconnected and closed, then
        // forgotten, so the next connect opens a new one.
        mConnected = false;
        if (mProxyGatt != null) {
            mProxyGatt.disconnect();
            mProxyGatt.close();
            mProxyGatt = null;
        }
    }

    public boolean isLowPowerDevice(String iotId) {
        JSONObject node = iotId == null ? null : mNodes.get(iotId);
        // A null iotId or an unknown device counts as not low power, and fastjson's
        // getBooleanValue gives false when the lowPower key is absent.
        return node != null && node.getBooleanValue("lowPower");
    }

    /** Reloads the account's mesh nodes from the cloud. */
    public void refreshSIGMeshNodeList() {
        Map<String, Object> params = new HashMap<>();
        // Only the first page, of at most 200 bindings, is requested, so bindings beyond it are
        // never loaded.
        params.put("pageNo", 1);
        params.put("pageSize", 200);
        IoTRequest request = new IoTRequestBuilder().setPath("/uc/listBindingByAccount").setApiVersion("1.0.2")
                .setAuthType("iotAuth").setParams(params).build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                Log.w(TAG, "refreshSIGMeshNodeList failed", e);
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse response) {
                // A code other than 200, or a reply without data, leaves the map exactly as it
                // was.
                if (response.getCode() != 200 || response.getData() == null) {
                    Log.w(TAG, "refreshSIGMeshNodeList: " + response.getCode() + " " + response.getMessage());
                    return;
                }
                // The data is turned into text and parsed again; the bindings sit in the page
                // object's data array.
                JSONObject page = JSON.parseObject(response.getData().toString());
                JSONArray devices = page == null ? null : page.getJSONArray("data");
                Map<String, JSONObject> nodes = new HashMap<>();
                for (int i = 0; devices != null && i < devices.size(); i++) {
                    JSONObject device = devices.getJSONObject(i);
                    // Only NET_BT entries that have an iotId are kept, and a later entry with the
                    // same iotId replaces an earlier one.
                    if (NET_TYPE_BT.equals(device.getString("netType")) && device.getString("iotId") != null) {
                        nodes.put(device.getString("iotId"), device);
                    }
                }
                // The map is updated in place, first dropping devices that are no longer bound and
                // then adding or replacing the rest, so a device that is on both the old and the
                // new list never goes missing while readers look.
                mNodes.keySet().retainAll(nodes.keySet());
                mNodes.putAll(nodes);
            }
        });
    }

    private final BluetoothGattCallback mProxyCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Only a successful connection goes on to discovery; a connected state with an error
            // status is ignored.
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mConnected = false;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // The service UUID is built from the 16-bit MESH_PROXY_SERVICE number written as four
            // hex digits, so a value of 0x2A gives "002A", which is then passed to Util.toUuid.
            mConnected = status == BluetoothGatt.GATT_SUCCESS
                    && gatt.getService(Util.toUuid(String.format("%04X", BtUuid.MESH_PROXY_SERVICE))) != null;
            if (!mConnected) {
                Log.w(TAG, "the proxy node offers no mesh proxy service");
                // The link is only disconnected here; the GATT object stays in mProxyGatt until
                // the next disconnect or connect closes it.
                gatt.disconnect();
            }
        }
    };
}
