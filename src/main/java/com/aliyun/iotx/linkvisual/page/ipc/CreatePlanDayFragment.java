/*
 * Lets the user name an alarm plan and pick a time range for each of seven weekdays, then hands
 * the result to the hosting context. initViews builds one PlanTimeSelectView row per weekday name,
 * and every row after the first offers to copy the day before, which onViewClick carries out.
 * submit checks the title, any row warnings and that at least one day is chosen; collectPlans then
 * turns the chosen rows into TimeSections. When all seven days span the whole day, the plan is
 * reported with the flag set and an empty list.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.aliyun.iotx.linkvisual.page.ipc.activity.setting.alarmplan.list.bean.PlanBean;
import com.aliyun.iotx.linkvisual.page.ipc.view.ClearEditText;
import com.aliyun.iotx.linkvisual.page.ipc.view.PlanTimeSelectView;

import java.util.ArrayList;
import java.util.List;

public class CreatePlanDayFragment extends BaseIpcFragment implements PlanSubmitter, PlanTimeSelectView.OnViewClickListener {
    public ClearEditText titleEditText;
    public TextView emptyTitleHint;
    public LinearLayout container;
    public PlanTimeSelectView[] timeSelectViews;
    public String[] weekNames;
    /**
     * Set only when the host context implements PlanSaveListener, and cleared on detach; while it
     * is null, submit still validates but reports nothing.
     */
    public PlanSaveListener listener;

    /**
     * iotId goes into the arguments bundle; it is not read anywhere in this class.
     */
    public static CreatePlanDayFragment newInstance(String iotId) {
        Bundle args = new Bundle();
        args.putString("iotId", iotId);
        CreatePlanDayFragment fragment = new CreatePlanDayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PlanSaveListener) {
            listener = (PlanSaveListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before the rows are built; buildTimeSelectViews reads indices 0 to 6, so the
        // array needs at least seven names.
        weekNames = getResources().getStringArray(R.array.WeekNames);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ipc_fragment_create_plan_day;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        titleEditText = rootView.findViewById(R.id.cet_plan_title);
        emptyTitleHint = rootView.findViewById(R.id.tv_warm_title_empty);
        buildTimeSelectViews();
    }

    /**
     * Row 0 gets an empty copy label and no top margin; row i gets a label naming weekNames[i-1]
     * and a 20dp gap above it.
     */
    private void buildTimeSelectViews() {
        container = (LinearLayout) findView(R.id.ll_container);
        int space = (int) ScreenHelper.dpToPx(getContext(), 20);
        FragmentManager fragmentManager = getFragmentManager();
        timeSelectViews = new PlanTimeSelectView[7];
        PlanTimeSelectView timeSelectView = null;
        for (int i = 0; i < 7; i++) {
            timeSelectView = new PlanTimeSelectView(getContext());
            timeSelectView.setFragmentManager(fragmentManager);
            timeSelectView.setShowDateTitle(true);
            timeSelectView.setEditable(true);
            timeSelectView.setWarmShown(false);
            timeSelectView.setDateStr(weekNames[i]);
            timeSelectView.setCopyStr(i == 0 ? "" : String.format(getString(R.string.ipc_reg_alarm_plan_copy), weekNames[i - 1]));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = i == 0 ? 0 : space;
            timeSelectView.setLayoutParams(layoutParams);
            timeSelectView.setOnViewClick(this);
            container.addView(timeSelectView);
            timeSelectViews[i] = timeSelectView;
        }
    }

    @Override
    public void submit() {
        // An empty title shows the hint and stops here; the watcher added in loadData hides the
        // hint again once text is typed.
        if (titleEditText.length() == 0) {
            ViewVisibilityUtils.show(emptyTitleHint);
            return;
        }
        boolean hasWarm = false;
        boolean isDaysEmpty = true;
        if (timeSelectViews != null) {
            PlanTimeSelectView planTimeSelectView;
            for (int i = 0; i < timeSelectViews.length; i++) {
                planTimeSelectView = timeSelectViews[i];
                // A row showing its warning blocks saving with no extra message, since the row
                // already displays the reason.
                if (planTimeSelectView.isWarmShowing()) {
                    hasWarm = true;
                }
                if (planTimeSelectView.isTimeSelected()) {
                    isDaysEmpty = false;
                }
            }
        }
        if (hasWarm) {
            return;
        }
        if (isDaysEmpty) {
            showToastRes(R.string.ipc_alarm_plan_days_empty);
            return;
        }
        // A null result means every day is a whole day, which is sent as flag true with an empty
        // list.
        List<PlanBean.TimeSection> timeSections = collectPlans();
        if (listener != null) {
            if (timeSections != null) {
                listener.onPlanSaved(titleEditText.getText().toString(), false, timeSections);
            } else {
                listener.onPlanSaved(titleEditText.getText().toString(), true, new ArrayList<PlanBean.TimeSection>(0));
            }
        }
    }

    /**
     * Builds one TimeSection per selected row from its four values, used as start hour, start
     * minute, end hour and end minute. The start time of row i comes from
     * TimeUtils.nextDayOfWeek(i).
     */
    private List<PlanBean.TimeSection> collectPlans() {
        List<PlanBean.TimeSection> timeSections = new ArrayList<>(7);
        boolean allWholeDay = true;
        for (int i = 0; i < timeSelectViews.length; i++) {
            PlanTimeSelectView timeSelectView = timeSelectViews[i];
            if (timeSelectView.isTimeSelected()) {
                int[] times = timeSelectView.getSeletedDatas();
                PlanBean.TimeSection timeSection = new PlanBean.TimeSection();
                timeSection.setStartTime(TimeUtils.nextDayOfWeek(i));
                // Example: 08:30 gives 8*3600 + 30*60 = 30600 seconds.
                timeSection.setDayOffset(times[0] * 3600 + times[1] * 60);
                int endTime;
                // 23:59 记为 86399 秒（全天结束）
                if (23 == times[2] && 59 == times[3]) {
                    endTime = 86399;
                } else {
                    // Other end times count whole minutes only; for example, 18:00 gives 64800.
                    endTime = times[2] * 3600 + times[3] * 60;
                }
                timeSection.setEndTime(endTime);
                timeSections.add(timeSection);
                // A day counts as whole only for the range 0 to 86399.
                if (!(timeSection.getDayOffset() == 0 && timeSection.getEndTime() == 86399)) {
                    allWholeDay = false;
                }
            }
        }
        // Example: seven rows at 00:00 to 23:59 return null, while six such rows return a six-item
        // list, because the size check fails.
        return allWholeDay && timeSections.size() == 7 ? null : timeSections;
    }

    @Override
    public void loadData() {
        super.loadData();
        // The watcher only hides the hint; clearing the text does not show it again until the next
        // submit.
        titleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    ViewVisibilityUtils.hide(emptyTitleHint);
                }
            }
        });
    }

    // 复制前一天的时间
    @Override
    public void onViewClick(PlanTimeSelectView pView) {
        // Copying works only while all seven rows exist.
        if (timeSelectViews == null || timeSelectViews.length != 7) {
            return;
        }
        // The loop starts at 1 because row 0 has no previous day; the clicked row takes the
        // previous row's selected values.
        for (int i = 1; i < 7; i++) {
            if (pView == timeSelectViews[i]) {
                pView.setSelectedDatas(timeSelectViews[i - 1].getSeletedDatas());
            }
        }
    }
}
