/*
 * Drives the AddDeviceBiz singleton through its add-device flow against a local cloud started for
 * each test, and records every listener callback into fields that the assertions read afterwards.
 * Each test sets the device with setDevice, then calls startAddDevice and then toggleProvision.
 * Where the flow ends on another thread, the test waits in awaitResult until onProvisionedResult
 * fills in the outcome. The pre-check, prepare and provisioning callbacks append to steps, so
 * their order is asserted as one string. tearDown stops the add flow before it stops the cloud.
 */
package com.aliyun.alink.business.devicecenter.api.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cloudstandin.CloudStandIn;
import devicestandin.HotspotDeviceStandIn;
import devicestandin.WifiDeviceStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AddDeviceBizTest {
    /**
     * Started fresh in setUp and stopped in tearDown; the timeout test stops it early so that the
     * cloud cannot be reached.
     */
    private CloudStandIn cloud;
    /**
     * Callback trail in call order, compared through its toString form, e.g. "[check:true,
     * prepare:1, provisioning]".
     */
    private final List<String> steps = new ArrayList<>();
    /**
     * Boxed so that null means no result yet: awaitResult polls on it, and the pre-check test
     * asserts that it is still null.
     */
    private Boolean success;
    /**
     * Set together with success and error by onProvisionedResult, and read only after awaitResult
     * returns.
     */
    private DeviceInfo provisioned;
    private DCErrorCode error;

    /**
     * Shared by every test; onProvisionStatus does nothing, so status updates never appear in
     * steps.
     */
    private final IAddDeviceListener listener = new IAddDeviceListener() {
        @Override
        public void onPreCheck(boolean ok, DCErrorCode dcErrorCode) {
            steps.add("check:" + ok);
        }

        @Override
        public void onProvisionPrepare(int prepareType) {
            steps.add("prepare:" + prepareType);
        }

        @Override
        public void onProvisioning() {
            steps.add("provisioning");
        }

        @Override
        public void onProvisionStatus(ProvisionStatus provisionStatus) {
        }

        @Override
        public void onProvisionedResult(boolean ok, DeviceInfo deviceInfo, DCErrorCode dcErrorCode) {
            success = ok;
            provisioned = deviceInfo;
            error = dcErrorCode;
        }
    };

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start();
    }

    @After
    public void tearDown() {
        AddDeviceBiz.getInstance().stopAddDevice();
        cloud.stop();
    }

    /**
     * Polls for up to 10 seconds and returns quietly on timeout; a success still null then makes
     * assertTrue or assertFalse fail when it is unboxed.
     */
    private void awaitResult() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (success == null && System.currentTimeMillis() < end) {
            // The real sleep gives background threads time to work, while the shadow main looper
            // only runs its queued and delayed messages when it is idled here.
            Thread.sleep(50);
            // the main looper's clock moves on (the token is asked again every few seconds)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    @Test
    public void aChosenProductIsProvisionedOntoTheWifiAndCarriesItsBindToken() throws Exception {
        DeviceInfo device = new DeviceInfo();
        device.productKey = "a1Light0001";
        device.linkType = LinkType.ALI_SOFT_AP.getName();
        AddDeviceBiz.getInstance().setDevice(device);

        // try-with-resources closes the network before the asserts, so they check only what was
        // recorded while it was up; the product key given to waiting matches device.productKey.
        try (WifiDeviceStandIn network = new WifiDeviceStandIn("home", "secret").point().waiting("a1Light0001", "light02")) {
            // startAddDevice runs the pre-check, which reports true here, and toggleProvision then
            // passes the Wi-Fi name, the password and 10 as its last argument, in that order.
            AddDeviceBiz.getInstance().startAddDevice(RuntimeEnvironment.getApplication(), listener);
            AddDeviceBiz.getInstance().toggleProvision("home", "secret", 10);
            awaitResult();
        }

        // prepare:1 is the prepare type reported for the soft AP link type set above.
        assertEquals("[check:true, prepare:1, provisioning]", steps.toString());
        assertTrue(success);
        // Only the presence of the bind token is checked, not its value.
        assertNotNull(provisioned.token);
        // the device named itself on the network
        assertEquals("light02", provisioned.deviceName);
        // The procedure state is read after the result, once the flow has ended.
        assertEquals(AddDeviceState.FINISHED, AddDeviceBiz.getInstance().getProcedureState());
    }

    @Test
    public void withoutADeviceThePreCheckFailsAndNothingIsProvisioned() {
        // A null device makes the pre-check report false, and the flow stops before prepare, so no
        // result ever arrives and the test needs no wait.
        AddDeviceBiz.getInstance().setDevice(null);

        AddDeviceBiz.getInstance().startAddDevice(RuntimeEnvironment.getApplication(), listener);
        AddDeviceBiz.getInstance().toggleProvision("home", "secret", 10);

        assertEquals("[check:false]", steps.toString());
        assertEquals(null, success);
    }

    @Test
    public void anUnreachableCloudEndsTheProvisioningWithATimeout() throws Exception {
        // The cloud is stopped before the flow starts, and toggleProvision gets 1 as its last
        // argument here against 10 in the success test.
        cloud.stop();
        DeviceInfo device = new DeviceInfo();
        device.productKey = "a1Light0001";
        // No linkType is set here, unlike in the other tests.
        device.deviceName = "light02";
        AddDeviceBiz.getInstance().setDevice(device);

        AddDeviceBiz.getInstance().startAddDevice(RuntimeEnvironment.getApplication(), listener);
        AddDeviceBiz.getInstance().toggleProvision("home", "secret", 1);
        awaitResult();

        assertFalse(success);
        assertEquals(AddDeviceBiz.ERROR_TIMEOUT, error.code);
    }

    @Test
    public void aPhoneHotspotThatNoDeviceOfTheProductJoinsEndsWithATimeout() throws Exception {
        DeviceInfo device = new DeviceInfo();
        device.productKey = "a1Light0001";
        device.linkType = LinkType.ALI_PHONE_AP.getName();
        AddDeviceBiz.getInstance().setDevice(device);

        // only a device of another product joined the phone's hotspot
        try (HotspotDeviceStandIn other = new HotspotDeviceStandIn("a1Plug00001", "plug-ap", "5e3a9c0f11d2")) {
            // The loopback address and the other device's port are set before startAddDevice, and
            // the finally block clears both so that later tests do not see them.
            System.setProperty("hotspot.device.host", InetAddress.getLoopbackAddress().getHostAddress());
            System.setProperty("hotspot.device.port", String.valueOf(other.port()));
            AddDeviceBiz.getInstance().startAddDevice(RuntimeEnvironment.getApplication(), listener);
            AddDeviceBiz.getInstance().toggleProvision("home", "secret", 1);
            awaitResult();
        } finally {
            System.clearProperty("hotspot.device.host");
            System.clearProperty("hotspot.device.port");
        }

        // a1Plug00001 differs from the chosen a1Light0001, so no matching device is found and the
        // flow ends with ERROR_TIMEOUT.
        assertFalse(success);
        assertEquals(AddDeviceBiz.ERROR_TIMEOUT, error.code);
    }
}
