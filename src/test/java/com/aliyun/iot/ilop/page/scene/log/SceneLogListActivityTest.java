/*
 * Follows one scene run from the scene tab into the log list and then into the run's detail. setUp
 * appends an action for the device id iot-gone to the first seeded scene. The test executes the
 * scene, waits for the cloud to log it, and opens each next page from the intent the previous one
 * started, building it with Robolectric. The detail is expected to list that action as failed.
 */
package com.aliyun.iot.ilop.page.scene.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.page.scene.SceneTab;
import com.aliyun.iot.ilop.page.scene.intelligence.IntelligenceFragment;
import com.aliyun.iot.ilop.page.scene.log.detail.SceneLogDetailActivity;
import com.aliyun.iot.ilop.scene.R;
import com.aliyun.iot.modules.api.intelligence.response.SceneLogFailDetail;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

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
 * A scene run from the scene tab (from the program's start, signed in) shows in the scene log the tab's foot row opens;
 * a run with a failed action opens its detail with the device and why it failed.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SceneLogListActivityTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(new String(Files.readAllBytes(Paths.get(CloudStandIn.SEED_FILE)), StandardCharsets.UTF_8), 0);
        // Appended before the tab opens, so the scene already carries the action when it is run.
        JsonArray actions = cloud.state().getAsJsonArray("scenes").get(0).getAsJsonObject().getAsJsonArray("actions");
        actions.add(JsonParser.parseString("{\"uri\": \"action/device/setProperty\", \"params\": {\"iotId\": \"iot-gone\", \"propertyName\": \"PowerSwitch\", \"propertyValue\": 1}}"));
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void aRunWithAFailedActionIsLoggedWithItsDetail() throws Exception {
        IntelligenceFragment tab = SceneTab.open();
        // Three items: the test uses row 1 to run the scene and row 2 for the log link.
        waitFor(() -> tab.adapter.getItemCount() == 3);
        row(tab.recyclerView, 1).findViewById(R.id.intelligence_item_execute).performClick();
        // The log page is opened only after the cloud holds the run, so its first load contains
        // it.
        waitFor(() -> cloud.state().getAsJsonArray("sceneLogs").size() == 1);

        // the foot row opens the log page by its URL
        row(tab.recyclerView, 2).findViewById(R.id.intelligence_foot_log).performClick();
        // The started intent must carry the log URL as its data and already name
        // SceneLogListActivity as its component.
        Intent open = SceneTab.started(tab.getActivity());
        assertEquals(IntelligenceFragment.SCENE_LOG_URL, open.getDataString());
        assertEquals(SceneLogListActivity.class.getName(), open.getComponent().getClassName());
        SceneLogListActivity logs = Robolectric.buildActivity(SceneLogListActivity.class, open).setup().get();
        waitFor(() -> logs.adapter.getList().size() == 1);
        assertEquals("Going out", logs.adapter.getList().get(0).sceneName);
        // Calls the adapter's listener with position 0 directly, so the log list needs no layout
        // pass.
        logs.adapter.mListener.onItemClick(0);

        Intent opened = shadowOf(logs).getNextStartedActivity();
        assertEquals(SceneLogDetailActivity.class.getName(), opened.getComponent().getClassName());
        SceneLogDetailActivity detail = Robolectric.buildActivity(SceneLogDetailActivity.class, opened).setup().get();
        waitFor(() -> detail.adapter.getList().size() == 1);
        assertEquals(detail.getString(R.string.scene_log_detail_title), detail.topBar.getTitleView().getText().toString());
        // The cast fails the test unless the single detail item is a SceneLogFailDetail.
        SceneLogFailDetail failed = (SceneLogFailDetail) detail.adapter.getList().get(0);
        assertEquals("iot-gone", failed.aliasName);
        // The reason doubles as the assert message, so a mismatch prints its full text.
        assertTrue(failed.failedReason, failed.failedReason.contains("not bound"));
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // Laid out at exactly 1080 by 1920 so that the holders exist before the lookup.
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs the main looper (the cloud's answers are posted there) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        // Twenty seconds of real time. Each pass advances the main looper 100 ms, then sleeps 20
        // ms so answers from other threads can be posted.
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
