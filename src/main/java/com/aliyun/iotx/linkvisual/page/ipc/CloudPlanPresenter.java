/*
 * Manages a camera's cloud recording plans as two slots, daily at index 0 and weekly at index 1,
 * and binds one of them to the device. loadPlans reads the bound plan and finds its slot from the
 * name part after the iotId and an underscore. Selecting an unselected type works in steps: if no
 * plan is stored, it searches for one by name in pages of 50 and creates one when none is found;
 * it then refreshes the time sections when needed and binds the plan. Selecting the selected type
 * again unbinds it. selectedType is shared state that decides which card gets a summary and how
 * describePlan formats it, so it is set before each summary is shown.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iotx.linkvisual.page.ipc.activity.setting.alarmplan.list.bean.PlanBean;
import com.aliyun.iotx.linkvisual.page.ipc.config.IPCConfigManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class CloudPlanPresenter implements PlanContract.PlanPresenter {

    public final PlanContract.PlanView view;

    public final String iotId;

    /**
     * Slot 0 holds the daily plan and slot 1 the weekly one. Either slot stays null until that
     * plan is read, found or created.
     */
    public PlanBean[] plans;

    /**
     * Holds -1 when no type is selected, otherwise 0 for daily or 1 for weekly. It is set only
     * after a plan is bound or read from the device.
     */
    public int selectedType;

    public boolean dirty;

    /**
     * Passed as-is to setPlan when a default plan is created. The constructor puts the single
     * value 1 in it.
     */
    public List<Integer> pendingTypes = new LinkedList<>();

    public CloudPlanPresenter(PlanContract.PlanView view, String iotId) {
        this.iotId = iotId;
        this.view = view;
        this.pendingTypes.add(1);

        // Fixed at two slots. hasInvalidPlans rejects clicks if the length ever differs.
        this.plans = new PlanBean[2];
        clearSelectedType();

        this.dirty = false;

        // Runs last, after every field is set, so the view receives a presenter whose state is
        // ready.
        this.view.setPresenter(this);
    }

    @Override
    public boolean isDailySelected() {
        return selectedType == 0;
    }

    @Override
    public boolean isWeeklySelected() {
        return selectedType == 1;
    }

    @Override
    public void onPlanTypeClicked(int index) {
        if (hasInvalidPlans()) {
            return;
        }

        // Clicking the type that is already selected unbinds it from the device instead of binding
        // it again.
        if (selectedType == index) {
            submitPlan(index);
            return;
        }

        // For an unselected type there are three cases. A missing plan is searched for by name
        // starting at page 0. A plan whose sections were not loaded is refreshed first. A loaded
        // plan is bound directly with the progress dialog shown.
        if (index == 0) {
            if (plans[0] == null) {
                loadRetries = 0;
                queryPlanListByType("day");
            } else {
                if (!plans[0].isHasTimeSection()) {
                    refreshPlan(getDailyPlan().getPlanId(), 0);
                } else {
                    fetchPlanDetail(0, false, true);
                }
            }
        } else {
            if (plans[1] == null) {
                loadRetries = 0;
                queryPlanListByType("week");
            } else {
                if (!plans[1].isHasTimeSection()) {
                    refreshPlan(getWeeklyPlan().getPlanId(), 1);
                } else {
                    fetchPlanDetail(1, false, true);
                }
            }
        }
    }

    private boolean hasInvalidPlans() {
        return plans == null || plans.length != 2;
    }

    private void submitPlan(final int index) {
        if (plans[index] == null) {
            return;
        }

        // On success the selection is cleared but the slot is kept, so a later click on this type
        // skips the search and binds the same plan again.
        RecordPlanApi.deleteDevicePlan(iotId, new RecordPlanApi.SimpleCallback() {
            @Override
            public void handleSuccess() {
                view.hideLoading();
                view.showUpdateSuccess();
                if (index == 0) {
                    view.showDailyDefault();
                } else {
                    view.showWeeklyDefault();
                }
                clearSelectedType();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                view.hideLoading();
                view.showToast(IPCConfigManager.getInstance().getAppContext().getResources()
                        .getString(R.string.ipc_plan_update_error));
            }

            @Override
            public void onStart() {
                super.onStart();
                view.showUpdating();
            }
        });
    }

    @Override
    public void loadPlans() {
        // Only the plan currently on the device is read here. The other slot stays null until the
        // user selects that type.
        RecordPlanApi.getDevicePlan(iotId, new RecordPlanApi.JsonCallback() {
            @Override
            public void onSuccess(String data) {
                PlanBean planBean = JSON.parseObject(data, PlanBean.class);
                // Zero-length sections are removed before the name check, and removing any of them
                // can change allDay to 0.
                removeEmptySections(planBean);
                String name = planBean.getName();
                // Only names of the form iotId_day or iotId_week are recognized. For example
                // "<iotId>_week" splits into the iotId and "week", so the plan fills slot 1.
                if (name.startsWith(iotId) && name.contains("_")) {
                    String[] split = name.split("_");
                    String timePart = split[1];
                    if ("day".equals(timePart)) {
                        planBean.setHasTimeSection(true);
                        // Sections are sorted only for timed plans. An all-day plan keeps its list
                        // order.
                        if (planBean.getAllDay() == 0) {
                            sortTimeSections(planBean.getTimeSectionList());
                        }
                        plans[0] = planBean;
                        // The selection must be set before showPlanSummary, because that method
                        // picks the daily or weekly card from selectedType.
                        setSelectedType(0);
                        showPlanSummary(planBean);
                    } else if ("week".equals(timePart)) {
                        planBean.setHasTimeSection(true);
                        if (planBean.getAllDay() == 0) {
                            sortTimeSections(planBean.getTimeSectionList());
                        }
                        plans[1] = planBean;
                        setSelectedType(1);
                        showPlanSummary(planBean);
                    } else {
                        view.showDailyDefault();
                        view.showWeeklyDefault();
                    }
                } else {
                    view.hideLoading();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // Both cards show loading because the type of the bound plan is unknown until the
                // response arrives.
                view.showDailyLoading();
                view.showWeeklyLoading();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // For these codes the unselected default state is shown instead of an error
                if (9110 == errorCode
                        || 9116 == errorCode
                        || RecordPlanApi.RequestCallback.ErrorType.EMPTY_RESPONSE == errorCode) {
                    view.showDailyDefault();
                    view.showWeeklyDefault();
                } else {
                    view.hideLoading();
                    view.showToast(IPCConfigManager.getInstance().getAppContext().getResources()
                            .getString(R.string.ipc_load_error));
                }
            }
        });
    }

    private void queryPlanListByType(final String type) {
        // loadRetries serves as the page index and 50 is the page size. Each recursive call asks
        // for the next page.
        RecordPlanApi.queryPlans(loadRetries, 50, new RecordPlanApi.JsonCallback() {
            @Override
            public void onStart() {
                super.onStart();
                view.showUpdating();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                view.hideLoading();
                view.showToast(IPCConfigManager.getInstance().getAppContext().getResources()
                        .getString(R.string.ipc_plan_update_error));
            }

            @Override
            public void onSuccess(String data) {
                List<PlanBean> planBeans;
                try {
                    planBeans = JSON.parseArray(data, PlanBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A response that fails to parse counts as an empty page, so the search ends
                    // and a default plan is created.
                    planBeans = new ArrayList<>(0);
                }

                boolean isFound = false;
                for (PlanBean planBean : planBeans) {
                    String name = planBean.getName();
                    // Only names that contain an underscore and whose first part equals this iotId
                    // are considered. The first one whose second part equals type is taken.
                    if (!name.contains("_")) {
                        continue;
                    }
                    String[] split = name.split("_");

                    if (!split[0].equals(iotId)) {
                        continue;
                    }

                    if (split[1].equals(type)) {
                        if (type.equals("day")) {
                            isFound = true;
                            removeEmptySections(planBean);
                            plans[0] = planBean;
                        } else if (type.equals("week")) {
                            isFound = true;
                            removeEmptySections(planBean);
                            plans[1] = planBean;
                        } else {
                            continue;
                        }
                        break;
                    }
                }

                if (isFound) {
                    // The listed plan's sections are replaced by a detail fetch before the plan is
                    // bound.
                    int index = parsePlanType(type);
                    refreshPlan(plans[index].getPlanId(), index);
                } else {
                    // A page with fewer than 50 entries is the last one, so a default plan is
                    // created. A full page means more may follow. For example, if page 0 returns
                    // 50 non-matching plans and page 1 returns 12, the plan is created after page
                    // 1.
                    if (planBeans.size() < 50) {
                        createDefaultPlan(type, false);
                    } else {
                        loadRetries++;
                        queryPlanListByType(type);
                    }
                }
            }
        });
    }

    public int loadRetries = 0;

    private void refreshPlan(String planId, final int index) {
        RecordPlanApi.getPlanDetail(planId, new RecordPlanApi.JsonCallback() {
            @Override
            public void onStart() {
                super.onStart();
                view.showUpdating();
            }

            @Override
            public void onSuccess(String data) {
                PlanBean planBean = JSON.parseObject(data, PlanBean.class);
                removeEmptySections(planBean);

                // The detail is applied only while the slot still holds a plan with the same
                // planId. Otherwise onError is called with -10, which shows the update error
                // toast.
                if (planBean != null) {
                    PlanBean plan = plans[index];
                    if (plan != null && planId.equals(plan.getPlanId())) {
                        plan.setAllDay(planBean.getAllDay());
                        // Sections from the detail replace the stored ones, sorted. A null list
                        // becomes an empty one.
                        plan.setTimeSectionList(sortTimeSections(planBean.getTimeSectionList()));
                        plan.setHasTimeSection(true);
                        // silent is false so a success toast appears. showProgress is false
                        // because this callback's onStart already showed the updating dialog.
                        fetchPlanDetail(index, false, false);
                        return;
                    }
                }

                onError(-10, null);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                view.hideLoading();
                view.showToast(IPCConfigManager.getInstance().getAppContext().getResources()
                        .getString(R.string.ipc_plan_update_error));
            }
        });
    }

    /**
     * Sorts in place by TimeSection's natural order and returns the same list. Only a null input
     * produces a new empty list, and that list takes effect only if the caller stores it.
     */
    private List<PlanBean.TimeSection> sortTimeSections(List<PlanBean.TimeSection> sections) {
        if (sections == null) {
            return new ArrayList<>(0);
        }

        if (sections.size() == 1) {
            return sections;
        }

        Collections.sort(sections);
        return sections;
    }

    /**
     * Binds plans[index] to the device, then selects that type and shows its summary. silent
     * suppresses the success toast and showProgress opens the updating dialog in onStart. On
     * failure the load error text appears only when silent is true and showProgress is false;
     * every other combination shows the update error text.
     */
    private void fetchPlanDetail(final int index, final boolean silent, final boolean showProgress) {
        final PlanBean planBean = plans[index];
        if (planBean == null) {
            return;
        }

        RecordPlanApi.addPlanToDevice(iotId, planBean.getPlanId(), new RecordPlanApi.SimpleCallback() {
            @Override
            public void handleSuccess() {
                // selectedType is set first because showPlanSummary reads it.
                setSelectedType(index);
                showPlanSummary(planBean);
                if (!silent) {
                    view.showUpdateSuccess();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                view.hideLoading();

                int msgId;
                if (showProgress || !silent) {
                    msgId = R.string.ipc_plan_update_error;
                } else {
                    msgId = R.string.ipc_load_error;
                }

                view.showToast(IPCConfigManager.getInstance().getAppContext().getResources().getString(msgId));
            }

            @Override
            public void onStart() {
                super.onStart();
                if (showProgress) {
                    view.showUpdating();
                }
            }
        });
    }

    /**
     * Any selectedType other than 0, including -1, goes to the weekly card. In PlanFragment each
     * of these view calls also resets the other card to its default look.
     */
    private void showPlanSummary(PlanBean planBean) {
        String summary = describePlan(planBean);
        if (selectedType == 0) {
            view.showDailyPlanSummary(summary);
        } else {
            view.showWeeklyPlanSummary(summary);
        }
        view.hideLoading();
    }

    /**
     * allDay 1 gives the all-day text. With allDay 0, the daily type shows the first section only,
     * passing getDayOffset as the start, and yields null for an empty list. The weekly type lists
     * weekdays. Any other allDay value yields null.
     */
    private String describePlan(PlanBean planBean) {
        String summary = null;
        if (planBean.getAllDay() == 1) {
            summary = formatTimeRange(true, 0, 0);
        }

        // The format depends on selectedType, not on the plan's name, so the type must be selected
        // before this is called.
        if (selectedType == 0) {
            if (planBean.getAllDay() == 0 && !planBean.getTimeSectionList().isEmpty()) {
                PlanBean.TimeSection timeSection = planBean.getTimeSectionList().get(0);
                summary = formatTimeRange(false, timeSection.getDayOffset(), timeSection.getEndTime());
            }
        } else {
            if (planBean.getAllDay() == 0) {
                summary = formatWeekdays(planBean.getTimeSectionList());
            }
        }
        return summary;
    }

    private int setSelectedType(int type) {
        return selectedType = type;
    }

    /**
     * With -1, both isDailySelected and isWeeklySelected return false.
     */
    private void clearSelectedType() {
        selectedType = -1;
    }

    /**
     * Maps a type string to its slot in plans. Any other string gives -1, which is not a valid
     * slot.
     */
    private int parsePlanType(String type) {
        if (type.equals("day")) {
            return 0;
        } else if (type.equals("week")) {
            return 1;
        }
        return -1;
    }

    @Override
    public PlanBean getDailyPlan() {
        return plans[0];
    }

    @Override
    public PlanBean getWeeklyPlan() {
        return plans[1];
    }

    @Override
    public void onPlanLoaded(PlanBean plan) {

    }

    /**
     * Expects a type to be selected, since selectedType indexes plans directly. Unlike
     * showPlanSummary, it changes only the summary text and leaves the card states and the loading
     * dialog alone.
     */
    @Override
    public void updatePlan() {
        PlanBean plan = plans[selectedType];
        if (plan == null) {
            return;
        }

        String summary = describePlan(plan);
        if (selectedType == 0) {
            view.setDailySummary(summary);
        } else {
            view.setWeeklySummary(summary);
        }
    }

    /**
     * Each section's startTime indexes the short weekday names, while dayOffset and endTime are
     * formatted as hours. The day names follow the prefix, joined by "、", and the trailing
     * separator is removed. The time span is added only when every section has the first section's
     * dayOffset and endTime. So two days with equal hours give the prefix, both day names, then "
     * start - end"; if the hours differ, only the names appear.
     */
    private String formatWeekdays(List<PlanBean.TimeSection> sections) {
        if (sections == null) {
            return null;
        }

        String[] weekNames = IPCConfigManager.getInstance().getAppContext().getResources()
                .getStringArray(R.array.ShortWeekNames);
        StringBuilder sb = new StringBuilder(IPCConfigManager.getInstance().getAppContext().getResources().getString(R.string.ipc_plan_weeky_prefix));
        boolean withTimeSpan = true;
        int dayOffset = -1;
        int endTime = -1;

        int size = sections.size();
        for (int i = 0; i < size; i++) {
            PlanBean.TimeSection section = sections.get(i);
            sb.append(weekNames[section.getStartTime()]).append("、");

            if (i == 0) {
                dayOffset = section.getDayOffset();
                endTime = section.getEndTime();
                continue;
            }

            if (withTimeSpan) {
                if (section.getDayOffset() != dayOffset
                        || endTime != section.getEndTime()) {
                    withTimeSpan = false;
                }
            }
        }

        sb.deleteCharAt(sb.length() - 1);

        if (withTimeSpan) {
            sb.append(" ").append(TimeUtils.formatHourMinute(dayOffset))
                    .append(" - ")
                    .append(TimeUtils.formatHourMinute(endTime));
        }

        return sb.toString();
    }

    /**
     * When isAllDay is true, the fixed all-day text is returned and both times are ignored.
     * Otherwise both times go through formatHourMinute into the daily summary template, using the
     * default locale.
     */
    private String formatTimeRange(boolean isAllDay, int startTime, int endTime) {
        if (isAllDay) {
            return IPCConfigManager.getInstance().getAppContext().getResources().getString(R.string.ipc_plan_daily_all);
        }

        String summaryFormat = IPCConfigManager.getInstance().getAppContext().getResources().getString(R.string.ipc_reg_detect_daily_summary);
        return String.format(Locale.getDefault(),
                summaryFormat,
                TimeUtils.formatHourMinute(startTime),
                TimeUtils.formatHourMinute(endTime));
    }

    /**
     * Names the plan iotId_type so that loadPlans and queryPlanListByType can recognize it later.
     * The local bean copies the 5, 30 and empty section list sent to setPlan and sets allDay 1 and
     * hasTimeSection true, so it can be bound without a detail fetch. isLoad chooses the load
     * error text over the update error text and is also passed on as the silent flag.
     */
    private void createDefaultPlan(final String type, final boolean isLoad) {
        final String name = iotId + "_" + type;

        RecordPlanApi.setPlan(name,
                pendingTypes,
                5,
                30,
                true,
                new ArrayList<>(0),
                new RecordPlanApi.JsonCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                view.hideLoading();
                view.showToast(IPCConfigManager.getInstance().getAppContext().getResources()
                        .getString(isLoad ? R.string.ipc_load_error : R.string.ipc_plan_update_error));
            }

            @Override
            public void onSuccess(String data) {
                JSONObject jsonObject = JSON.parseObject(data);
                // A reply without planId counts as a failure, since the slot cannot be filled
                // without an id.
                if (jsonObject.containsKey("planId")) {
                    String planId = jsonObject.getString("planId");
                    PlanBean bean = new PlanBean();
                    bean.setPlanId(planId);
                    bean.setName(name);
                    bean.setAllDay(1);
                    bean.setPreRecordDuration(5);
                    bean.setRecordDuration(30);
                    bean.setHasTimeSection(true);
                    bean.setTimeSectionList(new ArrayList<PlanBean.TimeSection>(0));

                    int index = parsePlanType(type);
                    plans[index] = bean;
                    fetchPlanDetail(index, isLoad, false);
                } else {
                    view.hideLoading();
                    view.showToast(IPCConfigManager.getInstance().getAppContext().getResources()
                            .getString(isLoad ? R.string.ipc_load_error : R.string.ipc_plan_update_error));
                }
            }
        });
    }

    /**
     * Removes every section whose endTime equals its dayOffset, using the iterator so the list can
     * be changed during the loop. Removing any section forces allDay to 0; for example, allDay 1
     * with one zero-length section ends as allDay 0 with an empty list. A null bean, or a null or
     * empty list, is left untouched.
     */
    private void removeEmptySections(PlanBean bean) {
        if (bean == null) {
            return;
        }
        List<PlanBean.TimeSection> list = bean.getTimeSectionList();
        if (list == null || list.size() == 0) {
            return;
        }

        int allDay = bean.getAllDay();
        Iterator<PlanBean.TimeSection> iterator = list.iterator();
        while (iterator.hasNext()) {
            PlanBean.TimeSection next = iterator.next();
            if (next.getEndTime() == next.getDayOffset()) {
                allDay = 0;
                iterator.remove();
            }
        }
        bean.setAllDay(allDay);
    }
}
