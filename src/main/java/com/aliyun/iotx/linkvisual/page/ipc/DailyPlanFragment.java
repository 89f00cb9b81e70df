/*
 * Edits one time range that applies to all seven days of the week, and saves it either through
 * RecordPlanApi or as the device property AlarmNotifyPlan, as chosen by the isCloud argument.
 * handleArguments reads the arguments that newInstance builds. Both setPlan and initViews lead
 * into applyPlan, which sets the startTime/endTime baseline and, once it exists, the
 * PlanTimeSelectView. onSave compares the view with that baseline and calls savePlan. A successful
 * save updates the shared PlanBean, the baseline and saved, then either opens the main plan page
 * through the attached PlanProgressView or shows a toast.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iotx.linkvisual.page.ipc.activity.setting.alarmplan.list.bean.PlanBean;
import com.aliyun.iotx.linkvisual.page.ipc.view.PlanTimeSelectView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DailyPlanFragment extends BaseIpcFragment implements PlanListView {
    /**
     * Set in onAttach only when the host implements PlanProgressView, and cleared in onDetach, so
     * it is null whenever no such host is attached.
     */
    public PlanProgressView listener;

    public PlanTimeSelectView timeSelectView;

    /**
     * Shared with the caller through setPlan, and both save callbacks change this same object in
     * place, so plan must be set before a save succeeds.
     */
    public PlanBean plan;
    /**
     * Turns true after the first successful save and is passed to openMainPlan both on back and
     * after a save.
     */
    public boolean saved;

    /**
     * Baseline in seconds of the day that isUnchanged checks the view against. It is -1 from
     * handleArguments until a plan is applied, so before then any selection counts as a change.
     */
    public int startTime;
    public int endTime;

    public String iotId;

    @Override
    public int getLayoutId() {
        return R.layout.ipc_fragment_plan_daily;
    }

    @Override
    public void handleArguments(Bundle bundle) {
        super.handleArguments(bundle);

        startTime = endTime = -1;
        saved = false;

        iotId = bundle.getString("iotId");

        this.isCloud = bundle.getBoolean("isCloud");
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        timeSelectView = findView(R.id.plan_time_select);
        timeSelectView.setFragmentManager(getFragmentManager());
        timeSelectView.setSwitchOn(true);

        // plan is still null here unless setPlan ran first; applyPlan then returns, and a later
        // setPlan fills the view.
        applyPlan(plan);
    }

    /**
     * Goes back to the main plan page, which saves its plan only if a save has succeeded in this
     * fragment.
     */
    @Override
    public void onBack() {
        if (listener != null) {
            listener.openMainPlan(saved);
        }
    }

    @Override
    public void onSave() {
        if (!isUnchanged()) {
            final int startTime = timeSelectView.getStartTime();
            final int endTime = timeSelectView.getEndTime59();
            savePlan(true,startTime,endTime);
        } else {
            showToastRes(R.string.ipc_plan_hint_no_change);
        }
    }

    private boolean isUnchanged() {
        // Compares with the values of the last applied plan or the last successful save, not with
        // plan itself.
        return timeSelectView.getStartTime() == startTime && timeSelectView.getEndTime59() == endTime;
    }

    public void setPlan(PlanBean plan) {
        if (plan == null) {
            return;
        }

        this.plan = plan;
        applyPlan(plan);
    }

    private void applyPlan(PlanBean plan) {
        if (plan == null) {
            return;
        }

        // An all-day plan maps to 0..86399 (23*3600 + 59*60 + 59), the same range that both save
        // paths treat as all day.
        if (plan.getAllDay() == 1) {
            startTime = 0;
            endTime = 23 * 60 * 60 + 59 * 60 + 59;
        } else {
            // Only the first section is read, so a plan that is not all-day needs at least one
            // section. Its day offset holds the start in seconds, which matches how
            // buildTimeSections fills it.
            final List<PlanBean.TimeSection> timeSections = plan.getTimeSectionList();
            final PlanBean.TimeSection timeSection2 = timeSections.get(0);
            startTime = timeSection2.getDayOffset();
            endTime = timeSection2.getEndTime();
        }

        // The view is null before initViews. The fields are set anyway, and initViews applies the
        // plan again once the view exists.
        if (timeSelectView != null) {
            timeSelectView.setTimes(startTime, endTime);
        }
    }

    /**
     * Builds seven identical sections for days 0 to 6: setStartTime gets the day index and
     * setDayOffset the start in seconds. For example, 28800..64799 gives seven sections, each with
     * day offset 28800 and end 64799.
     */
    private List<PlanBean.TimeSection> buildTimeSections(int startTime, int endTime) {
        final List<PlanBean.TimeSection> timeSections = new ArrayList<>(7);
        for (int index = 0; index < 7; index++) {
            final PlanBean.TimeSection timeSection2 = new PlanBean.TimeSection();
            timeSection2.setStartTime(index);
            timeSection2.setDayOffset(startTime);
            timeSection2.setEndTime(endTime);
            timeSections.add(timeSection2);
        }
        return timeSections;
    }

    private void savePlan(boolean backToMainPlan,int startTime,int endTime) {
        if (isCloud) {
            saveCloudPlan(backToMainPlan,startTime,endTime);
        } else {
            savePropertyPlan(backToMainPlan,startTime,endTime);
        }
    }

    private void savePropertyPlan(final boolean backToMainPlan,final int startTime, final int endTime) {
        // 1439 * 60 + 59 = 86399, the same all-day bound that applyPlan and saveCloudPlan use.
        final boolean allDay = 0 == startTime && (1439 * 60 + 59) == endTime;
        // The device property always gets seven entries, DayOfWeek 0 to 6, even for an all-day
        // range.
        final JSONArray array = buildPlanJson(startTime, endTime);
        final Map<String, Object> properties = new HashMap<>(1);
        properties.put("AlarmNotifyPlan", array);
        // Both callbacks below dismiss this loading.
        showHostLoading(R.string.ipc_plan_saving);
        DevicePropertyManager.getInstance().setProperties(iotId, properties, new DevicePropertyManager.Callback2() {
            @Override
            public void onChanged(String response, Object data) {
                plan.setAllDay(allDay ? 1 : 0);
                // Unlike the cloud path, the stored plan keeps seven sections even when allDay is
                // set.
                plan.setTimeSectionList(buildTimeSections(startTime, endTime));
                saved = true;

                // Moving the baseline means an immediate second save reports no change.
                DailyPlanFragment.this.startTime = startTime;
                DailyPlanFragment.this.endTime = endTime;

                // Going back to the main plan page replaces the success toast.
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

    private JSONArray buildPlanJson(int startTime, int endTime) {
        final JSONArray array = new JSONArray(7);
        for (int index = 0; index < 7; index++) {
            final JSONObject item = new JSONObject();
            item.put("DayOfWeek", index);
            item.put("BeginTime", startTime);
            item.put("EndTime", endTime);
            array.add(item);
        }
        return array;
    }

    private void saveCloudPlan(final boolean backToMainPlan,final int startTime, final int endTime) {
        final boolean allDay;
        final List<PlanBean.TimeSection> timeSections;
        // An all-day range is sent as allDay with an empty section list, and any other range as
        // seven identical sections.
        if (startTime == 0 && endTime == 86399) {
            allDay = true;
            timeSections = new ArrayList<>(0);
        } else {
            allDay = false;
            timeSections = buildTimeSections(startTime, endTime);
        }

        // Only the time part changes; the id, name, event types and both durations are sent back
        // from plan as they are.
        RecordPlanApi.updatePlan(plan.getPlanId(), plan.getName(), plan.getEventTypeList(), plan.getPreRecordDuration(), plan.getRecordDuration(), allDay, timeSections, new RecordPlanApi.SimpleCallback() {
            // The loading dialog is shown here and dismissed in onComplete.
            @Override
            public void onStart() {
                super.onStart();
                showHostLoading(R.string.ipc_plan_saving);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                dismissHostLoading();
            }

            @Override
            public void handleSuccess() {
                plan.setAllDay(allDay ? 1 : 0);
                plan.setTimeSectionList(timeSections);
                saved = true;

                DailyPlanFragment.this.startTime = startTime;
                DailyPlanFragment.this.endTime = endTime;


                if (backToMainPlan && null != listener) {
                    listener.openMainPlan(saved);
                } else {
                    showToastRes(R.string.ipc_plan_saving_success);
                }
            }

            @Override
            public void onError(int code, String message) {
                showToastRes(R.string.ipc_plan_saving_error);
            }
        });
    }


    /**
     * These keys must match the ones read in handleArguments.
     */
    public static DailyPlanFragment newInstance(String iotId, boolean isCloud) {
        final Bundle arguments = new Bundle();
        arguments.putString("iotId", iotId);
        arguments.putBoolean("isCloud", isCloud);
        final DailyPlanFragment fragment = new DailyPlanFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only a host implementing PlanProgressView is sent back to the main plan page; otherwise a
        // save ends with a toast.
        if (context instanceof PlanProgressView) {
            listener = (PlanProgressView) context;
        }
    }

    @Override
    public void onDetach() {
        // A save callback that arrives after detach sees a null listener and takes the toast
        // branch.
        super.onDetach();

        listener = null;
    }

    /**
     * true : 通过云端计划接口保存
     * false : 作为设备属性保存
     */
    public boolean isCloud;
}
