/*
 * Checks the scene tab against a cloud seeded from the seed file plus one enabled automation, by
 * tapping rows and reading the cloud's state back. setUp adds the automation before it opens the
 * tab, so the tab's first load already includes it. Each test then pumps the main looper through
 * waitFor until the adapter or the cloud's JSON reaches the expected shape.
 */
package com.aliyun.iot.ilop.page.scene.intelligence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.page.scene.SceneTab;
import com.aliyun.iot.modules.api.intelligence.response.Intelligence;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import cloudstandin.CloudStandIn;

/**
 * The home's scene tab, reached from the program's start signed in, lists the home's scenes and automations from the
 * cloud, runs a scene and switches an automation.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class IntelligenceFragmentTest {
    private CloudStandIn cloud;
    private IntelligenceFragment fragment;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(new String(Files.readAllBytes(Paths.get(CloudStandIn.SEED_FILE)), StandardCharsets.UTF_8), 0);
        // Added before the tab opens. The automation test expects it, by sceneId, as row 1 of the
        // automation list and watches its enable flag turn false.
        JsonObject automation = new JsonObject();
        automation.addProperty("sceneId", "auto-1");
        automation.addProperty("name", "Night light");
        automation.addProperty("catalogId", "1");
        automation.addProperty("enable", true);
        cloud.state().getAsJsonArray("scenes").add(automation);
        fragment = SceneTab.open();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void scenesAreListedAndASceneRunsIntoTheLog() {
        // The wait also needs row 1 to be an Intelligence, not only three items, so the scene row
        // is in the list before its name is read.
        waitFor(() -> fragment.adapter.getItemCount() == 3 && fragment.adapter.getList().get(1) instanceof Intelligence);
        View row = row(1);
        assertEquals("Going out", ((TextView) row.findViewById(com.aliyun.iot.ilop.scene.R.id.intelligence_item_name)).getText().toString());

        // Running the scene makes the cloud append to sceneLogs, and the wait ends at exactly one
        // entry.
        row.findViewById(com.aliyun.iot.ilop.scene.R.id.intelligence_item_execute).performClick();
        waitFor(() -> cloud.state().getAsJsonArray("sceneLogs").size() == 1);
        JsonObject log = cloud.state().getAsJsonArray("sceneLogs").get(0).getAsJsonObject();
        assertEquals("scene-1", log.get("sceneId").getAsString());
        assertEquals(1, log.get("result").getAsInt());
    }

    @Test
    public void theAutomationTabSwitchesAnAutomationOff() {
        fragment.automationTabTextView.performClick();
        // Checking row 1's id keeps the wait from passing on the scene list still shown from
        // before the tab switch.
        waitFor(() -> fragment.adapter.getItemCount() == 3 && fragment.adapter.getList().get(1) instanceof Intelligence
                && "auto-1".equals(((Intelligence) fragment.adapter.getList().get(1)).id));

        row(1).findViewById(com.aliyun.iot.ilop.scene.R.id.intelligence_item_switch).performClick();
        waitFor(() -> !automationEnabled());
    }

    /**
     * Throws instead of returning false when auto-1 is missing, so a deleted automation can't pass
     * as switched off.
     */
    private boolean automationEnabled() {
        for (JsonElement scene : cloud.state().getAsJsonArray("scenes")) {
            if ("auto-1".equals(scene.getAsJsonObject().get("sceneId").getAsString())) {
                return scene.getAsJsonObject().get("enable").getAsBoolean();
            }
        }
        throw new AssertionError("automation gone");
    }

    private View row(int position) {
        RecyclerView list = fragment.recyclerView;
        // An exact 1080 by 1920 layout pass binds the visible holders; without it
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs the main looper (the cloud's answers are posted there) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        // Twenty seconds of real time. Each pass advances the main looper 100 ms and then sleeps
        // 20 ms, so answers from other threads can be posted.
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
