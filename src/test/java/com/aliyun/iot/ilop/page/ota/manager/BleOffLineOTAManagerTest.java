package com.aliyun.iot.ilop.page.ota.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;

import com.aliyun.iot.ilop.EarlierRun;
import com.aliyun.iot.ilop.page.ota.bean.OTADeviceInfo;
import com.aliyun.iot.ilop.page.ota.business.listener.IOTAQueryStatusCallback;
import com.aliyun.iot.ilop.page.ota.business.listener.IOTAStartUpgradeCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import cloudstandin.CloudStandIn;
import devicestandin.GenieBleDeviceStandIn;

/**
 * The offline update of a Bluetooth device that could not be added (as the add-failure page asks
 * for it): the device stand-in is found and connected, its version read, the product's firmware
 * asked of the cloud, then downloaded and sent to the device, which runs the new version; a device that runs the
 * offered version already is offered no file.
 */
@RunWith(RobolectricTestRunner.class)
public class BleOffLineOTAManagerTest {
    private static final String MAC = "AA:BB:CC:DD:EE:41";
    private static final String PRODUCT_KEY = "a1BleTemp01";

    private BluetoothDevice remote;
    private GenieBleDeviceStandIn standIn;
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        remote = adapter.getRemoteDevice(MAC);
        standIn = new GenieBleDeviceStandIn("1.0.0");
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(standIn.advertisement(remote));
        cloud = CloudStandIn.start(new String(Files.readAllBytes(Paths.get(CloudStandIn.SEED_FILE)), StandardCharsets.UTF_8), 0);
        com.google.gson.JsonObject offered = new com.google.gson.JsonObject();
        offered.addProperty("version", "1.0.3");
        cloud.state().getAsJsonObject("newFirmware").add(PRODUCT_KEY, offered);
        // a new user signs in on the pages (the SDK the manager works on starts with the agreement)
        EarlierRun.signInOnThePages(RuntimeEnvironment.getApplication(), "13800000000", "demo1234");
    }

    @After
    public void tearDown() {
        BleOffLineOTAManager.getInstance().releaseOTAExecutor();
        cloud.stop();
    }

    @Test
    public void theOfferedFirmwareIsFoundAndTheDeviceUpdated() {
        BleOffLineOTAManager manager = BleOffLineOTAManager.getInstance();
        OTADeviceInfo info = query();
        assertEquals("1.0.0", manager.getmDeviceVersion());
        assertEquals("1.0.3", info.otaFirmwareDTO.version);

        AtomicReference<String> upgrade = new AtomicReference<>();
        manager.startOTAUpgrade(PRODUCT_KEY, new IOTAStartUpgradeCallback() {
            public void onSuccess() {
                upgrade.set("success");
            }

            public void onFailure(String message) {
                upgrade.set("failed: " + message);
            }
        });
        linkStandIn(1);
        waitFor(() -> upgrade.get() != null);
        assertEquals("success", upgrade.get());
        assertEquals("1.0.3", standIn.firmwareVersion);
    }

    @Test
    public void aFirmwareThatCannotBeDownloadedFailsTheUpdate() {
        query();
        // the phone loses the network before the file is fetched
        cloud.stop();
        AtomicReference<String> upgrade = new AtomicReference<>();
        BleOffLineOTAManager.getInstance().startOTAUpgrade(PRODUCT_KEY, new IOTAStartUpgradeCallback() {
            public void onSuccess() {
                upgrade.set("success");
            }

            public void onFailure(String message) {
                upgrade.set("failed");
            }
        });
        linkStandIn(1);
        waitFor(() -> upgrade.get() != null);
        assertEquals("failed", upgrade.get());
    }

    @Test
    public void aDeviceRunningTheOfferedVersionGetsNoFile() {
        com.google.gson.JsonObject offered = new com.google.gson.JsonObject();
        offered.addProperty("version", "1.0.0");
        cloud.state().getAsJsonObject("newFirmware").add(PRODUCT_KEY, offered);
        // asked with the device's version, then (no file for it) with none: neither answer gives a file
        assertEquals("", query().otaFirmwareDTO.url);
    }

    /** The device's version read over its link, then the product's firmware asked of the cloud. */
    private OTADeviceInfo query() {
        AtomicReference<Object> query = new AtomicReference<>();
        BleOffLineOTAManager.getInstance().getOTAUpdateVersion(MAC, PRODUCT_KEY, new IOTAQueryStatusCallback() {
            public void onResponse(OTADeviceInfo info) {
                query.set(info);
            }

            public void onFailure(String message) {
                query.set(message);
            }
        });
        linkStandIn(0);
        waitFor(() -> query.get() != null);
        return (OTADeviceInfo) query.get();
    }

    /** Once the phone opens its GATT link number index, the link reaches the stand-in. */
    private void linkStandIn(int index) {
        waitFor(() -> shadowOf(remote).getBluetoothGatts().size() > index);
        BluetoothGatt gatt = shadowOf(remote).getBluetoothGatts().get(index);
        assertNotNull(gatt);
        shadowOf(gatt).addDiscoverableService(standIn.service());
        shadowOf(gatt).setGattCallback(standIn.attach(shadowOf(gatt).getGattCallback()));
        shadowOf(gatt).notifyConnection(MAC);
    }

    /** Runs the main looper (the answers are posted there) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
