/*
 * Drives the app from a signed-in start to the camera's detect-time plan page and checks what each
 * tap leaves in the cloud's JSON state. Before each test, the cloud is started through
 * CameraStart.signedIn, and it is stopped after each test. Some tests seed that state before the
 * page opens, so the page loads the seeded plan. Record plans are linked through the camera's
 * "recordPlanId" and the cloud's "recordPlans" array. The alarm tests reach the same page through
 * the settings screens and read the camera's "AlarmNotifyPlan" property instead.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.aliyun.iotx.linkvisual.page.ipc.activity.main.IPCameraActivity;
import com.aliyun.iotx.linkvisual.page.ipc.activity.setting.SettingActivity;
import com.aliyun.iotx.linkvisual.page.ipc.activity.setting.easyplan.DetectTimeSpanPlanActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import com.aliyun.iot.ilop.page.device.ShadowActivityWindowAfterAttach;

import cloudstandin.CloudStandIn;

import static com.aliyun.iotx.linkvisual.page.ipc.CameraStart.await;
import static com.aliyun.iotx.linkvisual.page.ipc.CameraStart.camera;
import static com.aliyun.iotx.linkvisual.page.ipc.CameraStart.livePage;
import static com.aliyun.iotx.linkvisual.page.ipc.CameraStart.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera's detect-time plan page, from the program's start: the live page's header (a long press) opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowActivityWindowAfterAttach.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DetectTimeSpanPlanTest {

    /**
     * Cloud for one test: it is set in startProgram and stopped in stopCloud, and its state() and
     * camera(cloud) objects are both read and seeded by the tests.
     */
    private CloudStandIn cloud;

    @Before
    public void startProgram() throws Exception {
        cloud = CameraStart.signedIn();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /**
     * A long press on the header's right view opens the plan page, and next hands back the
     * activity that the live page started, typed as the plan page.
     */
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
        // The fragment gets its presenter only after loading, so nothing may touch the presenter
        // before this wait.
        await(() -> plans.presenter != null);

        // One tap creates the plan and binds it. The test first waits for the binding on the
        // camera and then waits for the presenter to catch up, because the two arrive separately.
        plans.dailyStateIcon.performClick();
        await(() -> camera(cloud).has("recordPlanId"));
        await(() -> ((CloudPlanPresenter) plans.presenter).isDailySelected());
        // No record plan is seeded here, so the created plan is the first and only entry in the
        // array.
        JsonObject plan = cloud.state().getAsJsonArray("recordPlans").get(0).getAsJsonObject();
        // The name is the camera's iotId with "_day" appended, so the camera "iot-camera-1" gives
        // "iot-camera-1_day".
        assertEquals("iot-camera-1_day", plan.get("name").getAsString());
        assertEquals(plan.get("planId").getAsString(), camera(cloud).get("recordPlanId").getAsString());

        // Opening the page again from the same live page builds a new fragment, which must read
        // the plan back from the cloud rather than keep the earlier selection.
        PlanFragment reloaded = planPage(live).mainPlanFragment;
        // getDailyPlan stays null until the reload finishes, so both conditions are waited on
        // together.
        await(() -> reloaded.presenter != null && ((CloudPlanPresenter) reloaded.presenter).getDailyPlan() != null);
        assertEquals(plan.get("planId").getAsString(), ((CloudPlanPresenter) reloaded.presenter).getDailyPlan().getPlanId());
        assertTrue(((CloudPlanPresenter) reloaded.presenter).isDailySelected());
    }

    /** A daily plan chosen after a weekly one takes its place on the camera. */
    @Test
    public void aDailyPlanAfterAWeeklyOneTakesItsPlace() throws Exception {
        IPCameraActivity live = livePage();
        PlanFragment plans = planPage(live).mainPlanFragment;
        await(() -> plans.presenter != null);
        CloudPlanPresenter presenter = (CloudPlanPresenter) plans.presenter;

        // The weekly plan is chosen first, so the daily tap below must rebind "recordPlanId" and
        // not just add a second plan.
        plans.weeklyStateIcon.performClick();
        await(() -> presenter.isWeeklySelected() && presenter.getWeeklyPlan() != null);
        assertEquals(presenter.getWeeklyPlan().getPlanId(), camera(cloud).get("recordPlanId").getAsString());

        plans.dailyStateIcon.performClick();
        await(() -> presenter.isDailySelected() && presenter.getDailyPlan() != null);
        assertEquals(presenter.getDailyPlan().getPlanId(), camera(cloud).get("recordPlanId").getAsString());
    }

    /** The camera's daily plan with an empty section (its begin equal to its end) opens as the daily plan. */
    @Test
    public void aDailyPlanWithAnEmptySectionOpens() throws Exception {
        // Record-plan sections use lower-case keys. Here day 0 has begin 0 and end 0, which makes
        // a section of zero length.
        JsonObject section = new JsonObject();
        section.addProperty("dayOfWeek", 0);
        section.addProperty("begin", 0);
        section.addProperty("end", 0);
        JsonArray sections = new JsonArray();
        sections.add(section);
        JsonObject plan = new JsonObject();
        plan.addProperty("planId", "plan-day");
        plan.addProperty("name", "iot-camera-1_day");
        plan.add("timeSectionList", sections);
        // The plan is seeded, and bound on the next line, before the live page opens, so the plan
        // page finds it on its first load.
        cloud.state().getAsJsonArray("recordPlans").add(plan);
        camera(cloud).addProperty("recordPlanId", "plan-day");

        PlanFragment plans = planPage(livePage()).mainPlanFragment;
        // The icon's selected state is the page's own sign that it took the seeded plan as the
        // daily one.
        await(() -> plans.presenter != null && plans.dailyStateIcon.isSelected());
        assertEquals("plan-day", ((CloudPlanPresenter) plans.presenter).getDailyPlan().getPlanId());
    }

    /**
     * The camera's alarm settings open the same page for its alarm notify plan (a property of the camera): a daily
     * plan chosen there is written to the camera and read back when the page opens again.
     */
    @Test
    public void aDailyAlarmNotifyPlanIsTheCamerasProperty() throws Exception {
        IPCameraActivity live = livePage();
        // A short click on the same header view opens settings, while the long press opens the
        // plan page directly.
        live.header.getRightView().performClick();
        SettingActivity settings = next(live, SettingActivity.class);
        ((BaseSettingFragment) settings.getSupportFragmentManager().getFragments().get(0)).itemViews[1].performClick();
        // The one-slot array lets the polling lambda hand out the fragment it finds.
        AlarmSettingFragment[] alarm = new AlarmSettingFragment[1];
        // The alarm fragment is added later and builds its rows later still, so the wait also
        // checks that itemViews is no longer null.
        await(() -> {
            for (Fragment shown : settings.getSupportFragmentManager().getFragments()) {
                if (shown instanceof AlarmSettingFragment && ((AlarmSettingFragment) shown).itemViews != null) alarm[0] = (AlarmSettingFragment) shown;
            }
            return alarm[0] != null;
        });
        // the rows let one tap through per half second
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        // The last alarm row opens the plan page.
        alarm[0].itemViews[alarm[0].itemViews.length - 1].performClick();
        // Robolectric records the start but does not build the page, so the test builds it from
        // the recorded intent.
        Intent opened = shadowOf(settings).getNextStartedActivity();
        PlanFragment plans = Robolectric.buildActivity(DetectTimeSpanPlanActivity.class, opened).setup().get().mainPlanFragment;
        // The presenter type shows that the intent from the alarm row switched the page to the
        // alarm plan.
        await(() -> plans.presenter instanceof AlarmPlanPresenter2 && plans.dailyStateIcon.isShown());

        plans.dailyStateIcon.performClick();
        // The alarm plan is written under the camera's "properties" object, not as a record plan.
        await(() -> camera(cloud).getAsJsonObject("properties").has("AlarmNotifyPlan"));
        await(() -> ((AlarmPlanPresenter2) plans.presenter).isDailySelected());

        // Building a second page from the same intent makes it load the plan fresh from the
        // camera.
        PlanFragment reloaded = Robolectric.buildActivity(DetectTimeSpanPlanActivity.class, opened).setup().get().mainPlanFragment;
        await(() -> reloaded.presenter != null && ((AlarmPlanPresenter2) reloaded.presenter).isDailySelected());
    }

    /** An alarm notify plan with a day off (its begin equal to its end) is no every-day plan: the weekly card shows it. */
    @Test
    public void anAlarmNotifyPlanWithADayOffIsWeekly() throws Exception {
        // Alarm sections use capitalised keys. Days 0 to 5 run from 0 to 86399, the last second of
        // a day, while day 6 has begin equal to end, so it covers nothing.
        JsonArray week = new JsonArray();
        for (int day = 0; day < 7; day++) {
            JsonObject section = new JsonObject();
            section.addProperty("DayOfWeek", day);
            section.addProperty("BeginTime", 0);
            section.addProperty("EndTime", day == 6 ? 0 : 86399);
            week.add(section);
        }
        camera(cloud).getAsJsonObject("properties").add("AlarmNotifyPlan", week);
        IPCameraActivity live = livePage();
        live.header.getRightView().performClick();
        SettingActivity settings = next(live, SettingActivity.class);
        ((BaseSettingFragment) settings.getSupportFragmentManager().getFragments().get(0)).itemViews[1].performClick();
        AlarmSettingFragment[] alarm = new AlarmSettingFragment[1];
        await(() -> {
            for (Fragment shown : settings.getSupportFragmentManager().getFragments()) {
                if (shown instanceof AlarmSettingFragment && ((AlarmSettingFragment) shown).itemViews != null) alarm[0] = (AlarmSettingFragment) shown;
            }
            return alarm[0] != null;
        });
        // This waits out the same half-second tap guard as in the previous test.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        alarm[0].itemViews[alarm[0].itemViews.length - 1].performClick();
        PlanFragment plans = Robolectric.buildActivity(DetectTimeSpanPlanActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get().mainPlanFragment;
        // The test waits until either card is selected, so the assertion below runs on a loaded
        // plan.
        await(() -> plans.presenter instanceof AlarmPlanPresenter2
                && (((AlarmPlanPresenter2) plans.presenter).isDailySelected() || ((AlarmPlanPresenter2) plans.presenter).isWeeklySelected()));
        assertFalse(((AlarmPlanPresenter2) plans.presenter).isDailySelected());
    }
}
