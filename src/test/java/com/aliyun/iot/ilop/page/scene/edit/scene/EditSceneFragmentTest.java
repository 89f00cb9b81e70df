package com.aliyun.iot.ilop.page.scene.edit.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.Finger;
import com.aliyun.iot.ilop.page.scene.SceneTab;
import com.aliyun.iot.ilop.page.scene.condition.device.SelectPropertyEnumValueFragment;
import com.aliyun.iot.ilop.page.scene.create.SceneBaseCreateActivity;
import com.aliyun.iot.ilop.page.scene.intelligence.IntelligenceFragment;
import com.aliyun.iot.ilop.scene.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import cloudstandin.CloudStandIn;

/**
 * A scene's row on the scene tab opens its edit page, which shows the scene's actions as the cloud keeps them (an
 * automation's switch among them, usable while that automation is on); no loading layer is left over the loaded page,
 * and an action tapped by finger opens on its value page with the device's properties from the cloud; the scene is deleted from it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EditSceneFragmentTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(new String(Files.readAllBytes(Paths.get(CloudStandIn.SEED_FILE)), StandardCharsets.UTF_8), 0);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void theEditPageShowsTheScenesActionsFromTheCloud() throws Exception {
        // the scene as changed since: the light switched on first, then the plug, then an automation (on) switched off
        JsonArray sceneActions = cloud.state().getAsJsonArray("scenes").get(0).getAsJsonObject().getAsJsonArray("actions");
        JsonElement plug = sceneActions.remove(0);
        sceneActions.get(0).getAsJsonObject().getAsJsonObject("params").addProperty("propertyValue", 1);
        sceneActions.add(plug);
        cloud.state().getAsJsonArray("scenes").add(JsonParser.parseString(
                "{\"sceneId\": \"auto-7\", \"name\": \"Night watch\", \"catalogId\": \"1\", \"enable\": true, \"valid\": true}"));
        sceneActions.add(JsonParser.parseString("{\"uri\": \"action/automation/setSwitch\", \"params\": "
                + "{\"automationRuleId\": \"auto-7\", \"switchStatus\": 0, \"name\": \"Night watch\"}}"));
        SceneBaseCreateActivity edit = openEditPage();
        EditSceneFragment page = (EditSceneFragment) edit.mAFragmentManager.getCurrentPage();
        waitFor(() -> page.actionAdapter.getItemCount() == 3);

        RecyclerView actions = page.createSceneActionCSL.recyclerView;
        layout(actions);
        assertEquals("Living room light", text(actions, 0, R.id.deviceNameTV));
        assertEquals("Power - 1", text(actions, 0, R.id.conditionDescribeTV));
        assertEquals("plug01", text(actions, 1, R.id.deviceNameTV));
        assertEquals("Night watch", text(actions, 2, R.id.deviceNameTV));
        assertEquals("1", edit.getActionList().get(2).getStatus());
        assertEquals(3, edit.getActionList().size());

        // no loading layer is left over the loaded page: the user's finger taps the action's row
        assertNull(edit.getSupportFragmentManager().findFragmentByTag("1563175434"));
        actions.requestLayout(); // the list back in the window's bounds, out of the 1080-wide layout above
        Finger.tap(actions.findViewHolderForAdapterPosition(0).itemView);
        waitFor(() -> edit.mAFragmentManager.getCurrentPage() instanceof SelectPropertyEnumValueFragment);
        assertEquals("LightSwitch", ((SelectPropertyEnumValueFragment) edit.mAFragmentManager.getCurrentPage()).mProperty.getIdentifier());
    }

    @Test
    public void theSceneIsDeletedFromItsEditPage() throws Exception {
        SceneBaseCreateActivity edit = openEditPage();
        EditSceneFragment page = (EditSceneFragment) edit.mAFragmentManager.getCurrentPage();
        waitFor(() -> page.actionAdapter.getItemCount() == 2);
        page.editSceneDelTv.performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), page.getString(R.string.ali_sdk_openaccount_text_delete)).performClick();
        waitFor(edit::isFinishing);
        assertEquals(0, cloud.state().getAsJsonArray("scenes").size());
    }

    /** The scene tab (from the program's start, signed in) lists the cloud's scenes; the scene's row opens its edit page. */
    private SceneBaseCreateActivity openEditPage() throws Exception {
        IntelligenceFragment tab = SceneTab.open();
        waitFor(() -> tab.adapter.getItemCount() == 3);
        layout(tab.recyclerView);
        tab.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = SceneTab.started(tab.getActivity());
        assertEquals(3, opened.getIntExtra(SceneBaseCreateActivity.CREATE_TYPE_KEY, 0));
        return Robolectric.buildActivity(SceneBaseCreateActivity.class, opened).setup().get();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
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
