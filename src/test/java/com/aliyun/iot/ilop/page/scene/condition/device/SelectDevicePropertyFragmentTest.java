/*
 * Drives one device task from the scene tab to the create page against a CloudStandIn that each
 * test starts from the seed file. The tab's header add button only produces an intent, because
 * Robolectric does not launch started activities. SceneBaseCreateActivity is therefore built from
 * that intent. Each tap replaces the activity's current page, so page() is read again after every
 * step and cast to the page expected next. Cloud answers are posted to the main looper, so waitFor
 * pumps it until the devices, properties or list items have arrived.
 */
package com.aliyun.iot.ilop.page.scene.condition.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aliyun.iot.ilop.page.scene.SceneTab;
import com.aliyun.iot.ilop.page.scene.create.SceneBaseCreateActivity;
import com.aliyun.iot.ilop.page.scene.create.scene.CreateSceneFragment;
import com.aliyun.iot.ilop.page.scene.data.scene.DevicePropertyAction;
import com.aliyun.iot.ilop.page.scene.intelligence.IntelligenceFragment;
import com.aliyun.iot.ilop.scene.R;
import com.aliyun.iot.modules.api.intelligence.response.DeviceSnippet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import cloudstandin.CloudStandIn;

/**
 * Adding a device task on the create page (the scene tab's add button, from the program's start, signed in): the
 * task type, the home's device, its properties from the cloud, then a value; the create page gets the task.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SelectDevicePropertyFragmentTest {
    private CloudStandIn cloud;
    private SceneBaseCreateActivity activity;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own cloud from the seed file's UTF-8 text, so changes one test makes
        // are not seen by another; tearDown stops it.
        cloud = CloudStandIn.start(new String(Files.readAllBytes(Paths.get(CloudStandIn.SEED_FILE)), StandardCharsets.UTF_8), 0);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void aDevicePropertyChosenBecomesTheCreatePagesTask() throws Exception {
        IntelligenceFragment tab = SceneTab.open();
        // The scene list comes from the cloud through the main looper, so the header row with the
        // add button exists only once the adapter has items.
        waitFor(() -> tab.adapter.getItemCount() > 0);
        // A RecyclerView creates view holders only when it is laid out; without this measure and
        // layout at 1080 by 1920, findViewHolderForAdapterPosition(0) returns null.
        tab.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        tab.recyclerView.layout(0, 0, 1080, 1920);
        tab.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.intelligence_head_add).performClick();
        // SceneTab.started resolves the intent the tab's activity sent, and setup() runs the new
        // activity up to resumed so its first page is current.
        activity = Robolectric.buildActivity(SceneBaseCreateActivity.class, SceneTab.started(tab.getActivity())).setup().get();
        CreateSceneFragment first = (CreateSceneFragment) page();

        first.createSceneActionCSL.addButton.performClick();
        page().getView().findViewById(R.id.scene_task_type_device).performClick();
        ChooseDeviceFragment devices = (ChooseDeviceFragment) page();
        waitFor(() -> !devices.devices.isEmpty());
        // Picks the plug by id; if no listed device has that id, nothing is chosen and the cast to
        // SelectDevicePropertyFragment below fails.
        for (DeviceSnippet device : devices.devices) {
            if ("iot-plug-1".equals(device.iotId)) {
                devices.chooseDevice(device);
                break;
            }
        }

        SelectDevicePropertyFragment properties = (SelectDevicePropertyFragment) page();
        // The property list is filled from the cloud only after the device is chosen, so the rows
        // are waited for before one is tapped.
        waitFor(() -> properties.abilityListLayout.getChildCount() > 0);
        row(properties.abilityListLayout, "Power").performClick();

        SelectPropertyEnumValueFragment values = (SelectPropertyEnumValueFragment) page();
        row(values.valueListLayout, "On").performClick();

        // Choosing a value returns to the same CreateSceneFragment instance, which now holds
        // exactly one task. Its row labels map to stored values: "Power" becomes identifier
        // PowerSwitch and "On" becomes value "1".
        assertEquals(first, page());
        assertEquals(1, first.presenter.getTcaList().size());
        DevicePropertyAction task = (DevicePropertyAction) first.presenter.getTcaList().get(0);
        assertEquals("iot-plug-1", task.getIotId());
        assertEquals("PowerSwitch", task.getIdentifier());
        assertEquals("1", task.getValue());
        assertEquals("action/device/setProperty", task.getUri());
    }

    private Fragment page() {
        return activity.mAFragmentManager.getCurrentPage();
    }

    /**
     * Returns the first child whose text equals the label exactly. Every child is cast to
     * TextView, so the rows must be TextViews, and no match fails the test naming the label.
     */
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
        // Sets a 20000 ms real-time deadline. Each pass advances the main looper by 100 ms of
        // simulated time, then sleeps 20 ms so answers made on other threads can be posted. That
        // gives at most about 1000 passes before the assertion fails.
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
