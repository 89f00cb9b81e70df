/*
 * Tests MeshOTAExecutor both directly and through the firmware pages under Robolectric. A
 * CloudStandIn is seeded from its file and offers firmware 1.0.3 for a1BleTemp01, and a
 * GenieBleDeviceStandIn is advertised at MAC in the shadow LE scanner. The executor reports
 * through callbacks that store their results in AtomicReferences, and waitFor runs the main looper
 * until those results arrive. The code under test opens the GATT link itself. linkStandIn waits
 * for that link, gives it the GenieBleDeviceStandIn's service and callback, and reports the
 * connection, so an update can reach a device only after that call.
 */
package com.aliyun.iot.ilop.page.ota.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.component.router.Router;

import com.aliyun.iot.ilop.EarlierRun;
import com.aliyun.iot.ilop.page.ota.activity.OTAListActivity;
import com.aliyun.iot.ilop.page.ota.activity.OtaActivityX;
import com.aliyun.iot.ilop.page.ota.bean.OTADeviceInfo;
import com.aliyun.iot.ilop.page.ota.business.listener.IOTAQueryStatusCallback;
import com.aliyun.iot.ilop.page.ota.business.listener.IOTAStartUpgradeCallback;
import com.aliyun.iot.ilop.page.scene.SceneTab;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
 * A mesh device's update as the OTA page's manager runs it: the cloud's offer for the device, then
 * the device stand-in reached over a direct link, the firmware downloaded and sent to it; from the program's start,
 * the firmware list's row of a mesh device opens its update page, which runs to done.
 */
@RunWith(RobolectricTestRunner.class)
public class MeshOTAExecutorTest {
    /**
     * The address the setUp device is advertised at; the out-of-reach test sets a different one.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:51";
    /**
     * The iotId passed to queryOTAStatus and startUpgrade; its query answers with the 1.0.3
     * offered for a1BleTemp01.
     */
    private static final String IOT_ID = "iot-thermo-1";

    /**
     * The adapter's device object for MAC; its shadow lists the GATT links opened to it.
     */
    private BluetoothDevice remote;
    /**
     * Starts at firmware 1.0.0; its firmwareVersion shows what the update wrote.
     */
    private GenieBleDeviceStandIn standIn;
    private CloudStandIn cloud;
    /**
     * Set only by the tests that build one; it stays null in the firmware-list test.
     */
    private MeshOTAExecutor executor;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The shadow adapter is switched on so the code finds Bluetooth enabled.
        shadowOf(adapter).setEnabled(true);
        remote = adapter.getRemoteDevice(MAC);
        standIn = new GenieBleDeviceStandIn("1.0.0");
        // Queued in the shadow scanner before any test runs, so a scan started later finds the
        // device.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(standIn.advertisement(remote));
        cloud = CloudStandIn.start(new String(Files.readAllBytes(Paths.get(CloudStandIn.SEED_FILE)), StandardCharsets.UTF_8), 0);
        JsonObject offered = new JsonObject();
        offered.addProperty("version", "1.0.3");
        // Offered in every test, so the firmware-list test counts this device's row among three.
        cloud.state().getAsJsonObject("newFirmware").add("a1BleTemp01", offered);
    }

    @After
    public void tearDown() {
        // The null check covers the firmware-list test, which never builds an executor.
        if (executor != null) executor.destroy();
        cloud.stop();
    }

    @Test
    public void theOfferedFirmwareReachesTheMeshDevice() throws Exception {
        // a new user signs in on the pages (the SDK the executor works on starts with the agreement)
        EarlierRun.signInOnThePages(RuntimeEnvironment.getApplication(), "13800000000", "demo1234");
        // The status listener does nothing; results come through the per-call callbacks.
        executor = new MeshOTAExecutor(status -> { });
        executor.setMacAddress(MAC);
        AtomicReference<Object> query = new AtomicReference<>();
        // Both callbacks write the same reference: an OTADeviceInfo on success, the message on
        // failure. If the query failed, the cast below throws and fails the test.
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
        // startUpgrade opens the link itself. The upgrade can reach the device only once
        // linkStandIn completes the first GATT link opened to remote.
        linkStandIn(0);
        waitFor(() -> upgrade.get() != null);
        assertEquals("success", upgrade.get());
        // The device's version moved from 1.0.0 to the offered 1.0.3.
        assertEquals("1.0.3", standIn.firmwareVersion);
    }

    @Test
    public void aMeshDeviceOutOfReachFailsTheUpdate() throws Exception {
        EarlierRun.signInOnThePages(RuntimeEnvironment.getApplication(), "13800000000", "demo1234");
        executor = new MeshOTAExecutor(status -> { });
        // no device advertises this address
        executor.setMacAddress("AA:BB:CC:DD:EE:5F");
        AtomicReference<String> upgrade = new AtomicReference<>();
        executor.startUpgrade(IOT_ID, new IOTAStartUpgradeCallback() {
            public void onSuccess() {
                upgrade.set("success");
            }

            public void onFailure(String message) {
                upgrade.set("failed: " + message);
            }
        });
        // No link is ever completed here; the callback must report a failure within waitFor's 20
        // seconds.
        waitFor(() -> upgrade.get() != null);
        assertTrue(upgrade.get().startsWith("failed"));
    }

    @Test
    public void aMeshDeviceIsUpdatedFromTheFirmwareListToDone() throws Exception {
        // The pages are routed from this activity, so the list's intent is read from its shadow.
        Activity home = SceneTab.open().getActivity();
        // a mesh lamp added since (a mesh device's name is its Bluetooth address), firmware 1.1.0 offered for it
        JsonObject product = new JsonObject();
        product.addProperty("productName", "Mesh lamp");
        product.addProperty("netType", "ble-mesh");
        product.addProperty("firmwareVersion", "1.0.0");
        cloud.state().getAsJsonObject("products").add("a1MeshLamp1", product);
        JsonObject lamp = new JsonObject();
        lamp.addProperty("iotId", "iot-mesh-1");
        lamp.addProperty("productKey", "a1MeshLamp1");
        // The device name is the lamp's Bluetooth address in lower case without colons, matching
        // the address it is advertised at below.
        lamp.addProperty("deviceName", "aabbccddee52");
        lamp.addProperty("nickName", "Hall lamp");
        lamp.addProperty("owned", 1);
        lamp.addProperty("status", 1);
        cloud.state().getAsJsonArray("devices").add(lamp);
        JsonObject offered = new JsonObject();
        offered.addProperty("version", "1.1.0");
        cloud.state().getAsJsonObject("newFirmware").add("a1MeshLamp1", offered);
        BluetoothAdapter adapter = ((BluetoothManager) home.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice lampRemote = adapter.getRemoteDevice("AA:BB:CC:DD:EE:52");
        GenieBleDeviceStandIn lampStandIn = new GenieBleDeviceStandIn("1.0.0");
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(lampStandIn.advertisement(lampRemote));

        Router.getInstance().toUrl(home, "https://com.aliyun.iot.ilop/page/ota/list");
        // The router's intent is popped from home's shadow and built directly.
        OTAListActivity list = Robolectric.buildActivity(OTAListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // the light, the setUp's thermometer and the lamp have updates
        waitFor(() -> list.mAdapter.deviceList.size() == 3);
        // Adapter position row holds deviceList entry row - 1. The loop starts at 1 and advances
        // to the lamp's entry, so the order of the three devices is not assumed.
        int row = 1;
        while (!"iot-mesh-1".equals(list.mAdapter.deviceList.get(row - 1).iotId)) {
            row++;
        }
        RecyclerView rows = list.mRefreshLayout.getRecyclerView();
        // The list has no rows until measured and laid out, so findViewHolderForAdapterPosition
        // would find nothing without these lines.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
        OtaActivityX update = Robolectric.buildActivity(OtaActivityX.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // Waits until the page has loaded the offer: button enabled and status 0.
        waitFor(() -> update.mButton.isEnabled() && update.mStatus == 0);
        update.mButton.performClick();
        // The tap makes the code open the lamp's first GATT link; index 0 counts links to
        // lampRemote only.
        linkStandIn(lampRemote, lampStandIn, 0);
        waitFor(() -> update.mStatus == 4);
        assertEquals("1.1.0", lampStandIn.firmwareVersion);
        // The lamp's cloud entry was added without firmwareVersion. The field appears only once
        // the update is reported, so it is awaited separately from the page's status.
        waitFor(() -> lamp.has("firmwareVersion"));
        assertEquals("1.1.0", lamp.get("firmwareVersion").getAsString());
    }

    /** Once the phone opens its GATT link number index, the link reaches the stand-in. */
    private void linkStandIn(int index) {
        // Uses the setUp device and its GenieBleDeviceStandIn.
        linkStandIn(remote, standIn, index);
    }

    private static void linkStandIn(BluetoothDevice remote, GenieBleDeviceStandIn standIn, int index) {
        // Waits until the code under test has opened more than index links to this device.
        waitFor(() -> shadowOf(remote).getBluetoothGatts().size() > index);
        BluetoothGatt gatt = shadowOf(remote).getBluetoothGatts().get(index);
        assertNotNull(gatt);
        // The service is added before the connection is reported, so a discovery run after
        // connecting finds it.
        shadowOf(gatt).addDiscoverableService(standIn.service());
        // The callback the code registered is replaced by what attach builds from it.
        shadowOf(gatt).setGattCallback(standIn.attach(shadowOf(gatt).getGattCallback()));
        // Reported last, so the connection arrives with the service and callback already in place.
        shadowOf(gatt).notifyConnection(remote.getAddress());
    }

    /** Runs the main looper (the answers are posted there) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        // Allows 20 seconds of wall time. Each round runs 100 ms of looper time, then sleeps 20 ms
        // so work on other threads can post its results.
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
