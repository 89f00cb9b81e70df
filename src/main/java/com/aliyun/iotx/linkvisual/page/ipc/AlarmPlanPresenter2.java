/*
 * Shows a device's alarm notification schedule and decides whether the view presents it as a daily
 * or a weekly plan. The schedule is read from and written to the "AlarmNotifyPlan" property
 * through DevicePropertyManager. loadPlans fetches the property, parsePlan turns the JSON array
 * into a PlanBean, and applyPlan derives mode from it before displayPlan hands a formatted summary
 * to the view. Clicking a plan type does one of three things: it clears the stored plan, writes an
 * all-day default week, or only switches mode locally when the current plan already covers every
 * day fully. The plan and mode fields are shared by all of these paths, and callback results reach
 * the view through a main-looper Handler.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iotx.linkvisual.page.ipc.activity.setting.alarmplan.list.bean.PlanBean;
import com.aliyun.iotx.linkvisual.page.ipc.config.IPCConfigManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AlarmPlanPresenter2 implements PlanContract.PlanPresenter {

    private final PlanContract.PlanView view;
    /**
     * The plan last loaded or saved; it is null until then and again after a successful clear.
     * getDailyPlan and getWeeklyPlan both return this same object, and updatePlan expects it to be
     * set.
     */
    private PlanBean plan;
    private final String iotId;
    private List<Integer> selectedDays = new LinkedList<>();
    private int selectedIndex;
    /**
     * Bound to the main looper; the clear and save callbacks post through it before they touch the
     * view, mode or plan.
     */
    private Handler handler;

    // -1: no plan type chosen, 0: daily, 1: weekly
    private int mode = -1;
    private PlanBean[] plans;

    @Override
    public boolean isWeeklySelected() {
        return this.mode == 1;
    }

    @Override
    public PlanBean getDailyPlan() {
        return this.plan;
    }

    /**
     * Starts with no plan and mode -1; the presenter registers itself with the view only after its
     * fields are set.
     */
    public AlarmPlanPresenter2(PlanContract.PlanView planView, String iotId) {
        this.selectedIndex = 0;
        this.iotId = iotId;
        this.view = planView;
        this.selectedDays.add(Integer.valueOf(1));
        this.plans = new PlanBean[2];
        this.mode = -1;
        this.handler = new Handler(Looper.getMainLooper());
        this.view.setPresenter(this);
    }

    @Override
    public void loadPlans() {
        // Both sections show loading until a result arrives. A parsed plan ends in displayPlan,
        // which hides loading, while an empty or failed fetch switches both sections to their
        // defaults.
        this.view.showWeeklyLoading();
        this.view.showDailyLoading();
        DevicePropertyManager.getInstance().fetchPropertiesWithCallback(this.iotId, new DevicePropertyManager.Callback2("AlarmNotifyPlan") {

            @Override
            public void onChanged(String identifier, Object value) {
                // The property value is read as a JSON string. An empty array means no plan is
                // stored, so both sections fall back to their defaults and plan keeps its previous
                // value.
                JSONArray planArray = JSON.parseArray((String) value);
                if (planArray == null || planArray.size() == 0) {
                    refreshView();
                    return;
                }
                // plan is assigned on the callback's thread; applyPlan then moves to the main
                // thread before it sets mode and updates the view.
                plan = parsePlan(planArray);
                applyPlan(plan);
            }

            @Override
            public void onUnchanged(String error) {
                refreshView();
            }
        });
    }

    @Override
    public PlanBean getWeeklyPlan() {
        return this.plan;
    }

    @Override
    public boolean isDailySelected() {
        return this.mode == 0;
    }

    @Override
    public void updatePlan() {
        // The summary goes to the daily section only when mode is 0; mode 1 and also -1 route it
        // to the weekly section.
        String summary = formatPlanText(this.plan);
        if (this.mode == 0) {
            this.view.setDailySummary(summary);
        } else {
            this.view.setWeeklySummary(summary);
        }
    }

    @Override
    public void onPlanTypeClicked(int type) {
        // Clicking the active type clears the stored plan, and clicking with no active type writes
        // a new all-day week. Clicking the other type rewrites the device only when the current
        // plan is not all day.
        int currentMode = this.mode;
        if (currentMode == type) {
            clearPlan(type);
        } else if (currentMode == -1) {
            savePlan(type);
        } else {
            PlanBean currentPlan = this.plan;
            // An all-day plan is the same seven 0 to 86399 entries that savePlan would write, so
            // switching type needs no device write: mode changes locally and success is shown at
            // once.
            if (currentPlan.getAllDay() == 1) {
                this.mode = type;
                displayPlan(currentPlan);
                this.view.showUpdateSuccess();
                return;
            }
            savePlan(type);
        }
    }

    @Override
    public void onPlanLoaded(PlanBean planBean) {
        // Takes a plan built elsewhere, for example by parsePlan, and runs it through the same
        // mode selection as a fetched one.
        this.plan = planBean;
        applyPlan(planBean);
    }

    private void clearPlan(final int type) {
        // Nothing is stored to clear, so only the local mode is reset and no request is sent.
        if (this.plan == null) {
            resetMode();
            return;
        }
        Map<String, Object> properties = new HashMap<>(1);
        // An empty array is what loadPlans treats as no plan, so the next load shows both
        // defaults.
        properties.put("AlarmNotifyPlan", new JSONArray());
        this.view.showUpdating();
        DevicePropertyManager.getInstance().setProperties(this.iotId, properties, new DevicePropertyManager.Callback2() {

            @Override
            public void onChanged(String identifier, Object value) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        view.hideLoading();
                        view.showUpdateSuccess();
                        if (type == 0) {
                            view.showDailyDefault();
                        } else {
                            view.showWeeklyDefault();
                        }
                        // plan and mode are reset together only after the device accepts the
                        // change; on failure both keep their values and the old summary stays.
                        plan = null;
                        resetMode();
                    }
                });
            }

            @Override
            public void onUnchanged(String error) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        view.hideLoading();
                        view.showToast(IPCConfigManager.getInstance().getAppContext().getResources().getString(R.string.ipc_plan_update_error));
                    }
                });
            }
        });
    }

    private void savePlan(final int type) {
        // Every save writes the full all-day week whatever the type, so a new or switched plan
        // starts as all day; detailed times are not written here.
        JSONArray defaultWeek = buildDefaultWeekJson();
        Map<String, Object> properties = new HashMap<>(1);
        properties.put("AlarmNotifyPlan", defaultWeek);
        DevicePropertyManager.getInstance().setProperties(this.iotId, properties, new DevicePropertyManager.Callback2() {

            @Override
            public void onChanged(String identifier, Object value) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // mode must be set before displayPlan, which picks the daily or weekly
                        // section from it. The local plan is a fresh all-day bean with no time
                        // sections, matching what was written.
                        mode = type;
                        plan = new PlanBean();
                        plan.setAllDay(1);
                        displayPlan(plan);
                    }
                });
            }

            @Override
            public void onUnchanged(String error) {
                // An error containing localizedMsg is parsed as a JSON object and only that field
                // is shown; an empty or null error is shown as the literal text null. This path
                // shows no updating state, so it hides none either.
                if (!TextUtils.isEmpty(error)) {
                    if (error.contains("localizedMsg")) {
                        error = JSON.parseObject(error).getString("localizedMsg");
                    }
                } else {
                    error = "null";
                }
                final String message = error;
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        view.showToast(message);
                    }
                });
            }
        });
    }

    /**
     * Builds the prefix, then the short day names joined by 、, and adds one time range only when
     * every section shares the first section's begin and end. For DayOfWeek 1 and 3, both 3600 to
     * 7200, it yields prefix + names[1] + 、 + names[3] + a space + the two formatted times joined
     * by " - ".
     */
    private String formatWeekSummary(List<PlanBean.TimeSection> list) {
        if (list == null || list.size() == 0) {
            return IPCConfigManager.getInstance().getAppContext().getResources().getString(R.string.ipc_plan_weeky_no_time);
        }
        String[] stringArray = IPCConfigManager.getInstance().getAppContext().getResources().getStringArray(R.array.ShortWeekNames);
        StringBuilder sb = new StringBuilder(IPCConfigManager.getInstance().getAppContext().getResources().getString(R.string.ipc_plan_weeky_prefix));
        int beginTime = -1;
        int endTime = -1;
        // stays 1 while every section has the same time range as the first one
        int sameTime = 1;
        int index = 0;
        for (PlanBean.TimeSection timeSection : list) {
            // getStartTime holds the DayOfWeek value that parsePlan stored, which is 0 to 6 in the
            // default week, and indexes ShortWeekNames; getDayOffset holds BeginTime.
            sb.append(stringArray[timeSection.getStartTime()]);
            sb.append("、");
            if (index == 0) {
                beginTime = timeSection.getDayOffset();
                endTime = timeSection.getEndTime();
            } else if (sameTime != 0 && (timeSection.getDayOffset() != beginTime || endTime != timeSection.getEndTime())) {
                sameTime = 0;
            }
            index++;
        }
        // Drops the trailing separator; the list is non-empty here, so at least one name and one
        // separator were appended.
        sb.deleteCharAt(sb.length() - 1);
        if (sameTime != 0) {
            sb.append(" ");
            sb.append(TimeUtils.formatHourMinute(beginTime));
            sb.append(" - ");
            sb.append(TimeUtils.formatHourMinute(endTime));
        }
        return sb.toString();
    }

    /**
     * An all-day plan reads the same in either mode. Otherwise daily mode shows only the first
     * section's range (first after the sort in parsePlan), while weekly or unset mode lists the
     * days. An allDay value other than 0 or 1 leaves the text null.
     */
    private String formatPlanText(PlanBean planBean) {
        String text = null;
        if (planBean.getAllDay() == 1) {
            text = formatTimeRange(true, 0, 0);
        }
        if (this.mode == 0) {
            if (planBean.getAllDay() == 0) {
                PlanBean.TimeSection timeSection = planBean.getTimeSectionList().get(0);
                text = formatTimeRange(false, timeSection.getDayOffset(), timeSection.getEndTime());
            }
        } else if (planBean.getAllDay() == 0) {
            text = formatWeekSummary(planBean.getTimeSectionList());
        }
        return text;
    }

    private String formatTimeRange(boolean allDay, int beginTime, int endTime) {
        if (allDay) {
            return IPCConfigManager.getInstance().getAppContext().getResources().getString(R.string.ipc_plan_daily_all);
        }
        return String.format(Locale.getDefault(), IPCConfigManager.getInstance().getAppContext().getResources().getString(R.string.ipc_reg_detect_daily_summary), new Object[]{TimeUtils.formatHourMinute(beginTime), TimeUtils.formatHourMinute(endTime)});
    }

    /**
     * Expects a non-empty array of objects with DayOfWeek, BeginTime and EndTime; element 0 is
     * read unconditionally and always kept, even with an empty range. Example: seven entries of 0
     * to 86399 give allDay 1 and showTimeDetail true. Three entries of 3600 to 7200 give allDay 0
     * and showTimeDetail false, which applyPlan turns into weekly mode.
     */
    public static PlanBean parsePlan(JSONArray planArray) {
        PlanBean planBean = new PlanBean();
        int size = planArray.size();
        ArrayList<PlanBean.TimeSection> sections = new ArrayList<>(size);
        // Both flags need exactly 7 raw entries. Skipped entries still count toward the 7 and
        // clear both flags.
        boolean allDay = size == 7;
        boolean sameTime = size == 7;
        JSONObject firstDay = planArray.getJSONObject(0);
        int beginTime = firstDay.getInteger("BeginTime").intValue();
        int endTime = firstDay.getInteger("EndTime").intValue();
        if (beginTime != 0 || endTime != 86399) {
            allDay = false;
        }
        PlanBean.TimeSection section = new PlanBean.TimeSection();
        section.setDayOffset(beginTime);
        section.setEndTime(endTime);
        section.setStartTime(firstDay.getInteger("DayOfWeek").intValue());
        sections.add(section);
        for (int i = 1; i < size; i++) {
            JSONObject day = planArray.getJSONObject(i);
            PlanBean.TimeSection daySection = new PlanBean.TimeSection();
            daySection.setDayOffset(day.getInteger("BeginTime").intValue());
            daySection.setEndTime(day.getInteger("EndTime").intValue());
            // sections with an empty time range are skipped
            if (daySection.getDayOffset() != daySection.getEndTime()) {
                daySection.setStartTime(day.getInteger("DayOfWeek").intValue());
                sections.add(daySection);
                if (allDay && (daySection.getDayOffset() != 0 || daySection.getEndTime() != 86399)) {
                    allDay = false;
                }
                if (sameTime && (daySection.getDayOffset() != beginTime || daySection.getEndTime() != endTime)) {
                    sameTime = false;
                }
            } else {
                allDay = false;
                sameTime = false;
            }
        }
        // Sorts in place in TimeSection's natural order; the returned list is the same object, so
        // the result is not needed.
        sort(sections);
        planBean.setAllDay(allDay ? 1 : 0);
        planBean.setShowTimeDetail(sameTime);
        planBean.setTimeSectionList(sections);
        planBean.setHasTimeSection(true);
        return planBean;
    }

    /**
     * A null list yields a new empty list rather than the argument; any other list is sorted in
     * place and returned as the same object.
     */
    public static List<PlanBean.TimeSection> sort(List<PlanBean.TimeSection> list) {
        if (list == null) {
            return new ArrayList<>(0);
        }
        if (list.size() == 1) {
            return list;
        }
        Collections.sort(list);
        return list;
    }

    // every day of the week, covering the whole day (0 to 86399 seconds)
    private JSONArray buildDefaultWeekJson() {
        JSONArray weekArray = new JSONArray(7);
        for (int i = 0; i < 7; i++) {
            JSONObject day = new JSONObject();
            day.put("DayOfWeek", Integer.valueOf(i));
            day.put("BeginTime", 0);
            day.put("EndTime", 86399);
            weekArray.add(day);
        }
        return weekArray;
    }

    private void applyPlan(final PlanBean planBean) {
        // Device callbacks can arrive on other threads. The call re-posts itself to the main
        // looper and stops, so mode and the view change only on the main thread.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            this.handler.post(new Runnable() {

                @Override
                public void run() {
                    applyPlan(planBean);
                }
            });
            return;
        }
        // Identical ranges on all seven days make a daily plan (mode 0); anything else is weekly
        // (mode 1).
        this.mode = !planBean.isShowTimeDetail() ? 1 : 0;
        displayPlan(planBean);
    }

    /**
     * Reads mode, so callers set it first; mode -1 falls to the weekly section. Loading is hidden
     * after either summary is shown.
     */
    private void displayPlan(PlanBean planBean) {
        String summary = formatPlanText(planBean);
        if (this.mode == 0) {
            this.view.showDailyPlanSummary(summary);
        } else {
            this.view.showWeeklyPlanSummary(summary);
        }
        this.view.hideLoading();
    }

    private void refreshView() {
        // Used for an empty or failed fetch; both sections return to their default state on the
        // main thread.
        this.handler.post(new Runnable() {

            @Override
            public void run() {
                AlarmPlanPresenter2.this.view.showDailyDefault();
                AlarmPlanPresenter2.this.view.showWeeklyDefault();
            }
        });
    }

    private void resetMode() {
        this.mode = -1;
    }
}
