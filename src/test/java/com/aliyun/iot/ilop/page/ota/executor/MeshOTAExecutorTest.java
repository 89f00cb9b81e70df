package com.aliyun.iot.ilop.page.ota.executor;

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
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import cloudstandin.CloudStandIn;
import devicestandin.GenieBleDeviceStandIn;

/**
 * A mesh device's update as the OTA page's manager runs it: the cloud's offer for the device, then
 * the device stand-in reached over a direct link, the firmware downloaded and sent to it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MeshOTAExecutorTest {
    private static final String MAC = "AA:BB:CC:DD:EE:51";
    private static final String IOT_ID = "iot-thermo-1";

    private BluetoothDevice remote;
    private GenieBleDeviceStandIn standIn;
    private CloudStandIn cloud;
    private MeshOTAExecutor executor;

    @Before
    public void setUp() throws Exception {
        EarlierRun.agreementAccepted();
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        remote = adapter.getRemoteDevice(MAC);
        standIn = new GenieBleDeviceStandIn("1.0.0");
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(standIn.advertisement(remote));
        cloud = CloudStandIn.start(new String(Files.readAllBytes(Paths.get(CloudStandIn.SEED_FILE)), StandardCharsets.UTF_8), 0);
        JsonObject offered = new JsonObject();
        offered.addProperty("version", "1.0.3");
        cloud.state().getAsJsonObject("newFirmware").add("a1BleTemp01", offered);
        executor = new MeshOTAExecutor(status -> { });
        executor.setMacAddress(MAC);
    }

    @After
    public void tearDown() {
        executor.destroy();
        cloud.stop();
    }

    @Test
    public void theOfferedFirmwareReachesTheMeshDevice() {
        AtomicReference<Object> query = new AtomicReference<>();
        executor.queryOTAStatus(IOT_ID, "default", new IOTAQueryStatusCallback() {
            public void onResponse(OTADeviceInfo info) {
                query.set(info);
            }

            public void onFailure(String message) {
                query.set(message);
            }
        });
        waitFor(() -> query.get() != null);
        assertEquals("1.0.3", ((OTADeviceInfo) query.get()).otaFirmwareDTO.version);

        AtomicReference<String> upgrade = new AtomicReference<>();
        executor.startUpgrade(IOT_ID, new IOTAStartUpgradeCallback() {
            public void onSuccess() {
                upgrade.set("success");
            }

            public void onFailure(String message) {
                upgrade.set("failed: " + message);
            }
        });
        linkStandIn(0);
        waitFor(() -> upgrade.get() != null);
        assertEquals("success", upgrade.get());
        assertEquals("1.0.3", standIn.firmwareVersion);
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
