package com.aliyun.iot.ilop.page.scene.condition.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.page.scene.base.SceneBaseActivity;
import com.aliyun.iot.ilop.page.scene.base.SceneBaseFragment;
import com.aliyun.iot.ilop.page.scene.data.scene.DevicePropertyAction;
import com.aliyun.iot.ilop.page.scene.data.scene.TCA;
import com.aliyun.iot.modules.api.IIntelligenceModule;
import com.aliyun.iot.modules.api.intelligence.response.DeviceSnippet;
import com.aliyun.iot.modules.base.ModuleManager;
import com.aliyun.iot.modules.intelligence.IntelligenceModule;
import com.aliyun.iot.utils.UserHomeCachHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import cloudstandin.CloudStandIn;

/**
 * Adding a device task: the chosen device's properties from the cloud, then a value; the create page
 * gets the task. (The pages before it, task type and device list, draw the device pictures through
 * Glide, whose support-library drawables this build lacks under Robolectric.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AApplication.class)
public class SelectDevicePropertyFragmentTest {
    private CloudStandIn cloud;
    private SceneBaseActivity activity;

    /** Stands where the create page stands: the first page, which gets the chosen task. */
    public static class FirstPage extends SceneBaseFragment {
        TCA chosen;

        @Override
        public void onNewIntent(Bundle data) {
            chosen = data.getParcelable("TCA_DATA_KEY");
        }
    }

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(new String(Files.readAllBytes(Paths.get(CloudStandIn.SEED_FILE)), StandardCharsets.UTF_8), 0);
        ModuleManager.getInstance().registerModule(IIntelligenceModule.class, new IntelligenceModule());
        UserHomeCachHelper.setUserSelectHomeId("home-1");
        activity = Robolectric.buildActivity(SceneBaseActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void aDevicePropertyChosenBecomesTheCreatePagesTask() {
        FirstPage first = new FirstPage();
        activity.mAFragmentManager.addFragment(first);
        Bundle arguments = new Bundle();
        arguments.putInt("CREATE_TYPE_KEY", 1);
        arguments.putInt("FLOW_TYPE_KEY", 2);
        DeviceSnippet plug = new DeviceSnippet();
        plug.iotId = "iot-plug-1";
        plug.productKey = "a1Plug00001";
        plug.deviceName = "plug01";
        arguments.putParcelable("device", plug);
        activity.mAFragmentManager.addFragment(SelectDevicePropertyFragment.class, arguments);

        SelectDevicePropertyFragment properties = (SelectDevicePropertyFragment) page();
        waitFor(() -> properties.abilityListLayout.getChildCount() > 0);
        row(properties.abilityListLayout, "Power").performClick();

        SelectPropertyEnumValueFragment values = (SelectPropertyEnumValueFragment) page();
        row(values.valueListLayout, "On").performClick();

        assertEquals(1, activity.mAFragmentManager.size());
        DevicePropertyAction task = (DevicePropertyAction) first.chosen;
        assertEquals("iot-plug-1", task.getIotId());
        assertEquals("PowerSwitch", task.getIdentifier());
        assertEquals("1", task.getValue());
        assertEquals("action/device/setProperty", task.getUri());
    }

    private Fragment page() {
        return activity.mAFragmentManager.getCurrentPage();
    }

    private static View row(ViewGroup rows, String text) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (text.equals(((TextView) rows.getChildAt(i)).getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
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
