package com.aliyun.iotx.linkvisual.page.ipc;

import com.aliyun.iotx.linkvisual.page.ipc.activity.main.IPCameraActivity;
import com.aliyun.iotx.linkvisual.page.ipc.activity.setting.easyplan.DetectTimeSpanPlanActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import cloudstandin.CloudStandIn;

import static com.aliyun.iotx.linkvisual.page.ipc.CameraStart.await;
import static com.aliyun.iotx.linkvisual.page.ipc.CameraStart.camera;
import static com.aliyun.iotx.linkvisual.page.ipc.CameraStart.livePage;
import static com.aliyun.iotx.linkvisual.page.ipc.CameraStart.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The camera's detect-time plan page, from the program's start: the live page's header (a long press) opens it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DetectTimeSpanPlanTest {

    private CloudStandIn cloud;

    @Before
    public void startProgram() throws Exception {
        cloud = CameraStart.signedIn();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    private static DetectTimeSpanPlanActivity planPage(IPCameraActivity live) {
        live.header.getRightView().performLongClick();
        return next(live, DetectTimeSpanPlanActivity.class);
    }

    /**
     * Choosing the daily plan creates the camera's "<iotId>_day" plan in the cloud and binds it to the camera;
     * the page opened again reads it back from the camera as the daily plan.
     */
    @Test
    public void aDailyPlanChosenIsCreatedBoundAndReadBack() throws Exception {
        IPCameraActivity live = livePage();
        PlanFragment plans = planPage(live).mainPlanFragment;
        assertNotNull(plans);
        await(() -> plans.presenter != null);

        plans.dailyStateIcon.performClick();
        await(() -> camera(cloud).has("recordPlanId"));
        await(() -> ((CloudPlanPresenter) plans.presenter).isDailySelected());
        JsonObject plan = cloud.state().getAsJsonArray("recordPlans").get(0).getAsJsonObject();
        assertEquals("iot-camera-1_day", plan.get("name").getAsString());
        assertEquals(plan.get("planId").getAsString(), camera(cloud).get("recordPlanId").getAsString());

        PlanFragment reloaded = planPage(live).mainPlanFragment;
        await(() -> reloaded.presenter != null && ((CloudPlanPresenter) reloaded.presenter).getDailyPlan() != null);
        assertEquals(plan.get("planId").getAsString(), ((CloudPlanPresenter) reloaded.presenter).getDailyPlan().getPlanId());
        assertTrue(((CloudPlanPresenter) reloaded.presenter).isDailySelected());
    }
}
