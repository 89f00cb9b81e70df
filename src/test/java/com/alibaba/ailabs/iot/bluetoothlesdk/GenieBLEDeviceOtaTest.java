/*
 * Drives one BLE device end to end under Robolectric's Bluetooth shadows. A scan finds the device
 * object's advertisement, and connecting creates a GATT link that linkStandIn hands to that
 * object. The first test then reads the firmware version, fetches a firmware offer from the cloud
 * started in setUp, downloads it, updates the device and reports the progress back; the cloud's
 * state() JSON is seeded before the calls and read afterwards to check what arrived. The second
 * test makes the device refuse authentication and checks that connect fails. waitFor keeps idling
 * the main looper, where callbacks are posted.
 */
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
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.connectsdk.ApiCallBack;
import com.aliyun.alink.linksdk.connectsdk.ApiHelper;
import com.aliyun.alink.linksdk.connectsdk.BaseApiRequest;
import com.aliyun.alink.linksdk.connectsdk.BaseApiResponse;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import cloudstandin.CloudStandIn;
import datasource.implemention.data.DeviceVersionInfo;
import devicestandin.GenieBleDeviceStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GenieBLEDeviceOtaTest {
    private static final String MAC = "AA:BB:CC:DD:EE:31";
    private static final String IOT_ID = "iot-thermo-1";

    /**
     * Firmware query for IOT_ID sent through ApiHelper; its public string fields are all it
     * carries.
     */
    public static class FirmwareRequest extends BaseApiRequest {
        public String API_PATH = "/living/ota/firmware/get";
        public String API_VERSION = "1.0.0";
        public String iotId = IOT_ID;
    }

    /**
     * Answer to that query; size is text and is parsed to compare with the total the OTA reports.
     */
    public static class Firmware extends BaseApiResponse {
        public String version;
        public String url;
        public String md5;
        public String size;
    }

    private Context context;
    private BluetoothDevice remote;
    private GenieBleDeviceStandIn standIn;
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        remote = adapter.getRemoteDevice(MAC);
        // The device starts at firmware 1.0.0, the version the first test reads back before
        // updating.
        standIn = new GenieBleDeviceStandIn("1.0.0");
        // Puts the device's advertisement into the shadow scanner, so the scan in find() returns
        // it.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(standIn.advertisement(remote));
        cloud = CloudStandIn.start(new String(Files.readAllBytes(Paths.get(CloudStandIn.SEED_FILE)), StandardCharsets.UTF_8), 0);
        // Offers version 1.0.3 for a1BleTemp01 under newFirmware; the update must leave the device
        // at that version.
        JsonObject offered = new JsonObject();
        offered.addProperty("version", "1.0.3");
        cloud.state().getAsJsonObject("newFirmware").add("a1BleTemp01", offered);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void aDeviceStandInIsFoundConnectedAndUpdated() throws Exception {
        GenieBLEDevice device = scanAndConnect();
        // Once connect succeeds, the device has passed authentication and is cached under its MAC.
        assertEquals(LayerState.AUTH_SUCCESSFUL, device.getConnectionState());
        assertEquals(device, GenieBLEDeviceManager.findBLEDeviceInCacheViaMacAddress(MAC));

        AtomicReference<String> version = new AtomicReference<>();
        device.getFirmwareVersionV1(listener(version));
        waitFor(() -> version.get() != null);
        assertEquals("1.0.0", version.get());

        AtomicReference<Firmware> offer = new AtomicReference<>();
        ApiHelper.getInstance().send(new FirmwareRequest(), new ApiCallBack<Firmware>() {
            public void onSuccess(Firmware firmware) {
                offer.set(firmware);
            }

            public void onFail(int code, String message) {
                throw new AssertionError(code + " " + message);
            }
        });
        waitFor(() -> offer.get() != null);
        // The offer's version, url, md5 and size are copied into the model that both the download
        // and the OTA take.
        DeviceVersionInfo.DeviceInfoModel model = new DeviceVersionInfo.DeviceInfoModel();
        model.setVersion(offer.get().version);
        model.setOtaUrl(offer.get().url);
        model.setMd5(offer.get().md5);
        model.setSize(offer.get().size);
        AtomicReference<String> file = new AtomicReference<>();
        // A failure is stored as text too, so waitFor stops and the .bin assertion prints the
        // failure message.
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
        // Holds the last progress reported, index 0 the total and index 1 the current count; they
        // must end equal, with the total equal to the offered size.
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
        // Checks that the device side itself now holds 1.0.3, not only the listener's answer.
        assertEquals("1.0.3", standIn.firmwareVersion);
        assertEquals(Integer.parseInt(offer.get().size), progress[0]);
        assertEquals(progress[0], progress[1]);

        GenieBLEDeviceManager.getInstance().initFeiyanNetwork();
        // The report's step is the string 100; the cloud stores it under the iotId, and it reads
        // back as the number 100.
        JSONObject report = new JSONObject();
        report.put("iotId", IOT_ID);
        report.put("firmwareVersion", updated.get());
        report.put("step", "100");
        device.reportFeiyanOtaProgress(report);
        waitFor(() -> cloud.state().getAsJsonObject("otaProgress").has(IOT_ID));
        assertEquals(100, cloud.state().getAsJsonObject("otaProgress").getAsJsonObject(IOT_ID).get("step").getAsInt());

        device.disconnectBLEDevice();
        // Idling runs the disconnect's posted callbacks before the state and cache are checked;
        // afterwards the device is no longer found by MAC.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LayerState.DISCONNECTED, device.getConnectionState());
        assertEquals(null, GenieBLEDeviceManager.findBLEDeviceInCacheViaMacAddress(MAC));
    }

    @Test
    public void aRefusedAuthenticationLeavesTheDeviceOffline() throws Exception {
        // Set before connect, so the refusal applies to this connection.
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
        // connect must come before linkStandIn, which takes the GATT object that connect created.
        linkStandIn();
        waitFor(() -> outcome.get() != null);
        assertEquals("failed " + GenieBLEDevice.ERROR_AUTH, outcome.get());
        assertEquals(LayerState.DISCONNECTED, device.getConnectionState());
    }

    private GenieBLEDevice find() throws Exception {
        AtomicReference<GenieBLEDevice[]> found = new AtomicReference<>();
        // Scans for up to 3000 ms for this one MAC; exactly one device must come back.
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
        // The newest GATT object for the remote device is the one the latest connect made.
        BluetoothGatt gatt = shadowOf(remote).getBluetoothGatts().get(shadowOf(remote).getBluetoothGatts().size() - 1);
        assertNotNull(gatt);
        // The service is added and the callback wrapped before the connection is announced, so
        // service discovery and every later exchange go through the device object.
        shadowOf(gatt).addDiscoverableService(standIn.service());
        shadowOf(gatt).setGattCallback(standIn.attach(shadowOf(gatt).getGattCallback()));
        shadowOf(gatt).notifyConnection(MAC);
    }

    /**
     * Stores a success value; any failure throws, carrying its code and message.
     */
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
        // Polls for at most 5000 ms; each pass idles the main looper, where callbacks are posted,
        // then sleeps 5 ms so other threads can run. The final assertion fails with "timed out" if
        // the condition never held.
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
