/*
 * Three scene-creation tests. The first opens the create page from the tab, checks that the intent
 * targets SceneBaseCreateActivity with create type 1, and shows that saving with no task gives the
 * no-action tip, opens no dialog and leaves the cloud's scene count unchanged. The other two first
 * add an automation, or a group of two lights, to the cloud's state. They then use
 * createPageWithTaskType to reach a task page and savedAndRun to save, list and run the scene. The
 * run's effect is read back from the cloud's state: a log entry with result 1, then either the
 * automation disabled or each group member's LightSwitch at 0.
 */
package com.aliyun.iot.ilop.page.scene.create.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.page.scene.SceneTab;
import com.aliyun.iot.ilop.page.scene.action.auto.ChooseAutoFragment;
import com.aliyun.iot.ilop.page.scene.action.auto.ChooseAutoSwitchFragment;
import com.aliyun.iot.ilop.page.scene.action.group.ChooseGroupFragment;
import com.aliyun.iot.ilop.page.scene.condition.device.SelectDevicePropertyFragment;
import com.aliyun.iot.ilop.page.scene.condition.device.SelectPropertyEnumValueFragment;
import com.aliyun.iot.ilop.page.scene.create.SceneBaseCreateActivity;
import com.aliyun.iot.ilop.page.scene.create.icon.ChoiceIconFragment;
import com.aliyun.iot.ilop.page.scene.intelligence.IntelligenceFragment;
import com.aliyun.iot.ilop.scene.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import cloudstandin.CloudStandIn;

/**
 * The scene tab's add button (from the program's start, signed in) opens the create page; saving a scene with no task
 * is refused there and nothing is sent; a scene whose task switches an automation off is made there with the icon colour
 * picked, saved with that colour, run from its row, and the automation is off; a scene whose task is a group's, run, sets each device of the group.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CreateSceneFragmentTest {
    /**
     * Started in setUp and stopped in tearDown, so each test's changes to the cloud's state stay
     * within that test.
     */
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
    public void theAddButtonOpensTheCreatePageWhichRefusesASceneWithoutTasks() throws Exception {
        IntelligenceFragment tab = SceneTab.open();
        waitFor(() -> tab.adapter.getItemCount() > 0);
        tab.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        tab.recyclerView.layout(0, 0, 1080, 1920);
        tab.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.intelligence_head_add).performClick();

        Intent opened = SceneTab.started(tab.getActivity());
        // started resolves the intent through the package manager, so the component's class name
        // shows which activity the add button targets.
        assertEquals(SceneBaseCreateActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra(SceneBaseCreateActivity.CREATE_TYPE_KEY, 0));
        SceneBaseCreateActivity create = Robolectric.buildActivity(SceneBaseCreateActivity.class, opened).setup().get();
        CreateSceneFragment page = (CreateSceneFragment) create.mAFragmentManager.getCurrentPage();

        // The scene count and the latest dialog are taken before the save, so the checks
        // afterwards can show that the refused save sent nothing and opened no naming dialog.
        int scenes = cloud.state().getAsJsonArray("scenes").size();
        // the home's dialogs (its upgrade offer) stay as they were: no name dialog opens
        Dialog shown = ShadowDialog.getLatestDialog();
        find(page.topbar, page.getString(R.string.component_save)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page.getString(R.string.scene_create_scene_save_no_action_tips), ShadowToast.getTextOfLatestToast());
        assertSame(shown, ShadowDialog.getLatestDialog());
        assertEquals(scenes, cloud.state().getAsJsonArray("scenes").size());
    }

    @Test
    public void aSceneThatSwitchesAnAutomationOffRunsAndTheAutomationIsOff() throws Exception {
        // The automation is added to the cloud's state before the tab opens, so it is among what
        // the program loads. The test keeps this same JsonObject and reads its enable field at the
        // end, so it passes only if the cloud updates this record in place.
        JsonObject automation = new JsonObject();
        automation.addProperty("sceneId", "auto-7");
        automation.addProperty("name", "Night watch");
        automation.addProperty("catalogId", "1");
        automation.addProperty("enable", true);
        automation.addProperty("valid", true);
        cloud.state().getAsJsonArray("scenes").add(automation);
        IntelligenceFragment tab = SceneTab.open();
        // the action: the automation, switched off
        CreateSceneFragment page = createPageWithTaskType(tab, R.id.scene_task_type_automation);
        SceneBaseCreateActivity create = (SceneBaseCreateActivity) page.getActivity();
        ChooseAutoFragment automations = (ChooseAutoFragment) create.mAFragmentManager.getCurrentPage();
        // Exactly one automation is expected in the choose list, so row 0 is the one added above.
        waitFor(() -> automations.mSceneList.size() == 1);
        row(automations.mRefreshLayout.getRecyclerView(), 0).performClick();
        // idle lets the tap's page change happen before the switch page is read from the manager.
        shadowOf(Looper.getMainLooper()).idle();
        ((ChooseAutoSwitchFragment) create.mAFragmentManager.getCurrentPage()).closeTextView.performClick();
        // Waits until the create page is current again and its action list holds the switch-off
        // task.
        waitFor(() -> create.mAFragmentManager.getCurrentPage() == page && page.actionAdapter.getItemCount() == 1);
        // the icon's colour: the third on the colour page
        page.createSceneTopIconView.performClick();
        // idle lets the icon page become current before its colour rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        ((ChoiceIconFragment) create.mAFragmentManager.getCurrentPage()).colorListLayout.getChildAt(2).performClick();
        // The colour tap returns to the create page; waiting for that keeps savedAndRun from
        // finding the wrong top bar.
        waitFor(() -> create.mAFragmentManager.getCurrentPage() == page);

        // Saves under the offered name, waits for the tab to show the new scene, and taps its
        // execute button.
        savedAndRun(tab, page);
        JsonArray scenes = cloud.state().getAsJsonArray("scenes");
        // The last record in the scenes array is the one just saved, and its iconColor is the
        // third colour row's code picked above.
        assertEquals("#FF9F19", scenes.get(scenes.size() - 1).getAsJsonObject().get("iconColor").getAsString());
        // The run is logged asynchronously, so the test waits for the log entry before reading its
        // result; this test treats result 1 as a successful run.
        waitFor(() -> cloud.state().getAsJsonArray("sceneLogs").size() == 1);
        assertEquals(1, cloud.state().getAsJsonArray("sceneLogs").get(0).getAsJsonObject().get("result").getAsInt());
        // Reads the object added at the start: running the scene must have set its enable to
        // false.
        assertFalse(automation.get("enable").getAsBoolean());
    }

    @Test
    public void aGroupsTaskRunsOnEachDeviceOfTheGroup() throws Exception {
        // The second light is a deep copy of the first device in the cloud's state with a new id
        // and names, so it has the same fields, including properties, without sharing the object.
        JsonObject light = cloud.state().getAsJsonArray("devices").get(0).getAsJsonObject().deepCopy();
        light.addProperty("iotId", "iot-light-2");
        light.addProperty("deviceName", "light02");
        light.addProperty("nickName", "Hall light");
        cloud.state().getAsJsonArray("devices").add(light);
        // The group lists both lights by iotId; members is kept so the devices can be checked
        // after the run.
        JsonObject group = new JsonObject();
        group.addProperty("controlGroupId", "group-7");
        group.addProperty("name", "Hall lights");
        group.addProperty("productKey", "a1Light0001");
        JsonArray members = new JsonArray();
        members.add("iot-light-2");
        members.add("iot-light-1");
        group.add("iotIds", members);
        cloud.state().getAsJsonArray("groups").add(group);
        IntelligenceFragment tab = SceneTab.open();
        // the action: the group's lights off
        CreateSceneFragment page = createPageWithTaskType(tab, R.id.scene_task_type_group);
        SceneBaseCreateActivity create = (SceneBaseCreateActivity) page.getActivity();
        ChooseGroupFragment groups = (ChooseGroupFragment) create.mAFragmentManager.getCurrentPage();
        // Two groups are expected. Recycler positions count the adapter's header rows, so the
        // header count plus one is the second group entry.
        waitFor(() -> groups.mSceneList.size() == 2);
        row(groups.mRefreshLayout.getRecyclerView(), groups.mAdapter.getHeaderLayoutCount() + 1).performClick();
        // Waits until the property page is current and its properties have arrived from the cloud.
        waitFor(() -> create.mAFragmentManager.getCurrentPage() instanceof SelectDevicePropertyFragment
                && ((SelectDevicePropertyFragment) create.mAFragmentManager.getCurrentPage()).abilityListLayout.getChildCount() > 0);
        // find looks for the "Power" label anywhere inside the property list, so it works whatever
        // the rows' nesting.
        find(((SelectDevicePropertyFragment) create.mAFragmentManager.getCurrentPage()).abilityListLayout, "Power").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing "Off" is expected to be stored as LightSwitch 0 on each member device, which is
        // checked after the run.
        find(((SelectPropertyEnumValueFragment) create.mAFragmentManager.getCurrentPage()).valueListLayout, "Off").performClick();
        waitFor(() -> create.mAFragmentManager.getCurrentPage() == page && page.actionAdapter.getItemCount() == 1);

        savedAndRun(tab, page);
        waitFor(() -> cloud.state().getAsJsonArray("sceneLogs").size() == 1);
        assertEquals(1, cloud.state().getAsJsonArray("sceneLogs").get(0).getAsJsonObject().get("result").getAsInt());
        // Every device whose iotId is in members must end with LightSwitch 0. JsonArray.contains
        // compares elements by equality, so the device's iotId primitive matches the string added
        // to members.
        for (com.google.gson.JsonElement device : cloud.state().getAsJsonArray("devices")) {
            if (members.contains(device.getAsJsonObject().get("iotId"))) {
                assertEquals(0, device.getAsJsonObject().getAsJsonObject("properties").get("LightSwitch").getAsInt());
            }
        }
    }

    /**
     * Lays the list out at 1080 by 1920 before the holder lookup so its holders exist; a position
     * that got no holder returns null, and .itemView then throws.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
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

    /** The scene tab's add opens the create page; its action's add offers the task types, of which that one is tapped. */
    private static CreateSceneFragment createPageWithTaskType(IntelligenceFragment tab, int taskType) throws Exception {
        // Both callers expect the tab to show three items before the add; savedAndRun expects four
        // once the new scene is listed.
        waitFor(() -> tab.adapter.getItemCount() == 3);
        row(tab.recyclerView, 0).findViewById(R.id.intelligence_head_add).performClick();
        SceneBaseCreateActivity create = Robolectric.buildActivity(SceneBaseCreateActivity.class, SceneTab.started(tab.getActivity())).setup().get();
        CreateSceneFragment page = (CreateSceneFragment) create.mAFragmentManager.getCurrentPage();
        // After the action's add button, the current page offers the task types and the one passed
        // as taskType is tapped. idle after each tap lets the page switch before the next lookup.
        page.createSceneActionCSL.addButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        create.mAFragmentManager.getCurrentPage().getView().findViewById(taskType).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /** Saved under the name the page offers, then run from its row on the scene tab. */
    private static void savedAndRun(IntelligenceFragment tab, CreateSceneFragment page) throws Exception {
        // Save opens a naming dialog. Its OK button, found by text in the dialog's decor view,
        // keeps the name the page offers.
        find(page.topbar, page.getString(R.string.component_save)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), page.getString(R.string.component_ok)).performClick();
        // The create activity finishing means the cloud accepted the scene; the tab then reloads
        // to four items.
        waitFor(page.getActivity()::isFinishing);
        waitFor(() -> tab.adapter.getItemCount() == 4);
        // Row 2 is expected to be the new scene; its execute button runs it, and the callers then
        // wait for the run's log entry.
        row(tab.recyclerView, 2).findViewById(R.id.intelligence_item_execute).performClick();
    }
}
