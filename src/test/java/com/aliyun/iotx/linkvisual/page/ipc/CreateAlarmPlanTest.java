package com.aliyun.iotx.linkvisual.page.ipc;

import android.os.Looper;
import android.view.View;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iotx.linkvisual.page.ipc.activity.setting.alarmplan.create.CreateAlarmPlanContainActivity;
import com.aliyun.iotx.linkvisual.page.ipc.config.IPCConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import android.app.Activity;

import cloudstandin.CloudStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Creating an alarm plan on the week editor, against the cloud stand-in's plans. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AApplication.class)
public class CreateAlarmPlanTest {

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

    private int plansInTheCloud() {
        return cloud.state().getAsJsonArray("eventRecordPlans").size() + cloud.state().getAsJsonArray("recordPlans").size();
    }

    /** A plan with no day chosen is refused with the hint and nothing is created; with its days it is created. */
    @Test
    public void aPlanNeedsItsDays() throws Exception {
        // as the plan list opens it
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        CreateAlarmPlanContainActivity.start(list, "iot-camera-1", 65298);
        CreateAlarmPlanContainActivity page = Robolectric.buildActivity(CreateAlarmPlanContainActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        CreatePlanFragment week = page.weekFragment;
        int before = plansInTheCloud();
        week.mTitleEditText.setText("Nights");
        week.holeDaySwitch.setSwitchChecked(true);

        assertEquals(View.GONE, week.repeatEmptyHint.getVisibility());
        page.header.getRightView().performClick();
        assertEquals(View.VISIBLE, week.repeatEmptyHint.getVisibility());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, plansInTheCloud());

        week.selectedWeeks = Arrays.asList(1, 2, 3);
        page.header.getRightView().performClick();
        await(() -> plansInTheCloud() == before + 1);
    }
}
