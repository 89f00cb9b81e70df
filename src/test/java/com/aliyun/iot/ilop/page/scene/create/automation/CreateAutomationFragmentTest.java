/*
 * Three tests share openCreatePage. It switches the scene tab to its automation list, taps the
 * header add button, checks that the intent asks for create type 2, and builds
 * SceneBaseCreateActivity into the create field that page() reads. The first test adds a time
 * condition and a device action through their pages, names the automation in the dialog, then
 * reads the saved record from the cloud's state and waits for the tab to list it. The second
 * checks the save guards in order: action first, then condition. The third checks the icon page's
 * colour rows.
 */
package com.aliyun.iot.ilop.page.scene.create.automation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aliyun.iot.ilop.page.scene.SceneTab;
import com.aliyun.iot.ilop.page.scene.condition.device.ChooseDeviceFragment;
import com.aliyun.iot.ilop.page.scene.condition.device.SelectDevicePropertyFragment;
import com.aliyun.iot.ilop.page.scene.condition.device.SelectPropertyEnumValueFragment;
import com.aliyun.iot.ilop.page.scene.condition.time.SetTimePointFragment;
import com.aliyun.iot.ilop.page.scene.create.SceneBaseCreateActivity;
import com.aliyun.iot.ilop.page.scene.create.icon.ChoiceIconFragment;
import com.aliyun.iot.ilop.page.scene.data.scene.DevicePropertyAction;
import com.aliyun.iot.ilop.page.scene.intelligence.IntelligenceFragment;
import com.aliyun.iot.ilop.scene.R;
import com.aliyun.iot.link.ui.component.LinkAlertDialog;
import com.aliyun.iot.modules.api.intelligence.response.Intelligence;
import com.aliyun.iot.modules.api.intelligence.response.DeviceSnippet;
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
 * From the program's start (signed in, the home's scene tab), the automation tab's add button opens the create page: a time condition and a device action are
 * chosen on their pages, the automation is named and saved to the cloud, and the tab lists it; one without an action
 * or a condition is refused; the icon page shows each colour's swatch, and the colour tapped is the icon's.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CreateAutomationFragmentTest {
    private CloudStandIn cloud;
    /**
     * Set by openCreatePage; page() reads the current page from it, so each test must call
     * openCreatePage first.
     */
    private SceneBaseCreateActivity create;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(new String(Files.readAllBytes(Paths.get(CloudStandIn.SEED_FILE)), StandardCharsets.UTF_8), 0);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** The automation tab's add button, from the program's start signed in, opens the create page. */
    private IntelligenceFragment openCreatePage() throws Exception {
        IntelligenceFragment tab = SceneTab.open();
        // The automation list is chosen before the add button is tapped; the type 2 assertion
        // below shows the button then opens an automation create page.
        tab.automationTabTextView.performClick();
        waitFor(() -> tab.adapter.getItemCount() > 0);
        layout(tab.recyclerView);
        tab.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.intelligence_head_add).performClick();
        Intent opened = SceneTab.started(tab.getActivity());
        // getIntExtra falls back to 0 when the extra is absent, so a missing type fails here as
        // well as a wrong one; the scene list's add gives 1 (see CreateSceneFragmentTest).
        assertEquals(2, opened.getIntExtra(SceneBaseCreateActivity.CREATE_TYPE_KEY, 0));
        create = Robolectric.buildActivity(SceneBaseCreateActivity.class, opened).setup().get();
        return tab;
    }

    @Test
    public void anAutomationWithATimeAndADeviceActionIsSavedAndListed() throws Exception {
        IntelligenceFragment tab = openCreatePage();
        CreateAutomationFragment page = (CreateAutomationFragment) page();

        page.createAutoConditionCSL.addButton.performClick();
        page().getView().findViewById(R.id.scene_add_condition_time_point).performClick();
        SetTimePointFragment time = (SetTimePointFragment) page();
        // The begin selector's label must be the time-point title, showing the page opened in
        // time-point mode.
        assertEquals(page.getString(R.string.scene_condition_time_point), time.beginSelector.mNameTv.getText().toString());
        // Hour 7 and minute 30 become the cron's hour and minute fields. Tapping day child 5 is
        // expected to become day-of-week 6, which gives the "30 7 * * 6" asserted below.
        time.beginSelector.setHour(7);
        time.beginSelector.setMinute(30);
        time.dayLayout.getChildAt(5).performClick();
        // Saving the time returns to the create page, whose action section is used next.
        time.getView().findViewById(R.id.scene_time_save).performClick();

        page.createAutoActionCSL.addButton.performClick();
        page().getView().findViewById(R.id.scene_task_type_device).performClick();
        ChooseDeviceFragment devices = (ChooseDeviceFragment) page();
        waitFor(() -> !devices.devices.isEmpty());
        for (DeviceSnippet device : devices.devices) {
            if ("iot-plug-1".equals(device.iotId)) {
                devices.chooseDevice(device);
                break;
            }
        }
        SelectDevicePropertyFragment properties = (SelectDevicePropertyFragment) page();
        waitFor(() -> properties.abilityListLayout.getChildCount() > 0);
        row(properties.abilityListLayout, "Power").performClick();
        row(((SelectPropertyEnumValueFragment) page()).valueListLayout, "On").performClick();
        assertEquals(page, page());
        // With one condition and one action in the page's adapters, save goes on to the naming
        // dialog instead of a warning toast.
        assertEquals(1, page.atuoConitionOrTriggerAdapter.getItemCount());
        assertEquals(1, page.autoActionAdapter.getItemCount());

        // The save button is found by its label inside the top bar's view tree, not by id.
        find(page.topbar, page.getString(R.string.component_save)).performClick();
        // The latest dialog is the naming prompt. Its positive button saves under the typed name,
        // and the create activity finishes once the cloud has accepted the automation.
        LinkAlertDialog name = (LinkAlertDialog) ShadowDialog.getLatestDialog();
        name.getInputEt().setText("Saturday morning");
        name.getPositiveButton().performClick();
        waitFor(() -> create.isFinishing());

        // The record is read from the cloud's own state at index 1 of its scenes array, so these
        // checks show what was sent. They cover the name, catalogId "1", the timer condition's
        // cron, and the setProperty action with propertyValue 1 from the "On" row.
        JsonObject saved = cloud.state().getAsJsonArray("scenes").get(1).getAsJsonObject();
        assertEquals("Saturday morning", saved.get("name").getAsString());
        assertEquals("1", saved.get("catalogId").getAsString());
        JsonObject condition = saved.getAsJsonArray("caConditions").get(0).getAsJsonObject();
        assertEquals("trigger/timer", condition.get("uri").getAsString());
        assertEquals("30 7 * * 6", condition.getAsJsonObject("params").get("cron").getAsString());
        JsonObject action = saved.getAsJsonArray("actions").get(0).getAsJsonObject();
        assertEquals("action/device/setProperty", action.get("uri").getAsString());
        assertEquals(1, action.getAsJsonObject("params").get("propertyValue").getAsInt());

        // The tab refreshes asynchronously, so the test waits for an Intelligence item with the
        // new name; the instanceof check skips items of other types.
        waitFor(() -> tab.adapter.getList().stream().anyMatch(item -> item instanceof Intelligence && "Saturday morning".equals(((Intelligence) item).name)));
    }

    @Test
    public void anAutomationWithoutAnActionOrAConditionIsRefusedAndNotSent() throws Exception {
        openCreatePage();
        CreateAutomationFragment page = (CreateAutomationFragment) page();
        // Counted before either save, so the last check shows that neither refused save created a
        // scene.
        int scenes = cloud.state().getAsJsonArray("scenes").size();
        // the home's dialogs (its upgrade offer) stay as they were: no name dialog opens
        Dialog shown = ShadowDialog.getLatestDialog();

        View save = find(page.topbar, page.getString(R.string.component_save));
        save.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both an action and a condition are missing here, yet the no-action tip is shown, so the
        // action check runs first.
        assertEquals(page.getString(R.string.scene_create_scene_save_no_action_tips), ShadowToast.getTextOfLatestToast());

        // The action is handed straight to the presenter instead of going through the device
        // pages. This leaves only the condition missing, so the next save must show the
        // no-condition tip.
        DevicePropertyAction action = new DevicePropertyAction();
        action.setIotId("iot-plug-1");
        action.setIdentifier("PowerSwitch");
        action.setValue("1");
        page.presenter.addTcaAction(action);
        save.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page.getString(R.string.scene_create_scene_save_no_condition_tips), ShadowToast.getTextOfLatestToast());
        // The latest dialog is still the one taken before the saves, so neither refusal opened the
        // naming dialog.
        assertSame(shown, ShadowDialog.getLatestDialog());
        assertEquals(scenes, cloud.state().getAsJsonArray("scenes").size());
    }

    @Test
    public void theIconPageShowsEachColourBesideItsCodeAndThePickedOneIsTheIcons() throws Exception {
        openCreatePage();
        CreateAutomationFragment page = (CreateAutomationFragment) page();
        // Tapping the top area opens the icon page.
        page.createAutoTopRootView.performClick();
        ChoiceIconFragment colours = (ChoiceIconFragment) page();
        for (int i = 0; i < colours.colorListLayout.getChildCount(); i++) {
            TextView row = (TextView) colours.colorListLayout.getChildAt(i);
            GradientDrawable swatch = (GradientDrawable) row.getCompoundDrawablesRelative()[0];
            // Each row's text is a colour code. Color.parseColor turns it into the int that the
            // row's start drawable, a GradientDrawable, must hold. The text is also the failure
            // message, so a mismatch names the row.
            assertEquals(row.getText().toString(), Color.parseColor(row.getText().toString()), swatch.getColor().getDefaultColor());
        }
        // Tapping the third row returns to the create page and sets its iconColor to that row's
        // code.
        colours.colorListLayout.getChildAt(2).performClick();
        assertEquals(page, page());
        assertEquals("#FF9F19", page.iconColor);
    }

    private Fragment page() {
        return create.mAFragmentManager.getCurrentPage();
    }

    private static View row(ViewGroup rows, String text) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (text.equals(((TextView) rows.getChildAt(i)).getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Searches depth-first from view and returns the first TextView in pre-order whose text equals
     * text, or null when nothing in the tree matches.
     */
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

    /**
     * Gives the list a 1080 by 1920 size so RecyclerView creates its view holders; a list that has
     * not been laid out returns null from findViewHolderForAdapterPosition.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Runs the main looper (the cloud's answers are posted there) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        // Same loop as in the other tests: a 20000 ms real-time deadline, 100 ms of looper time
        // per pass, and a 20 ms sleep so answers from other threads can be posted.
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
