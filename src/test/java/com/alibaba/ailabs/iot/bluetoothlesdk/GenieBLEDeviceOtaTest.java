package com.alibaba.ailabs.iot.bluetoothlesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;

import com.alibaba.ailabs.iot.aisbase.callback.IActionListener;
import com.alibaba.ailabs.iot.aisbase.channel.LayerState;
import com.alibaba.ailabs.iot.aisbase.plugin.ota.IOTAPlugin;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import datasource.implemention.data.DeviceVersionInfo;
import devicestandin.GenieBleDeviceStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GenieBLEDeviceOtaTest {
    private static final String MAC = "AA:BB:CC:DD:EE:31";

    private Context context;
    private BluetoothDevice remote;
    private GenieBleDeviceStandIn standIn;
    private HttpServer firmwareServer;
    private final byte[] firmware = new byte[1000];

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        remote = adapter.getRemoteDevice(MAC);
        standIn = new GenieBleDeviceStandIn("1.0.0");
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(standIn.advertisement(remote));
        for (int i = 0; i < firmware.length; i++) firmware[i] = (byte) i;
        firmwareServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        firmwareServer.createContext("/firmware/a1BleTemp01/1.0.3", exchange -> {
            exchange.sendResponseHeaders(200, firmware.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(firmware);
            }
        });
        firmwareServer.start();
    }

    @After
    public void tearDown() {
        firmwareServer.stop(0);
    }

    @Test
    public void aDeviceStandInIsFoundConnectedAndUpdated() throws Exception {
        GenieBLEDevice device = scanAndConnect();
        assertEquals(LayerState.AUTH_SUCCESSFUL, device.getConnectionState());
        assertEquals(device, GenieBLEDeviceManager.findBLEDeviceInCacheViaMacAddress(MAC));

        AtomicReference<String> version = new AtomicReference<>();
        device.getFirmwareVersionV1(listener(version));
        waitFor(() -> version.get() != null);
        assertEquals("1.0.0", version.get());

        DeviceVersionInfo.DeviceInfoModel model = new DeviceVersionInfo.DeviceInfoModel();
        model.setVersion("1.0.3");
        model.setOtaUrl("http://127.0.0.1:" + firmwareServer.getAddress().getPort() + "/firmware/a1BleTemp01/1.0.3");
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(firmware)) md5.append(String.format("%02x", b & 0xFF));
        model.setMd5(md5.toString());
        AtomicReference<String> file = new AtomicReference<>();
        device.startDownloadFeiyanDeviceFirmware(context, model, "", new IOTAPlugin.IFirmwareDownloadListener() {
            public void onDownloadStart() {
            }

            public void onFailed(int code, String message) {
                file.set("failed: " + message);
            }

            public void onProgress(int total, int current) {
            }

            public void onComplete(String path) {
                file.set(path);
            }
        });
        waitFor(() -> file.get() != null);
        assertTrue(file.get(), file.get().endsWith(".bin"));

        AtomicReference<String> updated = new AtomicReference<>();
        int[] progress = new int[2];
        device.realStartFeiyanOta(file.get(), model, new IOTAPlugin.IOTAActionListener() {
            public void onSuccess(String newVersion) {
                updated.set(newVersion);
            }

            public void onFailed(int code, String message) {
                updated.set("failed: " + message);
            }

            public void onProgress(int total, int current) {
                progress[0] = total;
                progress[1] = current;
            }

            public void onStateChanged(IOTAPlugin.OTAState state) {
            }
        });
        waitFor(() -> updated.get() != null);
        assertEquals("1.0.3", updated.get());
        assertEquals("1.0.3", standIn.firmwareVersion);
        assertEquals(firmware.length, progress[0]);
        assertEquals(firmware.length, progress[1]);

        device.disconnectBLEDevice();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LayerState.DISCONNECTED, device.getConnectionState());
        assertEquals(null, GenieBLEDeviceManager.findBLEDeviceInCacheViaMacAddress(MAC));
    }

    @Test
    public void aRefusedAuthenticationLeavesTheDeviceOffline() throws Exception {
        standIn.refuseAuth = true;
        GenieBLEDevice device = find();
        AtomicReference<String> outcome = new AtomicReference<>();
        device.connect(context, new IActionListener<BluetoothDevice>() {
            public void onSuccess(BluetoothDevice result) {
                outcome.set("connected");
            }

            public void onFailure(int code, String message) {
                outcome.set("failed " + code);
            }
        });
        linkStandIn();
        waitFor(() -> outcome.get() != null);
        assertEquals("failed " + GenieBLEDevice.ERROR_AUTH, outcome.get());
        assertEquals(LayerState.DISCONNECTED, device.getConnectionState());
    }

    private GenieBLEDevice find() throws Exception {
        AtomicReference<GenieBLEDevice[]> found = new AtomicReference<>();
        GenieBLEDeviceManager.getInstance().getRemoteGenieBLEDeviceWithScan(context, new String[]{MAC}, 3000, listener(found));
        waitFor(() -> found.get() != null);
        assertEquals(1, found.get().length);
        return found.get()[0];
    }

    private GenieBLEDevice scanAndConnect() throws Exception {
        GenieBLEDevice device = find();
        AtomicReference<BluetoothDevice> connected = new AtomicReference<>();
        device.connect(context, listener(connected));
        linkStandIn();
        waitFor(() -> connected.get() != null);
        assertEquals(MAC, connected.get().getAddress());
        return device;
    }

    /** The phone's GATT link reaches the stand-in: its service, its answers, then the connection. */
    private void linkStandIn() {
        BluetoothGatt gatt = shadowOf(remote).getBluetoothGatts().get(shadowOf(remote).getBluetoothGatts().size() - 1);
        assertNotNull(gatt);
        shadowOf(gatt).addDiscoverableService(standIn.service());
        shadowOf(gatt).setGattCallback(standIn.attach(shadowOf(gatt).getGattCallback()));
        shadowOf(gatt).notifyConnection(MAC);
    }

    private static <T> IActionListener<T> listener(AtomicReference<T> result) {
        return new IActionListener<T>() {
            public void onSuccess(T value) {
                result.set(value);
            }

            public void onFailure(int code, String message) {
                throw new AssertionError("failed " + code + ": " + message);
            }
        };
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
