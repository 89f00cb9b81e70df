/*
 * Edits a weekly plan with one PlanTimeSelectView per day, each with its own switch and time
 * range, and saves it through RecordPlanApi or as the device property AlarmNotifyPlan, depending
 * on isCloud. initDayViews creates the seven views, and both setPlan and initViews reach
 * applyPlan, which fills the views from the shared PlanBean once both exist. onSave checks the
 * views against plan with isUnchanged, then savePlan builds sections or JSON from the switched-on
 * views. A successful save writes the new state back into plan, sets saved, and either returns to
 * the main page through PlanProgressView or shows a toast. Clicking any view after the first
 * copies the previous day's selection into it.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iotx.linkvisual.page.ipc.activity.setting.alarmplan.list.bean.PlanBean;
import com.aliyun.iotx.linkvisual.page.ipc.view.PlanTimeSelectView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeeklyPlanFragment extends BaseIpcFragment implements PlanListView, PlanTimeSelectView.OnViewClickListener {
    /**
     * Set in onAttach only when the host implements PlanProgressView, and null after onDetach.
     */
    public PlanProgressView listener;

    @Override
    public int getLayoutId() {
        return R.layout.ipc_fragment_plan_weekly;
    }

    public LinearLayout containerLayout;

    /**
     * Holds exactly seven views once initDayViews has run, and is null before. When saving, index
     * 6 is written as day value 0 and indexes 0..5 as 1..6.
     */
    public PlanTimeSelectView[] dayViews;
    /**
     * Read from R.array.WeekNames and indexed 0..6, so the array needs at least seven entries.
     */
    public String[] dayNames;

    @Override
    public void handleArguments(Bundle bundle) {
        super.handleArguments(bundle);
        iotId = bundle.getString("iotId");
        this.isCloud = bundle.getBoolean("isCloud");
        saved = false;

        dayNames = getResources().getStringArray(R.array.WeekNames);
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);

        initDayViews();
        // If setPlan came first, this call fills the views; otherwise applyPlan returns and a
        // later setPlan fills them.
        applyPlan(plan);
    }

    private void initDayViews() {
        containerLayout = findView(R.id.ll_container);

        // Sets a 20dp gap above every view except the first.
        final int marginTop = (int) ScreenHelper.dpToPx(getContext(), 20);
        final String copyFormatStr = getString(R.string.ipc_reg_plan_copy);
        final FragmentManager fragmentManager = getFragmentManager();
        dayViews = new PlanTimeSelectView[7];
        for (int index = 0; index < 7; index++) {
            final PlanTimeSelectView item = new PlanTimeSelectView(getContext());
            item.setFragmentManager(fragmentManager);
            item.setShowDateTitle(true);
            item.setShowFirstLine(true);
            item.setSwitchOn(true);
            item.setWarmShown(false);
            item.setDateStr(dayNames[index]);
            // Each view after the first gets a copy label formatted with the previous day's name,
            // which matches onViewClick copying from that view.
            item.setCopyStr(index == 0 ? "" : String.format(copyFormatStr, dayNames[index - 1]));

            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = index == 0 ? 0 : marginTop;
            item.setLayoutParams(params);

            item.setOnViewClick(this);
            containerLayout.addView(item);

            dayViews[index] = item;
        }
    }

    @Override
    public void onBack() {
        if (listener != null) {
            listener.openMainPlan(saved);
        }
    }

    @Override
    public void onSave() {
        if (!isUnchanged()) {
            savePlan(true);
        } else {
            showToastRes(R.string.ipc_plan_no_change_while_save);
        }
    }

    /**
     * Returns true while the views are not built, so onSave then shows only the no-change
     * hint. The baseline is plan, which changes only after a successful save, so plan must be set.
     */
    private boolean isUnchanged() {
        if (dayViews == null || dayViews.length != 7) {
            return true;
        }

        // If both are all-day, nothing changed. If neither is, days are compared one by one. If
        // exactly one is all-day it counts as changed, for example when one day of an all-day plan
        // is switched off.
        final boolean isAllDayNow = plan.getAllDay() == 1;
        final boolean isTryToSaveAllDay = isAllDay();
        if (isAllDayNow && isTryToSaveAllDay) {
            return true;
        } else if (!(isAllDayNow || isTryToSaveAllDay)) {
            final List<PlanBean.TimeSection> timeSection2List = plan.getTimeSectionList();
            for (int index = 0; index < dayViews.length; index++) {
                final PlanTimeSelectView dayView = dayViews[index];
                // nextDayOfWeek turns the view index into the day value to look up. A day matches
                // when it is off and has no section, or when it is on and has a section with the
                // same start (day offset) and end.
                final int dayOfWeek = TimeUtils.nextDayOfWeek(index);
                final PlanBean.TimeSection section2 = findSectionForDay(timeSection2List, dayOfWeek);
                if (!dayView.isSwitchOn() && null == section2 ||
                        dayView.isSwitchOn() && null != section2
                                && dayView.getStartTime() == section2.getDayOffset()
                                && dayView.getEndTime59() == section2.getEndTime()) {
                    continue;
                }
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Whether every day view is switched on and covers the whole day.
     */
    private boolean isAllDay() {
        // For example, six full days plus one day switched off, or one day ending before 86399,
        // gives false.
        for (int index = 0; index < dayViews.length; index++) {
            final PlanTimeSelectView dayView = dayViews[index];
            final boolean isWholeDay = dayView.isSwitchOn()
                    && dayView.getStartTime() == 0 && dayView.getEndTime59() == 86399;
            if (!isWholeDay) {
                return false;
            }
        }
        return true;
    }

    public void setPlan(PlanBean plan) {
        if (plan == null) {
            return;
        }

        this.plan = plan;
        applyPlan(plan);
    }

    /**
     * For an all-day plan this switches every view on and selects the whole day in each.
     */
    private void applyPlan(PlanBean plan) {
        // Returns while the views are not built; initViews calls this again once they exist.
        if (plan == null || dayViews == null) {
            return;
        }

        if (plan.getAllDay() == 1) {
            resetDayViews();
        } else {
            applyDaySections(plan.getTimeSectionList());
        }
    }

    /**
     * Applies the sections to the day views; days without a section are reset and switched off.
     */
    private void applyDaySections(List<PlanBean.TimeSection> list) {
        if (dayViews == null || dayViews.length != 7 || list == null) {
            return;
        }

        // Marks which views received a section so the remaining ones can be reset afterwards.
        final boolean[] visited = new boolean[]{false, false, false, false, false, false, false};
        for (PlanBean.TimeSection section2 : list) {
            // TimeUtils.previousDayOfWeek turns the section's day value into a view position, and
            // positions past the last view are skipped. If two sections map to the same view, the
            // later one wins.
            final int pos = TimeUtils.previousDayOfWeek(section2.getStartTime());
            if (pos > dayViews.length - 1) {
                continue;
            }
            visited[pos] = true;
            dayViews[pos].setSwitchOn(true);
            dayViews[pos].setTimes(section2.getDayOffset(), section2.getEndTime());
        }
        for (int index = 0; index < visited.length; index++) {
            if (!visited[index]) {
                dayViews[index].selectWholeDay();
                dayViews[index].setSwitchOn(false);
            }
        }
    }

    private PlanBean.TimeSection findSectionForDay(List<PlanBean.TimeSection> list, int dayOfWeek) {
        // Returns null for a missing or empty list, or for a day outside 0..6. If days repeat, the
        // first matching section wins.
        if (list == null || list.size() == 0 || dayOfWeek < 0 || dayOfWeek > 6) {
            return null;
        }

        for (PlanBean.TimeSection timeSection2 : list) {
            if (timeSection2.getStartTime() == dayOfWeek) {
                return timeSection2;
            }
        }

        return null;
    }

    private void resetDayViews() {
        if (dayViews == null) {
            return;
        }

        for (final PlanTimeSelectView item : dayViews) {
            item.setSwitchOn(true);
            item.selectWholeDay();
        }
    }

    private void savePlan(boolean backToMainPlan) {
        if (isCloud) {
            saveCloudPlan(backToMainPlan);
        } else {
            savePropertyPlan(backToMainPlan);
        }
    }

    private void saveCloudPlan(final boolean backToMainPlan) {
        // An all-day week is sent as allDay with no sections; otherwise each switched-on day gives
        // one section.
        final boolean allDay = isAllDay();
        final List<PlanBean.TimeSection> timeSections = allDay ? new ArrayList<PlanBean.TimeSection>(0) : buildTimeSectionsFromViews();
        // plan must have been set by setPlan, and its other settings are sent back unchanged.
        // Loading is shown in onStart and dismissed in onComplete.
        RecordPlanApi.updatePlan(plan.getPlanId(), plan.getName(), plan.getEventTypeList(), plan.getPreRecordDuration(), plan.getRecordDuration(), allDay, timeSections, new RecordPlanApi.SimpleCallback() {
            @Override
            public void onStart() {
                super.onStart();
                showHostLoading(R.string.ipc_plan_saving);
            }

            @Override
            public void onError(int code, String message) {
                showToastRes(R.string.ipc_plan_saving_error);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                dismissHostLoading();
            }

            @Override
            public void handleSuccess() {
                // Writing back into plan makes it the new baseline for isUnchanged.
                plan.setAllDay(allDay ? 1 : 0);
                plan.setTimeSectionList(timeSections);
                saved = true;

                if (backToMainPlan && null != listener) {
                    listener.openMainPlan(saved);
                } else {
                    showToastRes(R.string.ipc_plan_saving_success);
                }
            }
        });
    }

    /**
     * The last day view is added first without a day value; the others follow as days 1 to 6.
     */
    private List<PlanBean.TimeSection> buildTimeSectionsFromViews() {
        final List<PlanBean.TimeSection> timeSections = new ArrayList<>(7);

        int index = 0;
        {
            final PlanTimeSelectView dayView = dayViews[dayViews.length - 1];
            if (dayView.isSwitchOn()) {
                final PlanBean.TimeSection timeSection2 = new PlanBean.TimeSection();
                timeSection2.setDayOffset(dayView.getStartTime());
                timeSection2.setEndTime(dayView.getEndTime59());
                timeSections.add(timeSection2);
            }
        }
        // Views 0..5 become day values 1..6. For example, with only the first and last views on,
        // the list is the last view's section, then the first view's section with day 1.
        for (index = 0; index < dayViews.length -1; index++) {
            final PlanTimeSelectView dayView = dayViews[index];
            if (!dayView.isSwitchOn()) {
                continue;
            }
            final PlanBean.TimeSection timeSection2 = new PlanBean.TimeSection();
            timeSection2.setStartTime(index + 1);
            timeSection2.setDayOffset(dayView.getStartTime());
            timeSection2.setEndTime(dayView.getEndTime59());
            timeSections.add(timeSection2);
        }

        return timeSections;
    }

    public String iotId;

    /**
     * The last day view is written as DayOfWeek 0; the others follow as 1 to 6.
     */
    private JSONArray buildPlanJsonArray() {
        // Switched-off days are left out, so the array holds 0 to 7 entries. For example, with
        // views 0 and 6 on, it holds DayOfWeek 0 (view 6), then DayOfWeek 1 (view 0).
        final JSONArray array = new JSONArray(7);

        {
            final PlanTimeSelectView dayView = dayViews[dayViews.length - 1];
            if (dayView.isSwitchOn()) {
                final JSONObject item = new JSONObject();
                item.put("DayOfWeek", 0);
                item.put("BeginTime", dayView.getStartTime());
                item.put("EndTime", dayView.getEndTime59());
                array.add(item);
            }
        }

        int index = 0;
        for (index = 0; index < dayViews.length -1; index++) {
            final PlanTimeSelectView dayView = dayViews[index];
            if (!dayView.isSwitchOn()) {
                continue;
            }
            final JSONObject item = new JSONObject();
            item.put("DayOfWeek", index + 1);
            item.put("BeginTime", dayView.getStartTime());
            item.put("EndTime", dayView.getEndTime59());
            array.add(item);
        }
        return array;
    }

    private void savePropertyPlan(final boolean backToMainPlan) {
        final boolean allDay = isAllDay();
        // For an all-day week the stored sections and the JSON differ: plan keeps an empty list,
        // while the device gets an entry for each day.
        final List<PlanBean.TimeSection> timeSections = allDay ? new ArrayList<PlanBean.TimeSection>(0) : buildTimeSectionsFromViews();
        final JSONArray array = buildPlanJsonArray();
        final Map<String, Object> properties = new HashMap<>(1);
        properties.put("AlarmNotifyPlan", array);
        // Both callbacks below dismiss this loading.
        showHostLoading(R.string.ipc_plan_saving);
        DevicePropertyManager.getInstance().setProperties(iotId, properties, new DevicePropertyManager.Callback2() {
            @Override
            public void onChanged(String response, Object data) {
                plan.setAllDay(allDay ? 1 : 0);
                plan.setTimeSectionList(timeSections);
                saved = true;

                if (backToMainPlan && null != listener) {
                    listener.openMainPlan(saved);
                } else {
                    showToastRes(R.string.ipc_plan_saving_success);
                }

                dismissHostLoading();
            }

            @Override
            public void onUnchanged(String errorMsg) {
                final String message = getString(R.string.ipc_plan_saving_error);
                showToastText(message);
                dismissHostLoading();
            }
        });
    }

    /**
     * Shared with the caller through setPlan. It is both the baseline for isUnchanged and the
     * object the save callbacks update, so it must be set before a save once the views exist.
     */
    public PlanBean plan;
    public boolean saved;


    /**
     * These keys must match the ones read in handleArguments.
     */
    public static WeeklyPlanFragment newInstance(String iotId, boolean isCloud) {
        final Bundle arguments = new Bundle();
        arguments.putString("iotId", iotId);
        arguments.putBoolean("isCloud", isCloud);
        final WeeklyPlanFragment fragment = new WeeklyPlanFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof PlanProgressView) {
            listener = (PlanProgressView) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // A save callback that arrives after detach sees a null listener and takes the toast
        // branch.
        listener = null;
    }

    /**
     * true : 通过云端计划接口保存
     * false : 作为设备属性保存
     */
    public boolean isCloud;

    @Override
    public void onViewClick(PlanTimeSelectView currentView) {
        if (dayViews == null || dayViews.length != 7) {
            return;
        }

        // The loop starts at index 1, so clicking the first day's view does nothing. Clicking the
        // third view, for example, copies the second view's selection into it.
        for (int index =1; index < dayViews.length; index++) {
            if (currentView == dayViews[index]) {
                currentView.setSelectedDatas(dayViews[index - 1].getSeletedDatas());
            }
        }
    }
}
