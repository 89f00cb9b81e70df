package com.aliyun.iot.ilop.page.ota.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.bean.OTADeviceSimpleInfo;
import com.aliyun.iot.ilop.EarlierRun;
import com.aliyun.iot.ilop.page.ota.activity.OTADownloadActivity;
import com.aliyun.iot.link.ota.offline.bean.OtaBean;
import com.aliyun.iot.link.ota.offline.sdk.OtaOffLineUpgradeHelper;
import com.google.gson.JsonElement;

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
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import cloudstandin.CloudStandIn;
import devicestandin.OfflineOtaDeviceStandIn;

/**
 * The offline firmware update, from the program's start signed in: the download page (by its URL) has its presenter
 * fetch the new firmware the cloud offers,
 * then the update sends it to the device over its hotspot; the device runs and reports the new version,
 * or refuses and the update fails.
 */
@RunWith(RobolectricTestRunner.class)
public class OtaDownPresentTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(new String(Files.readAllBytes(Paths.get(CloudStandIn.SEED_FILE)), StandardCharsets.UTF_8), 0);
        EarlierRun.signInOnThePages(RuntimeEnvironment.getApplication(), "13800000000", "demo1234");
        // the download page by its URL, as the failed add's diagnosis page opens it for the device
        OTADeviceSimpleInfo device = new OTADeviceSimpleInfo();
        device.setPk("a1Light0001");
        device.setDn("light01");
        Bundle bundle = new Bundle();
        bundle.putSerializable("OTA_KEY_DEVICESIMPLE_INFO", device);
        Activity diagnosis = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getInstance().toUrlForResult(diagnosis, "https://com.aliyun.iot.ilop/page/ota/down", 0, bundle);
        OTADownloadActivity page = Robolectric.buildActivity(OTADownloadActivity.class,
                shadowOf(diagnosis).getNextStartedActivityForResult().intent).setup().get();
        page.mOtaDown.performClick();
        waitFor(() -> page.mState != 0);
        assertEquals(1, page.mState);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void theDeviceTakesTheFirmwareAndReportsTheNewVersion() throws Exception {
        try (OfflineOtaDeviceStandIn device = new OfflineOtaDeviceStandIn(false)) {
            assertEquals(200, update());
            assertEquals("1.0.3", device.version);
            assertEquals("1.0.3", deviceVersion("iot-light-1"));
        }
    }

    @Test
    public void aDeviceThatRefusesFailsTheUpdate() throws Exception {
        try (OfflineOtaDeviceStandIn device = new OfflineOtaDeviceStandIn(true)) {
            assertEquals(500, update());
            assertEquals(null, device.version);
        }
    }

    /** Starts the update as the update page does and waits for the device's result code. */
    private int update() {
        AtomicInteger result = new AtomicInteger(Integer.MIN_VALUE);
        OtaBean otaBean = new OtaBean();
        otaBean.setContext(RuntimeEnvironment.getApplication());
        otaBean.setProductKey("a1Light0001");
        otaBean.setDeviceName("light01");
        otaBean.setiOtaStartUpdateListener(new OtaOffLineUpgradeHelper.IOtaStartUpdateListener() {
            @Override
            public void updateProgress(int current, int total) {
            }

            @Override
            public void updateResult(int code, String errormsg) {
                result.set(code);
            }
        });
        OtaOffLineUpgradeHelper.getInstance().OtaStartUpdate(otaBean);
        waitFor(() -> result.get() != Integer.MIN_VALUE);
        return result.get();
    }

    private String deviceVersion(String iotId) {
        for (JsonElement device : cloud.state().getAsJsonArray("devices")) {
            if (iotId.equals(device.getAsJsonObject().get("iotId").getAsString())) {
                return device.getAsJsonObject().get("firmwareVersion").getAsString();
            }
        }
        throw new AssertionError("no device " + iotId);
    }

    /** Runs the main looper (the cloud's answers are posted there) until the condition holds. */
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
