/*
 * Runs the bind and find business classes against a CloudStandIn that each test starts from its
 * seed file. Results are checked both in the callbacks and in the cloud's state. Each call reports
 * through a callback that sets one AtomicReference, and the type of the value set tells success
 * from failure. waitFor pumps the main looper until that reference is set.
 */
package com.aliyun.iot.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.component.bind.BindDeviceBusines;
import com.aliyun.iot.component.bind.BindDeviceCallBack;
import com.aliyun.iot.component.bind.BindErrorCode;
import com.aliyun.iot.component.bind.BindResult;
import com.aliyun.iot.component.find.DeviceFindBusiness;
import com.aliyun.iot.component.find.ScanQRCodeCallBack;
import com.aliyun.iot.data.find.DistributionData;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import cloudstandin.CloudStandIn;

/**
 * The device components the add-device pages stand on: a Bluetooth device found nearby is bound to the
 * account (it is then the account's, with the iotId the bind answered); a scanned code's product is
 * looked up, and an unknown product fails with the cloud's message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AApplication.class)
public class BindAndFindTest {
    /**
     * Owned per test: setUp starts it and tearDown stops it, so each test begins from the seed
     * file's content.
     */
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        // If the seed file cannot be read, setUp throws and the test fails before any call.
        cloud = CloudStandIn.start(new String(Files.readAllBytes(Paths.get(CloudStandIn.SEED_FILE)), StandardCharsets.UTF_8), 0);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void aFoundBluetoothDeviceIsBoundToTheAccount() {
        final AtomicReference<Object> outcome = new AtomicReference<>();
        // Both callbacks write the same reference, so waitFor ends on whichever comes first and
        // the instanceof check below tells them apart.
        new BindDeviceBusines().bindBleDevice("a1BleTemp01", "AA:BB:CC:DD:EE:01", new BindDeviceCallBack() {
            @Override
            public void bindSuccess(BindResult bindResult) {
                outcome.set(bindResult);
            }

            @Override
            public void bindFailure(BindErrorCode bindErrorCode) {
                outcome.set(bindErrorCode);
            }
        });
        waitFor(outcome);
        // The message is the outcome's text, so a failure shows the BindErrorCode that came back.
        assertTrue(String.valueOf(outcome.get()), outcome.get() instanceof BindResult);
        BindResult result = (BindResult) outcome.get();
        String bound = null;
        // Every device in the cloud state is scanned; if several have the MAC as deviceName, the
        // last one's iotId is kept.
        for (JsonElement device : cloud.state().getAsJsonArray("devices")) {
            if ("AA:BB:CC:DD:EE:01".equals(device.getAsJsonObject().get("deviceName").getAsString())) {
                bound = device.getAsJsonObject().get("iotId").getAsString();
            }
        }
        assertNotNull(bound);
        // The iotId handed to the caller must be the one the cloud stored, and pk must be the
        // product key passed in.
        assertEquals(bound, result.getIotId());
        assertEquals("a1BleTemp01", result.getPk());
    }

    @Test
    public void aScannedCodesProductIsLookedUpAndAnUnknownOneFails() {
        final AtomicReference<Object> known = new AtomicReference<>();
        DeviceFindBusiness.onScanProductInfo("a1Plug00001", "plug09", callBack(known));
        waitFor(known);
        assertTrue(String.valueOf(known.get()), known.get() instanceof DistributionData);
        assertEquals("a1Plug00001", ((DistributionData) known.get()).productKey);
        assertEquals("plug09", ((DistributionData) known.get()).deviceName);

        final AtomicReference<Object> unknown = new AtomicReference<>();
        // A product key absent from the seed must end in onScanQRCodeFilterFail, which stores a
        // String.
        DeviceFindBusiness.onScanProductInfo("noSuchProduct", "x", callBack(unknown));
        waitFor(unknown);
        assertTrue(String.valueOf(unknown.get()), unknown.get() instanceof String);
    }

    private static ScanQRCodeCallBack callBack(final AtomicReference<Object> outcome) {
        return new ScanQRCodeCallBack() {
            @Override
            public void onScanQRCodeFilterSuccess(DistributionData distributionData) {
                outcome.set(distributionData);
            }

            @Override
            public void onScanQRCodeFilterFail(String error) {
                // String.valueOf turns a null error into "null", so the reference is still set and
                // waitFor still ends.
                outcome.set(String.valueOf(error));
            }
        };
    }

    /**
     * Fails with "timed out" after 20 seconds of wall-clock time; each pass moves the main
     * looper's clock 100 ms and sleeps 20 ms, so posted delays run about five times faster than
     * real time.
     */
    private static void waitFor(AtomicReference<Object> outcome) {
        long end = System.currentTimeMillis() + 20000;
        while (outcome.get() == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interruption is rethrown unchecked because neither caller declares checked
                // exceptions.
                throw new RuntimeException(e);
            }
        }
    }
}
