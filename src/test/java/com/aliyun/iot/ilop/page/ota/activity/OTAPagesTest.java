package com.aliyun.iot.ilop.page.ota.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.ilop.EarlierRun;
import com.aliyun.iot.ilop.page.ota.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import cloudstandin.CloudStandIn;

/**
 * The firmware pages as their URLs open them, from the program's start signed in (the start registers the pages): the
 * list shows the device with an update, its row opens the update page, and the update runs through the cloud to
 * success with the new version read back.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OTAPagesTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(new String(Files.readAllBytes(Paths.get(CloudStandIn.SEED_FILE)), StandardCharsets.UTF_8), 0);
        EarlierRun.agreementAccepted();
        EarlierRun.signIn(RuntimeEnvironment.getApplication(), "13800000000", "demo1234");
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void theListedDeviceIsUpdatedToSuccess() {
        AppCompatActivity mine = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Router.getInstance().toUrl(mine, "https://com.aliyun.iot.ilop/page/ota/list");
        Intent listIntent = shadowOf(mine).getNextStartedActivity();
        assertEquals(OTAListActivity.class.getName(), listIntent.getComponent().getClassName());
        OTAListActivity list = Robolectric.buildActivity(OTAListActivity.class, listIntent).setup().get();
        waitFor(() -> list.mAdapter.deviceList.size() == 1);
        assertEquals("iot-light-1", list.mAdapter.deviceList.get(0).iotId);

        list.onItemClick(list.mAdapter.deviceList.get(0), 0);
        Intent updateIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(OtaActivityX.class.getName(), updateIntent.getComponent().getClassName());
        OtaActivityX update = Robolectric.buildActivity(OtaActivityX.class, updateIntent).setup().get();
        waitFor(() -> update.mButton.isEnabled() && update.mStatus != 1 && update.mButton.getText().length() > 0);
        update.mButton.performClick();
        waitFor(() -> update.mStatus == 4);
        assertEquals(R.id.success_layout, update.mViewAnimator.getCurrentView().getId());
        assertEquals("1.0.3", device("iot-light-1").get("firmwareVersion").getAsString());
    }

    private JsonObject device(String iotId) {
        for (JsonElement device : cloud.state().getAsJsonArray("devices")) {
            if (iotId.equals(device.getAsJsonObject().get("iotId").getAsString())) {
                return device.getAsJsonObject();
            }
        }
        throw new AssertionError("no device " + iotId);
    }

    /** Runs the main looper (the cloud's answers are posted there) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
