package com.aliyun.iotx.linkvisual.page.ipc;

import android.content.Intent;
import android.os.Looper;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iotx.linkvisual.page.ipc.config.IPCConfigManager;
import com.aliyun.iotx.linkvisual.page.ipc.activity.setting.easyplan.DetectTimeSpanPlanActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import cloudstandin.CloudStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera's detect-time plan page, opened as the settings page opens it, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AApplication.class)
public class DetectTimeSpanPlanTest {

    private CloudStandIn cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = CloudStandIn.start(new String(Files.readAllBytes(Paths.get(CloudStandIn.SEED_FILE)), StandardCharsets.UTF_8), 0);
        // as the application sets the camera pages up at start (ILOPApplication)
        IPCConfigManager.getInstance().init(RuntimeEnvironment.getApplication(), "2.0.0", false);
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static JsonObject camera(CloudStandIn cloud) {
        for (JsonElement device : cloud.state().getAsJsonArray("devices")) {
            if ("iot-camera-1".equals(device.getAsJsonObject().get("iotId").getAsString())) return device.getAsJsonObject();
        }
        throw new AssertionError("no camera in the seed");
    }

    /**
     * Choosing the daily plan creates the camera's "<iotId>_day" plan in the cloud and binds it to the camera;
     * the page opened again reads it back from the camera as the daily plan.
     */
    @Test
    public void aDailyPlanChosenIsCreatedBoundAndReadBack() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetectTimeSpanPlanActivity.class)
                .putExtra("iotId", "iot-camera-1").putExtra("isCloud", true);
        ActivityController<DetectTimeSpanPlanActivity> page = Robolectric.buildActivity(DetectTimeSpanPlanActivity.class, intent).setup();
        PlanFragment plans = page.get().mainPlanFragment;
        assertNotNull(plans);
        await(() -> plans.presenter != null);

        plans.dailyStateIcon.performClick();
        await(() -> camera(cloud).has("recordPlanId"));
        await(() -> ((CloudPlanPresenter) plans.presenter).isDailySelected());
        JsonObject plan = cloud.state().getAsJsonArray("recordPlans").get(0).getAsJsonObject();
        assertEquals("iot-camera-1_day", plan.get("name").getAsString());
        assertEquals(plan.get("planId").getAsString(), camera(cloud).get("recordPlanId").getAsString());

        ActivityController<DetectTimeSpanPlanActivity> again = Robolectric.buildActivity(DetectTimeSpanPlanActivity.class, intent).setup();
        PlanFragment reloaded = again.get().mainPlanFragment;
        await(() -> reloaded.presenter != null && ((CloudPlanPresenter) reloaded.presenter).getDailyPlan() != null);
        assertEquals(plan.get("planId").getAsString(), ((CloudPlanPresenter) reloaded.presenter).getDailyPlan().getPlanId());
        assertTrue(((CloudPlanPresenter) reloaded.presenter).isDailySelected());
    }
}
