/*
 * These tests drive WifiOTAExecutor against a CloudStandIn built from the seed file. They cover a
 * status query, the start of an upgrade, and the status changes the executor pushes into the
 * changes list through the listener it was built with. setUp builds a fresh cloud and executor for
 * each test, and tearDown destroys the executor and then stops the cloud. The executor posts its
 * answers and progress polls to the Robolectric main looper, so every wait goes through waitFor,
 * which keeps running that looper until the condition holds or 20 seconds pass.
 */
package com.aliyun.iot.ilop.page.ota.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.aliyun.iot.ilop.page.ota.bean.OTADeviceInfo;
import com.aliyun.iot.ilop.page.ota.bean.OTAStatusInfo;
import com.aliyun.iot.ilop.page.ota.business.listener.IOTAQueryStatusCallback;
import com.aliyun.iot.ilop.page.ota.business.listener.IOTAStartUpgradeCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import cloudstandin.CloudStandIn;

/** A Wi-Fi device's firmware update through the cloud stand-in: it reaches success with the new version, or fails. */
@RunWith(RobolectricTestRunner.class)
public class WifiOTAExecutorTest {
    /**
     * Started anew for each test; tests read and edit its live JSON through state(), and the
     * executor sees those edits on its next call.
     */
    private CloudStandIn cloud;
    /**
     * Collects every OTAStatusInfo the executor reports, in order; JUnit builds a new test
     * instance per test, so each test starts with it empty.
     */
    private final List<OTAStatusInfo> changes = new ArrayList<>();
    private WifiOTAExecutor executor;

    @Before
    public void setUp() throws Exception {
        // The whole seed file is read as one UTF-8 string, and the cloud starts from that text, so
        // each test begins from the seed's devices and firmware.
        cloud = CloudStandIn.start(new String(Files.readAllBytes(Paths.get(CloudStandIn.SEED_FILE)), StandardCharsets.UTF_8), 0);
        // changes::add is the executor's status listener; last() reads what it most recently
        // added.
        executor = new WifiOTAExecutor(changes::add);
    }

    @After
    public void tearDown() {
        executor.destroy();
        cloud.stop();
    }

    @Test
    public void updateReachesSuccessAndTheNewVersionIsReadBack() throws Exception {
        // The seed gives iot-light-1 the firmware version "1.0.3" and an upgradeStatus of "0"
        // before any upgrade starts.
        OTADeviceInfo before = query("iot-light-1");
        assertEquals("1.0.3", before.otaFirmwareDTO.version);
        assertEquals("0", before.otaUpgradeDTO.upgradeStatus);
        // the answer is Serializable and can travel in a bundle, its status part with it
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(before);

        // Stays null until one of the callbacks runs, then holds "ok" or "failed: " plus the
        // message, so the assertion shows the message on failure.
        AtomicReference<String> started = new AtomicReference<>();
        executor.startUpgrade("iot-light-1", new IOTAStartUpgradeCallback() {
            @Override
            public void onSuccess() {
                started.set("ok");
            }

            @Override
            public void onFailure(String message) {
                started.set("failed: " + message);
            }
        });
        waitFor(() -> started.get() != null);
        assertEquals("ok", started.get());

        // Reports of status "1" may arrive while the upgrade runs; the wait ends at the first
        // reported status other than "1", and that one must be "4".
        waitFor(() -> !changes.isEmpty() && !"1".equals(last().upgradeStatus));
        assertEquals("4", last().upgradeStatus);
        // A fresh query after the update must read "1.0.3" back as the device's current version.
        assertEquals("1.0.3", query("iot-light-1").otaFirmwareDTO.currentVersion);
    }

    @Test
    public void aDeviceThatFailsReachesFailure() {
        AtomicReference<String> started = new AtomicReference<>();
        executor.startUpgrade("iot-light-1", new IOTAStartUpgradeCallback() {
            @Override
            public void onSuccess() {
                started.set("ok");
            }

            @Override
            public void onFailure(String message) {
                started.set("failed: " + message);
            }
        });
        // The cloud's progress entry is edited only after the start has been answered, so the
        // status 5 is seen by the executor's later polls.
        waitFor(() -> started.get() != null);
        // the device reports a failed step, as the device channel carries it to the cloud
        cloud.state().getAsJsonObject("otaProgress").getAsJsonObject("iot-light-1").addProperty("upgradeStatus", 5);
        // Any reported change ends the wait; the upgradeStatus 5 set in the cloud must come out as
        // "3" in the executor's report.
        waitFor(() -> !changes.isEmpty());
        assertEquals("3", last().upgradeStatus);
    }

    @Test
    public void anUnknownDeviceCannotBeRead() {
        // Holds "answered" or "failed", so the test can tell a wrong answer from a timeout, where
        // the value stays null.
        AtomicReference<String> failure = new AtomicReference<>();
        executor.queryOTAStatus("no-such-device", null, new IOTAQueryStatusCallback() {
            @Override
            public void onResponse(OTADeviceInfo otaDeviceInfo) {
                failure.set("answered");
            }

            @Override
            public void onFailure(String message) {
                failure.set("failed");
            }
        });
        waitFor(() -> failure.get() != null);
        assertEquals("failed", failure.get());
    }

    /**
     * Precondition: changes is not empty; callers check isEmpty in their wait first, since an
     * empty list would throw IndexOutOfBoundsException here.
     */
    private OTAStatusInfo last() {
        return changes.get(changes.size() - 1);
    }

    /**
     * Queries the status and fails the test on a failure answer. The AssertionError is thrown
     * inside the callback, which runs while waitFor idles the looper, so it surfaces in the test.
     */
    private OTADeviceInfo query(String iotId) {
        AtomicReference<OTADeviceInfo> answer = new AtomicReference<>();
        executor.queryOTAStatus(iotId, null, new IOTAQueryStatusCallback() {
            @Override
            public void onResponse(OTADeviceInfo otaDeviceInfo) {
                answer.set(otaDeviceInfo);
            }

            @Override
            public void onFailure(String message) {
                throw new AssertionError(message);
            }
        });
        waitFor(() -> answer.get() != null);
        // Asserted here so callers can read otaFirmwareDTO fields without a null check.
        assertNotNull(answer.get().otaFirmwareDTO);
        return answer.get();
    }

    /** Runs the main looper (the answers and the progress polls are posted there) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        // The condition is checked before each round, so a condition that already holds returns at
        // once without running the looper.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idleFor moves the looper's clock on by 100 ms and runs what falls due, so delayed
            // polls fire; the 20 ms real sleep gives work on other threads time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than being swallowed, so a wait is never cut
                // short in silence.
                throw new AssertionError(e);
            }
        }
    }
}
