/*
 * Checks the connector's failure path for a protocol 6 device that is connected without connect
 * parameters. The BreezeDeviceStandIn advertisement is copied with its version and feature bytes
 * rewritten, and it is fed to every scan callback until a GATT client exists. The device's service
 * and callback are then installed on that GATT, the connection is fired, and the test waits for
 * the connect callback. The device's system reply refuses the access-info confirmation, and the
 * test expects code 1 and no connected device.
 */
package com.aliyun.iot.breeze.lpbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;

import com.aliyun.alink.linksdk.alcs.lpbs.bridge.IPalBridge;
import com.aliyun.alink.linksdk.alcs.lpbs.bridge.IPalConnect;
import com.aliyun.alink.linksdk.alcs.lpbs.data.PalDeviceInfo;
import com.aliyun.alink.linksdk.alcs.lpbs.data.PalInitData;
import com.aliyun.alink.linksdk.alcs.lpbs.plugin.PluginConfig;
import com.aliyun.iot.breeze.TLV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import devicestandin.BreezeDeviceStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectorTest {
    private static final String MAC = "AA:BB:CC:DD:EE:56";

    /**
     * A protocol 6 device, connected without connect parameters, that does not confirm the access-info exchange is
     * reported failed and is not left connected.
     */
    @Test
    public void anUnconfirmedProtocol6DeviceIsReportedFailedAndNotLeftConnected() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf((Application) context).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothDevice remote = adapter.getRemoteDevice(MAC);
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        BreezeDeviceStandIn standIn = new BreezeDeviceStandIn(MAC, 0x1234);
        // the device answers the access-info block (12) with its flag (1) at 0: not confirmed
        standIn.sysReply = query -> TLV.toPayload(Collections.singletonList(new TLV.Element((byte) 12,
                TLV.toPayload(Collections.singletonList(new TLV.Element((byte) 1, new byte[]{0}))))));
        // The record's raw bytes are edited and reparsed with ScanRecord.parseFromBytes, so the
        // new ScanResult carries the changed version and mask.
        byte[] record = standIn.advertisement(remote).getScanRecord().getBytes();
        record[7] = 0x06; // the protocol version, after the flags, the length, the type and the company id
        record[8] = 0x40; // the feature mask: bound
        // ScanResult takes the signal strength, here -50, and a timestamp in elapsed-realtime
        // nanoseconds.
        ScanResult advertisement = new ScanResult(remote, ScanRecord.parseFromBytes(record), -50, SystemClock.elapsedRealtimeNanos());

        Plugin plugin = new Plugin();
        PluginConfig config = new PluginConfig();
        config.context = context;
        // The auth provider answers each request at once with the info and null, so the connect
        // never waits on an authorization lookup.
        config.authProvider = (info, path, params, listener) -> listener.onComplete(info, null);
        assertTrue(plugin.startPlugin(Plugin.ID, config));
        IPalBridge bridge = plugin.getPalBridge();
        bridge.initBridge(new PalInitData());
        // The device info is built by hand and not found by discovery, so the connector has to
        // scan for the MAC itself.
        PalDeviceInfo info = new PalDeviceInfo("4660", MAC, null, MAC);
        IPalConnect connect = bridge.getPalConnect(info);
        AtomicReference<Integer> loaded = new AtomicReference<>();
        // Null connect parameters are the case under test.
        connect.startConnect(null, (code, data, deviceInfo) -> loaded.set(code));
        // Both waits use this one base: up to 8000 ms for the GATT client, then until base plus
        // 16000 ms for the result, so the second wait gets what the first left of 16 seconds.
        long deadline = System.currentTimeMillis() + 8000;
        while (shadowOf(remote).getBluetoothGatts().isEmpty() && System.currentTimeMillis() < deadline) {
            for (ScanCallback scan : shadowOf(scanner).getScanCallbacks()) {
                scan.onScanResult(1, advertisement);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            Thread.sleep(5);
        }
        // One client is expected; if the first loop timed out with none, get(0) throws and the
        // test fails here.
        BluetoothGatt gatt = shadowOf(remote).getBluetoothGatts().get(0);
        shadowOf(gatt).addDiscoverableService(standIn.service());
        for (BluetoothGattCharacteristic characteristic : standIn.service().getCharacteristics()) {
            shadowOf(gatt).allowCharacteristicNotification(characteristic);
        }
        // From here on, connection events pass through the device object, which is how it answers
        // the access-info exchange.
        shadowOf(gatt).setGattCallback(standIn.attach(shadowOf(gatt).getGattCallback()));
        shadowOf(gatt).notifyConnection(MAC);
        while (loaded.get() == null && System.currentTimeMillis() < deadline + 8000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            Thread.sleep(5);
        }
        // Code 1 is what the connect callback must report for the refused confirmation; a success
        // code or no callback at all fails here.
        assertEquals(Integer.valueOf(1), loaded.get());
        // Reporting the failure is not enough; the connector must also not keep the device
        // connected.
        assertFalse(connect.isDeviceConnected(info));
    }
}
