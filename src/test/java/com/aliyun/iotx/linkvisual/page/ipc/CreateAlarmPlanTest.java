package com.aliyun.iotx.linkvisual.page.ipc;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.aliyun.iotx.linkvisual.page.ipc.activity.setting.alarmplan.create.CreateAlarmPlanContainActivity;
import com.aliyun.iotx.linkvisual.page.ipc.activity.setting.alarmplan.list.PlanListActivity;
import com.aliyun.iotx.linkvisual.page.ipc.activity.setting.alarmplan.list.bean.PlanBean;
import com.aliyun.iotx.linkvisual.page.ipc.activity.setting.alarmplan.list.update.PlanUpdateNameActivity;
import com.aliyun.iotx.linkvisual.page.ipc.view.PlanTimeSelectView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.aliyun.iot.ilop.page.device.ShadowActivityWindowAfterAttach;

import cloudstandin.CloudStandIn;

import static com.aliyun.iotx.linkvisual.page.ipc.CameraStart.await;
import static com.aliyun.iotx.linkvisual.page.ipc.CameraStart.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Creating an alarm plan on the week editor, from the program's start (signed in). No page of the program opens the
 * plan list, so it opens by its intent; its add button opens the editor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowActivityWindowAfterAttach.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CreateAlarmPlanTest {

    private CloudStandIn cloud;

    @Before
    public void startProgram() throws Exception {
        cloud = CameraStart.signedIn();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    private int plansInTheCloud() {
        return cloud.state().getAsJsonArray("eventRecordPlans").size() + cloud.state().getAsJsonArray("recordPlans").size();
    }

    private static PlanListActivity planList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlanListActivity.class).putExtra("iotId", "iot-camera-1");
        return Robolectric.buildActivity(PlanListActivity.class, intent).setup().get();
    }

    private static CreateAlarmPlanContainActivity weekEditor() {
        PlanListActivity list = planList();
        list.header.getRightView().performClick();
        return next(list, CreateAlarmPlanContainActivity.class);
    }

    /**
     * A plan with no day chosen is refused with the hint and nothing is created; with its days it is created, and the
     * list it was added from reloads with each plan once.
     */
    @Test
    public void aPlanNeedsItsDays() throws Exception {
        cloud.state().getAsJsonArray("recordPlans").add(plan("plan-weekends", "Weekends"));
        PlanListActivity list = planList();
        await(() -> list.listFragment.planAdapter != null && list.listFragment.planAdapter.getDataSize() == 1);
        list.header.getRightView().performClick();
        CreateAlarmPlanContainActivity page = next(list, CreateAlarmPlanContainActivity.class);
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

        // the Repeat row's dialog: Monday and Wednesday ticked
        week.repeatItem.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WeekRepeatDialog days = (WeekRepeatDialog) page.getSupportFragmentManager().findFragmentByTag(WeekRepeatDialog.TAG);
        ListView rows = (ListView) ((ViewGroup) days.getDialog().findViewById(R.id.ll_container)).getChildAt(0);
        rows.layout(0, 0, 480, 800);
        for (int row = 0; row < 7; row++) {
            View item = rows.getAdapter().getView(row, null, rows);
            String day = ((TextView) item.findViewById(R.id.tv_date)).getText().toString();
            if (day.equals("Monday") || day.equals("Wednesday")) rows.performItemClick(item, row, row);
        }
        days.getDialog().findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(1, 3), week.selectedWeeks); // day values as ShortWeekNames counts them, Sunday 0
        page.header.getRightView().performClick();
        await(() -> plansInTheCloud() == before + 1);

        // asked whether the camera runs it now, not now: the editor closes with its result and the list reloads
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        assertTrue(page.isFinishing());
        shadowOf(list).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        await(() -> list.listFragment.planAdapter.getDataSize() > 1);
        List<String> names = new ArrayList<>();
        for (PlanBean plan : list.listFragment.planAdapter.getItems()) names.add(plan.getName());
        assertEquals(Arrays.asList("Weekends", "Nights"), names);
    }

    /** A rotation while the editor's time picker or Repeat dialog shows: the picker closes, the Repeat dialog stays. */
    @Test
    public void theEditorsDialogsOutliveARotation() throws Exception {
        PlanListActivity list = planList();
        list.header.getRightView().performClick();
        ActivityController<CreateAlarmPlanContainActivity> editor =
                Robolectric.buildActivity(CreateAlarmPlanContainActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        editor.get().weekFragment.holeDaySwitch.setSwitchChecked(false);
        Thread.sleep(1300);
        editor.get().weekFragment.timeSelectView.startItem.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String picker = PlanTimeSelectView.class.getSimpleName();
        assertTrue(editor.get().getSupportFragmentManager().findFragmentByTag(picker) != null);
        editor.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.get().getSupportFragmentManager().findFragmentByTag(picker) == null);

        editor.get().weekFragment.repeatItem.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        editor.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        WeekRepeatDialog days = (WeekRepeatDialog) editor.get().getSupportFragmentManager().findFragmentByTag(WeekRepeatDialog.TAG);
        assertTrue(days.getDialog().isShowing());
    }

    /** A row of the plan list, once the list shows it. */
    private static PlanAdapter.PlanViewHolder row(PlanListActivity list, int position) throws InterruptedException {
        await(() -> list.listFragment.recyclerView.findViewHolderForAdapterPosition(position) != null);
        return (PlanAdapter.PlanViewHolder) list.listFragment.recyclerView.findViewHolderForAdapterPosition(position);
    }

    /**
     * The plan list's rows: the operate icon puts a plan on the camera in place of the one it had, Rename opens the
     * rename page for that plan, and Delete (tapped twice, to confirm) deletes a plan no camera uses and its row.
     */
    @Test
    public void thePlanRowsRunRenameAndDelete() throws Exception {
        cloud.state().getAsJsonArray("recordPlans").add(plan("plan-evenings", "Evenings"));
        cloud.state().getAsJsonArray("recordPlans").add(plan("plan-weekends", "Weekends"));
        CameraStart.camera(cloud).addProperty("recordPlanId", "plan-evenings");
        PlanListActivity list = planList();

        row(list, 1).operateIcon.performClick();
        await(() -> "plan-weekends".equals(CameraStart.camera(cloud).get("recordPlanId").getAsString()));

        row(list, 1).updateButton.performClick();
        Intent rename = shadowOf(list).getNextStartedActivity();
        assertEquals(PlanUpdateNameActivity.class.getName(), rename.getComponent().getClassName());
        assertEquals("plan-weekends", rename.getStringExtra("planId"));

        row(list, 0).deleteButton.performClick();
        row(list, 0).deleteButton.performClick();
        await(() -> cloud.state().getAsJsonArray("recordPlans").size() == 1);
        assertEquals("plan-weekends", cloud.state().getAsJsonArray("recordPlans").get(0).getAsJsonObject().get("planId").getAsString());
        // the list shows the plan that remains
        await(() -> list.listFragment.recyclerView.getChildCount() == 1 && !list.listFragment.recyclerView.hasPendingAdapterUpdates());
        assertEquals("plan-weekends", list.listFragment.planAdapter.getItem(0).getPlanId());
    }

    /** The plan the camera runs: its delete asks first; Cancel leaves it on the camera, Delete deletes it. */
    @Test
    public void theRunningPlanIsDeletedOnlyOnDelete() throws Exception {
        cloud.state().getAsJsonArray("recordPlans").add(plan("plan-evenings", "Evenings"));
        CameraStart.camera(cloud).addProperty("recordPlanId", "plan-evenings");
        PlanListActivity list = planList();

        row(list, 0).deleteButton.performClick();
        row(list, 0).deleteButton.performClick();
        sheetLine(list, list.getString(android.R.string.cancel)).performClick();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, cloud.state().getAsJsonArray("recordPlans").size());
        assertEquals("plan-evenings", CameraStart.camera(cloud).get("recordPlanId").getAsString());

        row(list, 0).deleteButton.performClick();
        row(list, 0).deleteButton.performClick();
        sheetLine(list, "Delete").performClick();
        await(() -> cloud.state().getAsJsonArray("recordPlans").size() == 0);
        assertTrue(!CameraStart.camera(cloud).has("recordPlanId"));
    }

    /** The line of the confirmation sheet with this text, once the sheet shows. */
    private static View sheetLine(PlanListActivity list, String text) throws InterruptedException {
        await(() -> list.getSupportFragmentManager().findFragmentByTag(ConfirmDialog2.class.getSimpleName()) != null);
        ConfirmDialog2 sheet = (ConfirmDialog2) list.getSupportFragmentManager().findFragmentByTag(ConfirmDialog2.class.getSimpleName());
        ViewGroup lines = (ViewGroup) ((ViewGroup) sheet.getDialog().findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < lines.getChildCount(); i++) {
            if (text.equals(((TextView) lines.getChildAt(i)).getText().toString())) return lines.getChildAt(i);
        }
        throw new AssertionError("no line " + text);
    }

    private static JsonObject plan(String planId, String name) {
        JsonObject plan = new JsonObject();
        plan.addProperty("planId", planId);
        plan.addProperty("name", name);
        plan.add("timeSectionList", new com.google.gson.JsonArray());
        return plan;
    }

    /** Picks hour:00 on the time picker the item opens. */
    private static void pick(CreateAlarmPlanContainActivity page, View item, int hour) throws InterruptedException {
        // the picker's items share a 1.2 s guard against double taps
        Thread.sleep(1300);
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WheelPickerDialog picker = (WheelPickerDialog) page.getSupportFragmentManager().findFragmentByTag(PlanTimeSelectView.class.getSimpleName());
        picker.wheelViews[0].setCurrentItem(hour);
        picker.wheelViews[1].setCurrentItem(0);
        picker.getDialog().findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A picker built without a listener shows, and its OK button closes it. */
    @Test
    public void aPickerWithoutAListenerShowsAndCloses() {
        PlanListActivity page = planList();
        WheelPickerDialog picker = new WheelPickerDialog.Builder().setTitle("Hour").setWheelItem(Arrays.asList("08", "09"))
                .show(page.getSupportFragmentManager(), "picker");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picker.getDialog().isShowing());
        picker.getDialog().findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, page.getSupportFragmentManager().findFragmentByTag("picker"));
    }

    /** An end before the start is refused on the picker, with its hint, and the plan saved keeps an end after its start. */
    @Test
    public void anEndBeforeTheStartIsRefused() throws Exception {
        CreateAlarmPlanContainActivity page = weekEditor();
        CreatePlanFragment week = page.weekFragment;
        week.mTitleEditText.setText("Mornings");
        week.holeDaySwitch.setSwitchChecked(false);
        week.selectedWeeks = Arrays.asList(1, 2);
        PlanTimeSelectView times = week.timeSelectView;

        pick(page, times.startItem, 10);
        assertEquals(10, times.startHour);
        // the editor's end starts at 23:59
        assertEquals(23, times.endHour);
        pick(page, times.endItem, 8);
        assertEquals(page.getString(R.string.ipc_view_plan_time_select_end_smaller_start), ShadowToast.getTextOfLatestToast());
        assertEquals(23, times.endHour);

        int before = plansInTheCloud();
        page.header.getRightView().performClick();
        await(() -> plansInTheCloud() == before + 1);
        for (String list : new String[]{"eventRecordPlans", "recordPlans"}) {
            for (JsonElement plan : cloud.state().getAsJsonArray(list)) {
                for (JsonElement section : plan.getAsJsonObject().getAsJsonArray("timeSectionList")) {
                    JsonObject one = section.getAsJsonObject();
                    assertEquals(36000, one.get("begin").getAsInt());
                    assertTrue(one.get("end").getAsInt() > one.get("begin").getAsInt());
                }
            }
        }
    }
}
