/*
 * Drives the alarm plan list for one device by calling RecordPlanApi and pushing each result into
 * the PlanView. loadFirstPage first asks which plan the device is bound to, then loads the first
 * page from that query's onComplete. Later pages are appended through fetchPlans and the shared
 * pageIndex. Edits to a plan's weekday sections change the TimeSection in place, upload the whole
 * section list, and put the old values back if the upload fails. deletePlan asks the view to
 * confirm when devices are bound, and deletePlanAndBindings unbinds them before removePlan deletes
 * the plan itself.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iotx.linkvisual.page.ipc.activity.setting.alarmplan.list.bean.PlanBean;
import com.aliyun.iotx.linkvisual.page.ipc.config.IPCConfigManager;
import com.aliyun.iotx.linkvisual.page.ipc.view.empty.EmptyLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Presenter for one device's alarm plan list. It loads pages, tracks the plan bound to iotId in
 * currentPlanId, edits weekday time sections, binds or unbinds plans and deletes them. view holds
 * the PlanView passed first to the constructor; itemListener holds the item listener.
 */
public class AlarmPlanPresenter extends PlanContract2.PlanPresenter {
    public static final String TAG = "ab";

    /**
     * Index of the next page to request, where 0 means the first page. fetchPlans increments it
     * only after a successful response, so a failed page is requested again with the same index.
     */
    public int pageIndex;
    /**
     * Sent to queryPlans as the page size and also used as the test for more data: a page with
     * fewer than 20 plans ends paging.
     */
    public int pageSize = 20;
    /** 设备当前关联的计划id */
    public String currentPlanId;
    /** 当前设备的iotId */
    public String iotId;
    public boolean pending;

    public PlanContract2.PlanItemListener itemListener;
    public PlanContract2.PlanView view;

    /**
     * Stores its arguments only; no request is made until onViewAttached or loadFirstPage runs.
     */
    public AlarmPlanPresenter(PlanContract2.PlanView planView, PlanContract2.PlanItemListener itemListener, String iotId) {
        this.iotId = iotId;
        this.itemListener = itemListener;
        this.view = planView;
        this.pending = false;
    }

    /**
     * Requests the page at the current pageIndex, which is 0 on a fresh presenter, without first
     * querying the bound plan.
     */
    @Override
    public void onViewAttached() {
        super.onViewAttached();
        fetchPlans();
    }

    @Override
    public void loadFirstPage() {
        // Resetting to 0 makes fetchPlans replace the list with setItems instead of appending to
        // it.
        pageIndex = 0;
        // fetchPlans is started from this query's onComplete rather than here.
        fetchCurrentPlan();
    }

    /**
     * Returns the row at position only while it still carries planId, so async callbacks do not
     * act on a row that has shifted or been replaced. Returns null when the position is empty or
     * holds another plan.
     */
    @Nullable
    private PlanBean findPlan(int position, String planId) {
        PlanBean plan = view.getPlanAt(position);
        if(plan != null && TextUtils.equals(planId, plan.getPlanId())) {
            return plan;
        }
        return null;
    }

    /**
     * Unbinds every device from the plan and, on success, deletes the plan through removePlan, so
     * two requests run in sequence. Nothing happens if the row no longer holds planId. If this
     * device was bound to the plan, currentPlanId is cleared so the view drops its selection.
     */
    @Override
    public void deletePlanAndBindings(final int position, final String planId) {
        PlanBean plan = findPlan(position, planId);
        if(plan == null) {
            return;
        }
        // 解除所有绑定设备后删除计划
        List<String> bindIotIds = plan.getBindIotIds();
        // More than one bound id uses the batch call. Otherwise index 0 is read, so the list must
        // hold at least one id; deletePlan asks for confirmation only when its list is non-empty.
        if(bindIotIds.size() > 1) {
            RecordPlanApi.deleteDevicePlans(bindIotIds, new RecordPlanApi.SimpleCallback() {
                @Override
                public void onError(int i, String s) {
                    view.showToastText(s);
                }

                @Override
                public void handleSuccess() {
                    if (planId.equals(currentPlanId)) {
                        //清除本地数据
                        currentPlanId = "";
                        //更新UI
                        view.setSelectedPlanId(currentPlanId);
                    }
                    // 移除计划
                    removePlan(position, planId);
                }
            });
        } else {
            RecordPlanApi.deleteDevicePlan(bindIotIds.get(0), new RecordPlanApi.SimpleCallback() {
                @Override
                public void onError(int i, String s) {
                    view.showToastText(s);
                }

                @Override
                public void handleSuccess() {
                    if(planId.equals(currentPlanId)) {
                        //清除本地数据
                        currentPlanId = "";
                        //更新UI
                        view.setSelectedPlanId(currentPlanId);
                    }
                    // 移除计划
                    removePlan(position, planId);
                }
            });
        }
    }

    /**
     * Switches one weekday on or off and uploads the result. section is changed in place before
     * the upload. sections is a new list holding the same section objects, so the change shows up
     * in it while the plan's own list keeps its disabled entries.
     */
    @Override
    public void toggleWeekDay(int position, boolean checked, PlanBean.TimeSection section, PlanBean plan) {
        List<PlanBean.TimeSection> sections = new ArrayList<>(plan.getTimeSectionList());

        // Set first so that removeDisabledSections below already sees this day's new state.
        section.setEnabled(checked);
        // it's time to find out whether the plan is empty or full
        removeDisabledSections(sections);

        // an empty plan is forbidden
        if(sections.size() == 0) {
            // Undo the in-place change, because nothing is uploaded.
            section.setEnabled(!checked);
            view.showToastText(IPCConfigManager.getInstance().getAppContext().getString(R.string.ipc_alarm_plan_hint_select_less_one_day));
            return;
        }

        boolean convert2AllDay = false;
        // Only turning a day on can complete the week. For example, with Monday to Saturday
        // enabled at 0~86399 and Sunday off, checking Sunday gives seven full-day sections, so the
        // plan is sent as all-day with an empty section list.
        if(checked) {
            convert2AllDay = isFullDay(sections);
        }
        if(convert2AllDay) {
            sections.clear();
        }

        // oldChecked is !checked so that a failed upload restores the switch. Start and end are
        // unchanged by a toggle, so their rollback values are the current ones.
        updateSection(position, plan, section, !checked, convert2AllDay, sections);
    }

    /**
     * True only for exactly seven sections that each run from second 0 (kept in dayOffset) to
     * 86399, the last second of a day, shown as 00:00~23:59. Any other count returns false, so a
     * week that has lost a disabled day never qualifies.
     */
    private boolean isFullDay(List<PlanBean.TimeSection> sections) {
        if(sections.size() != 7) {
            return false;
        }
        boolean isFullDay = true;
        for(PlanBean.TimeSection time : sections) {
            if(time.getDayOffset() != 0 || time.getEndTime() != 86399) {
                isFullDay = false;
                break;
            }
        }
        return isFullDay;
    }

    /**
     * Applies a new start and end, in seconds of the day, to one weekday section and uploads the
     * plan. On an all-day plan the disabled sections are kept, so all seven go up. For example,
     * setting Monday to 28800~64800 (08:00~18:00) fails isFullDay, and the plan is saved with
     * allDay false.
     */
    @Override
    public void saveTimeRange(int position, int newStart, int newEnd, PlanBean.TimeSection section, PlanBean plan) {
        boolean isAllDay = plan.getAllDay() == 1;
        List<PlanBean.TimeSection> sections = new ArrayList<>(plan.getTimeSectionList());
        if(!isAllDay) {
            removeDisabledSections(sections);
        }
        // Read before the setters below so that a failed upload can restore them.
        int oldStart = section.getDayOffset();
        int oldEnd = section.getEndTime();
        section.setDayOffset(newStart);
        section.setEndTime(newEnd);

        boolean convert2AllDay = false;
        // Checked after the change, since section is also an element of sections. Widening the
        // last short day back to 0~86399 turns the plan into an all-day plan.
        if(isFullDay(sections)) {
            convert2AllDay = true;
            sections.clear();
        }

        uploadSection(position, plan, section, oldStart, oldEnd, section.isEnabled(), convert2AllDay,  sections);
    }

    /**
     * Binds the device to planId, or unbinds it when planId is already the bound plan. On success,
     * currentPlanId and the view's selection follow the change. The iotId is also added to or
     * removed from the plan's cached bound-device list, which deletePlan later reads to choose
     * between deleting at once and asking to confirm.
     */
    @Override
    public void togglePlanBinding(final int position, final String planId) {
        if(planId.equals(currentPlanId)) {
            // 取消关联
            RecordPlanApi.deleteDevicePlan(iotId, new RecordPlanApi.SimpleCallback() {
                @Override
                public void onStart() {
                    super.onStart();
                    view.showLoading(R.string.ipc_alarm_plan_hint_updating);
                }

                @Override
                public void onError(int i, String s) {
                    view.showToastText(s);
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                    view.hideLoading();
                }

                @Override
                public void handleSuccess() {
                    currentPlanId = "";
                    view.setSelectedPlanId(currentPlanId);
                    view.updateItem(position);
                    PlanBean plan = findPlan(position, planId);
                    if(plan == null) {
                        return;
                    }
                    // 可能没有获取到绑定的iotId详情
                    if(!plan.isHasQueryBindDevice()) {
                        return;
                    }
                    List<String> iotIds = plan.getBindIotIds();
                    if(iotIds != null) {
                        iotIds.remove(iotId);
                    }
                }
            });
        } else {
            // 绑定到当前设备上
            RecordPlanApi.addPlanToDevice(iotId, planId, new RecordPlanApi.SimpleCallback() {
                @Override
                public void onStart() {
                    super.onStart();
                    view.showLoading(R.string.ipc_alarm_plan_hint_updating);
                }

                @Override
                public void onError(int i, String s) {
                    view.showToastText(s);
                }

                @Override
                public void handleSuccess() {
                    currentPlanId = planId;
                    view.setSelectedPlanId(currentPlanId);
                    view.updateItem(position);
                    PlanBean plan = findPlan(position, planId);
                    if(plan == null) {
                        return;
                    }
                    // 可能没有获取到绑定的iotId详情
                    if(!plan.isHasQueryBindDevice()) {
                        return;
                    }
                    List<String> iotIds = plan.getBindIotIds();
                    if(iotIds != null) {
                        iotIds.add(iotId);
                    }
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                    view.hideLoading();
                }
            });
        }
    }

    @Override
    public void reloadPlan(String id, int position) {
        refreshPlan(id, position);
    }

    /**
     * Deletes a plan with no bound devices straight away through removePlan; when devices are
     * bound it calls view.confirmDelete instead. The bound list is fetched once with
     * queryPlanDevices and cached on the PlanBean along with the queried flag, so later calls use
     * the cache.
     */
    @Override
    public void deletePlan(final int position, final String planId) {
        PlanBean plan = findPlan(position, planId);
        if(plan == null) {
            return;
        }
        // 查询绑定的设备
        if (!plan.isHasQueryBindDevice()) {
            final PlanBean planBean = plan;
            RecordPlanApi.queryPlanDevices(planId, new RecordPlanApi.JsonCallback() {
                @Override
                public void onComplete() {
                    super.onComplete();
                    view.hideLoading();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    view.showLoadingDelayed(R.string.ipc_alarm_plan_processing);

                }

                @Override
                public void onError(int i, String s) {
                    // An empty response is taken to mean no bound devices, so the plan is marked
                    // as queried and deleted directly.
                    if (RecordPlanApi.RequestCallback.ErrorType.EMPTY_RESPONSE == i) {
                        planBean.setHasQueryBindDevice(true);
                        removePlan(position, planId);
                    } else {
                        view.showToastText(IPCConfigManager.getInstance().getAppContext().getString(R.string.ipc_alarm_plan_operate_error));
                    }
                }

                @Override
                public void onSuccess(String response) {
                    // Each entry of deviceList adds its iotId string. For example, two entries
                    // give a two-id list and a confirmation prompt, while zero entries delete the
                    // plan at once.
                    JSONArray deviceList = JSON.parseObject(response).getJSONArray("deviceList");
                    List<String> bindIotIds = new ArrayList<>(deviceList.size());
                    // The list is attached before it is filled. The same object is filled below,
                    // so the bean ends up holding every id.
                    planBean.setBindIotIds(bindIotIds);
                    JSONObject jsonObject;
                    for(int index = 0; index < deviceList.size(); index++) {
                        jsonObject = deviceList.getJSONObject(index);
                        bindIotIds.add(jsonObject.getString("iotId"));
                    }
                    planBean.setHasQueryBindDevice(true);
                    if(bindIotIds.size() == 0) {
                        removePlan(position, planId);
                    } else {
                        view.confirmDelete(position, null, planId);
                    }
                }
            });
        } else {
            if(plan.getBindIotIds() == null || plan.getBindIotIds().size() == 0) {
                removePlan(position, planId);
            } else {
                view.confirmDelete(position, null, planId);
            }
        }
    }

    /**
     * Uploads after a toggle. The section's current start and end serve as the rollback values,
     * because a toggle does not change them.
     */
    private void updateSection(final int listPosition, PlanBean plan, final PlanBean.TimeSection section, final boolean oldChecked, final boolean allDay, final List<PlanBean.TimeSection> sections) {
        uploadSection(listPosition, plan, section, section.getDayOffset(), section.getEndTime(), oldChecked, allDay, sections);
    }

    /**
     * Loads one plan's details and merges allDay and the normalized sections into the row at
     * position, but only if that row still holds id. The flags set afterwards make the row show
     * its time detail.
     */
    private void refreshPlan(final String id, final int position) {
        RecordPlanApi.getPlanDetail(id, new RecordPlanApi.JsonCallback() {
            @Override
            public void onStart() {
                super.onStart();
                view.showLoading(R.string.ipc_loading);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                view.hideLoading();
            }

            @Override
            public void onError(int i, String s) {
                view.showToastText(s);
            }

            @Override
            public void onSuccess(String s) {
                PlanBean loadedPlan = JSON.parseObject(s, PlanBean.class);
                if(loadedPlan != null) {
                    PlanBean plan = view.getPlanAt(position);
                    if (plan == null || !id.equals(plan.getPlanId())) {
                        return;
                    }
                    // Normalizing first gives the adapter an entry for each weekday to index.
                    normalizeSections(loadedPlan);
                    plan.setAllDay(loadedPlan.getAllDay());
                    plan.setTimeSectionList(loadedPlan.getTimeSectionList());
                    plan.setShowTimeDetail(true);
                    plan.setHasTimeSection(true);
                    view.updateItem(position);
                }
            }
        });
    }

    /**
     * 全天执行时, 用一周七天的默认时间段替换所有时间段
     */
    private void fillAllDaySections(PlanBean plan) {
        // The plan's list is reused when present, so anything holding that reference sees the new
        // sections. Each TimeSection(day) keeps that constructor's own time values.
        List<PlanBean.TimeSection> sections = plan.getTimeSectionList();
        if(sections == null) {
            sections = new ArrayList<>(7);
            plan.setTimeSectionList(sections);
        } else {
            sections.clear();
        }
        for(int day = 0; day < 7; day++) {
            sections.add(new PlanBean.TimeSection(day));
        }
    }

    /**
     * Brings a plan's sections into a fixed weekly shape. All-day plans get seven fresh sections.
     * Otherwise getStartTime is read as a weekday index 0~6: entries outside that range are
     * dropped, the rest are enabled, and each missing weekday gets a disabled section. For
     * example, sections for days 1 and 3 become seven entries, with days 0, 2, 4, 5 and 6
     * disabled. A null list on a non-all-day plan stays null.
     */
    private void normalizeSections(PlanBean plan) {
        //一周七天总共的时间段
        List<PlanBean.TimeSection> sections = plan.getTimeSectionList();

        if (1 == plan.getAllDay()) {
            fillAllDaySections(plan);
        } else {
            boolean[] planDays = new boolean[7];
            planDays[0] = false;
            planDays[1] = false;
            planDays[2] = false;
            planDays[3] = false;
            planDays[4] = false;
            planDays[5] = false;
            planDays[6] = false;
            if (sections != null) {
                for (Iterator<PlanBean.TimeSection> iterator = sections.iterator(); iterator.hasNext(); ) {
                    PlanBean.TimeSection ts = iterator.next();
                    int start = ts.getStartTime();
                    // A day outside 0~6 would fall outside the seven-slot planDays array below.
                    if (start < 0 || start > 6) {
                        iterator.remove();
                    }
                }

                int len = sections.size();
                PlanBean.TimeSection ts;
                for (int i = 0; i < len; i++) {
                    ts = sections.get(i);
                    ts.setEnabled(true);
                    planDays[ts.getStartTime()] = true;
                }

                for (int day = 0; day < planDays.length; day++) {
                    if (!planDays[day]) {
                        sections.add(new PlanBean.TimeSection(day, false));
                    }
                }
                // Order comes from TimeSection's own comparison.
                Collections.sort(sections);
            }
        }
    }

    /**
     * 移除未启用的时间段
     */
    private void removeDisabledSections(List<PlanBean.TimeSection> sections) {
        // Works on the list in place, which is why callers pass a copy of the plan's list. Null or
        // empty input does nothing.
        if(sections == null || sections.size() == 0) {
            return;
        }
        PlanBean.TimeSection section;
        for(Iterator<PlanBean.TimeSection> iterator = sections.iterator(); iterator.hasNext();) {
            section = iterator.next();
            if(!section.isEnabled()) {
                iterator.remove();
            }
        }
    }

    /**
     * Sends the plan's other fields unchanged, together with the new allDay flag and section list,
     * through updatePlan. The caller has already changed the section, so onError writes back
     * oldStart, oldEnd and oldChecked. On success, only allDay is stored on the plan and the row
     * is redrawn.
     */
    private void uploadSection(final int listPosition, final PlanBean plan, final PlanBean.TimeSection section, final int oldStart, final int oldEnd, final boolean oldChecked, final boolean allDay, final List <PlanBean.TimeSection> sections) {
        RecordPlanApi.updatePlan(plan.getPlanId(), plan.getName(), plan.getEventTypeList(), plan.getPreRecordDuration(), plan.getRecordDuration(), allDay, sections,
                new RecordPlanApi.SimpleCallback() {
                    @Override
                    public void onStart() {
                        view.showLoading(R.string.ipc_alarm_plan_hint_updating);
                    }

                    @Override
                    public void onComplete() {
                        view.hideLoading();
                    }

                    @Override
                    public void onError(int i, String s) {
                        view.showToastText(s);
                        section.setDayOffset(oldStart);
                        section.setEndTime(oldEnd);
                        section.setEnabled(oldChecked);
                    }

                    @Override
                    public void handleSuccess() {
                        plan.setAllDay(allDay ? 1 : 0);
                        view.updateItem(listPosition);
                    }
                });
    }

    /**
     * Requests page pageIndex. Page 0 replaces the list and switches between the empty state and
     * the list state; later pages are appended. For example, with pageSize 20, a first page of 20
     * plans shows the load-more footer and pageIndex becomes 1, while a page of 7 ends paging with
     * showRefreshed.
     */
    private void fetchPlans() {
        RecordPlanApi.queryPlans(pageIndex, pageSize, (new RecordPlanApi.JsonCallback() {
            @Override
            public void onSuccess(String s) {
                List<PlanBean> planList;
                try {
                    planList = JSON.parseArray(s, PlanBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    planList = new ArrayList<>(0);
                }
                if(pageIndex == 0) {
                    // 先显示数据
                    view.setItems(planList);
                    if(planList == null || planList.size() == 0) {
                        itemListener.showListState(EmptyLayout.NODATA);
                    } else {
                        itemListener.showList();
                    }
                } else {
                    view.addItems(planList);
                }

                if(planList == null || planList.size() < pageSize) {
                    // 显示没有更多了
                    view.showRefreshed();
                } else {
                    // 加载更多中
                    view.showLoadMore();
                    view.hideLoadingState();
                }
                pageIndex++;
            }

            @Override
            public void onError(int i, String s) {
                view.showToastText(IPCConfigManager.getInstance().getAppContext().getString(R.string.ipc_alarm_plan_hint_error_list));
                // Only the first page changes the list state. A failed later page leaves the
                // loaded items and pageIndex as they are.
                if(pageIndex == 0) {
                    itemListener.showListState(RecordPlanApi.RequestCallback.ErrorType.EMPTY_RESPONSE == i ? EmptyLayout.NODATA : EmptyLayout.NETWORK_ERROR);
                }
            }
        }));
    }

    /**
     * 查询设备绑定的录制计划id
     */
    private void fetchCurrentPlan() {
        // fetchPlans is called from onComplete rather than from onSuccess or onError. An error
        // clears currentPlanId and the view's selection. EMPTY_RESPONSE is taken to mean no bound
        // plan and shows no toast.
        RecordPlanApi.getDevicePlan(iotId, new RecordPlanApi.JsonCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
                if(pending) {
                    pending = false;
                }
                fetchPlans();
            }

            @Override
            public void onError(int i, String s) {
                currentPlanId = "";
                view.setSelectedPlanId(currentPlanId);
                if (RecordPlanApi.RequestCallback.ErrorType.EMPTY_RESPONSE != i) {
                    view.showToastText(s);
                }
            }

            @Override
            public void onSuccess(String s) {
                PlanBean plan = JSON.parseObject(s, PlanBean.class);
                currentPlanId = plan.getPlanId();
                view.setSelectedPlanId(currentPlanId);
            }
        });
    }

    /**
     * Deletes the plan itself and, on success, removes the row at position and shows the success
     * toast. It is called here only after unbinding devices or after finding none.
     */
    private void removePlan(final int position, final String planId) {
        RecordPlanApi.deletePlan(planId, new RecordPlanApi.SimpleCallback() {
            @Override
            public void onError(int i, String s) {
                view.showToastText(s);
            }

            @Override
            public void handleSuccess() {
                view.removeItem(position);
                view.showToastText(IPCConfigManager.getInstance().getAppContext().getString(R.string.ipc_alarm_plan_hint_delete_success));
            }
        });
    }
}
