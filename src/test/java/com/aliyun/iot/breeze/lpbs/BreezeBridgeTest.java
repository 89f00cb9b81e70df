/*
 * Drives the Breeze plugin of the local bridge through discovery, connection and one request under
 * Robolectric, with a BreezeDeviceStandIn object as the remote device. Discovery gets the object's
 * advertisement on every registered scan callback. The connect keeps getting it until a GATT
 * client exists; the object's service and callback are then installed on that shadow GATT before
 * the connection is fired. The request's reply and the payload the device received are both
 * checked. waitFor advances the main looper and sleeps in small steps, so work posted to the main
 * thread and work on other threads both progress.
 */
package com.aliyun.iot.breeze.lpbs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.aliyun.alink.linksdk.alcs.lpbs.bridge.IPalBridge;
import com.aliyun.alink.linksdk.alcs.lpbs.bridge.IPalConnect;
import com.aliyun.alink.linksdk.alcs.lpbs.data.PalConnectParams;
import com.aliyun.alink.linksdk.alcs.lpbs.data.PalDiscoveryDeviceInfo;
import com.aliyun.alink.linksdk.alcs.lpbs.data.PalInitData;
import com.aliyun.alink.linksdk.alcs.lpbs.data.PalReqMessage;
import com.aliyun.alink.linksdk.alcs.lpbs.data.PalRspMessage;
import com.aliyun.alink.linksdk.alcs.lpbs.plugin.PluginConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import devicestandin.BreezeDeviceStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BreezeBridgeTest {
    private static final String MAC = "AA:BB:CC:DD:EE:51";

    /**
     * The local bridge's Breeze plugin finds a Breeze device by a scan, connects it (through the mix layer and
     * Breeze's connector) and sends it a request, whose answer comes back.
     */
    @Test
    public void aBreezeDeviceIsDiscoveredConnectedAndAnswers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf((Application) context).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothDevice remote = adapter.getRemoteDevice(MAC);
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        // Discovery reports 0x1234 as the productModel in decimal: 0x1234 is 4660, the string
        // asserted below.
        BreezeDeviceStandIn standIn = new BreezeDeviceStandIn(MAC, 0x1234);
        // For each request the device answers with "ok:" before the request's text, so "hello"
        // comes back as "ok:hello".
        standIn.reply = payload -> ("ok:" + new String(payload, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);

        Plugin plugin = new Plugin();
        PluginConfig config = new PluginConfig();
        config.context = context;
        // startPlugin must succeed before getPalBridge and initBridge are used.
        assertTrue(plugin.startPlugin(Plugin.ID, config));
        IPalBridge bridge = plugin.getPalBridge();
        bridge.initBridge(new PalInitData());

        AtomicReference<PalDiscoveryDeviceInfo> found = new AtomicReference<>();
        // compareAndSet keeps only the first discovery result, because the advertisement can reach
        // several scan callbacks.
        bridge.getPalDiscovery().startDiscovery(5000, info -> found.compareAndSet(null, info));
        advertise(scanner, standIn, remote);
        waitFor(() -> found.get() != null);
        // The id is upper-cased before the comparison, so the bridge may report the MAC in either
        // case.
        assertEquals(MAC, found.get().deviceInfo.deviceId.toUpperCase());
        assertEquals("4660", found.get().deviceInfo.productModel);
        bridge.getPalDiscovery().stopDiscovery();

        IPalConnect connect = bridge.getPalConnect(found.get().deviceInfo);
        PalConnectParams params = new PalConnectParams();
        params.deviceInfo = found.get().deviceInfo;
        AtomicReference<Integer> loaded = new AtomicReference<>();
        // Only the result code is kept; the assertions below expect 0 from a connection that then
        // reports as connected.
        connect.startConnect(params, (code, data, info) -> loaded.set(code));
        // The loop sends the advertisement again on every pass and ends once a GATT client exists
        // for the remote device.
        waitFor(() -> {
            // the device goes on advertising until the phone connects
            for (ScanCallback scan : shadowOf(scanner).getScanCallbacks()) {
                scan.onScanResult(1, standIn.advertisement(remote));
            }
            return !shadowOf(remote).getBluetoothGatts().isEmpty();
        });
        // The newest GATT client on the remote is used; older ones, if any, are left as they are.
        BluetoothGatt gatt = shadowOf(remote).getBluetoothGatts().get(shadowOf(remote).getBluetoothGatts().size() - 1);
        // The service and notification permissions are set up before notifyConnection, so they
        // already exist when the connection is reported.
        shadowOf(gatt).addDiscoverableService(standIn.service());
        for (BluetoothGattCharacteristic characteristic : standIn.service().getCharacteristics()) {
            shadowOf(gatt).allowCharacteristicNotification(characteristic);
        }
        // attach takes the connector's GATT callback and returns the one installed, so this GATT's
        // events pass through the device object.
        shadowOf(gatt).setGattCallback(standIn.attach(shadowOf(gatt).getGattCallback()));
        shadowOf(gatt).notifyConnection(MAC);
        waitFor(() -> loaded.get() != null);
        assertEquals(0, (int) loaded.get());
        assertTrue(connect.isDeviceConnected(found.get().deviceInfo));

        PalReqMessage request = new PalReqMessage();
        request.payload = "hello".getBytes(StandardCharsets.UTF_8);
        AtomicReference<PalRspMessage> answer = new AtomicReference<>();
        // A true return means the request was accepted; the answer arrives later through
        // answer::set.
        assertTrue(connect.asyncSendRequest(request, answer::set));
        waitFor(() -> answer.get() != null);
        assertEquals(0, answer.get().code);
        assertEquals("ok:hello", new String(answer.get().payload, StandardCharsets.UTF_8));
        // The first recorded request must be exactly the UTF-8 bytes of "hello", so the payload
        // crosses the link unchanged.
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), standIn.requests.get(0));
    }

    /** The radio: the stand-in's advertisement reaches the scans running once one is. */
    private static void advertise(BluetoothLeScanner scanner, BreezeDeviceStandIn standIn, BluetoothDevice remote) throws Exception {
        // Scan callbacks exist only once discovery is scanning; an advertisement sent earlier
        // would reach no callback, so the helper waits for at least one.
        waitFor(() -> !shadowOf(scanner).getScanCallbacks().isEmpty());
        for (ScanCallback scan : shadowOf(scanner).getScanCallbacks()) {
            scan.onScanResult(1, standIn.advertisement(remote));
        }
    }

    /**
     * Gives the condition about 8 seconds of wall-clock time; each pass idles the main looper 5 ms
     * and sleeps 5 ms, so there are at most about 1600 passes.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // the main looper's clock goes with the test's time, so posted delays run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            Thread.sleep(5);
        }
        // The condition is checked once more after the loop, so a condition met on the last pass
        // still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
