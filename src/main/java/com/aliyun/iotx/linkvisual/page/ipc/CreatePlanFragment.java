/*
 * Form for creating an alarm plan with a title, repeat days picked in WeekRepeatDialog, and either
 * a whole-day switch or a start and end time. initViews binds the views and loadData wires their
 * listeners. submit then checks the form in a fixed order and passes the result to the host's
 * PlanSaveListener. Chosen days are kept in selectedWeeks and become one PlanBean.TimeSection per
 * day, unless every day is chosen for the full day.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.aliyun.iotx.linkvisual.page.ipc.activity.setting.alarmplan.list.bean.PlanBean;
import com.aliyun.iotx.linkvisual.page.ipc.view.ClearEditText;
import com.aliyun.iotx.linkvisual.page.ipc.view.NItemView;
import com.aliyun.iotx.linkvisual.page.ipc.view.PlanTimeSelectView;

import java.util.ArrayList;
import java.util.List;

public class CreatePlanFragment extends BaseIpcFragment implements PlanSubmitter{
    public ClearEditText mTitleEditText;
    public TextView mEmptyTitleHint;
    public PlanTimeSelectView timeSelectView;
    public NItemView holeDaySwitch;
    public NItemView repeatItem;
    public TextView repeatEmptyHint;

    /**
     * Set only when the host context implements PlanSaveListener, and cleared on detach. While it
     * is null, submit still validates the form but saves nothing.
     */
    public PlanSaveListener callback;
    public List<Integer> selectedWeeks;

    @Override
    public int getLayoutId() {
        return R.layout.ipc_fragment_create_plan_week;
    }

    public static CreatePlanFragment newInstance(String iotId) {
        Bundle args = new Bundle();
        args.putString("iotId", iotId);
        CreatePlanFragment fragment = new CreatePlanFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PlanSaveListener) {
            callback = (PlanSaveListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        mTitleEditText = (ClearEditText) rootView.findViewById(R.id.cet_plan_title);
        mEmptyTitleHint = (TextView) rootView.findViewById(R.id.tv_warm_title_empty);

        timeSelectView = (PlanTimeSelectView) rootView.findViewById(R.id.plan_time_select);
        holeDaySwitch = (NItemView) rootView.findViewById(R.id.niv_hole_day);
        repeatItem = (NItemView) rootView.findViewById(R.id.niv_repeat);
        repeatEmptyHint = (TextView) rootView.findViewById(R.id.tv_warm_repeat_empty);
        timeSelectView.setFragmentManager(getFragmentManager());
    }

    /**
     * The picker's four values are read as start hour, start minute, end hour and end minute,
     * which is how submit and buildPlanItems use them. A -1 in an hour slot marks that time as
     * unset, and only the two hours are checked.
     */
    private boolean isTimeSelectionValid() {
        if (null == timeSelectView) {
            return false;
        }

        int[] seleteds = timeSelectView.getSeletedDatas();
        return null != seleteds && 4 == seleteds.length &&
                -1 != seleteds[0] && -1 != seleteds[2];
    }

    @Override
    public void submit() {
        // Checks run title, then days, then time; the first failure shows its hint and stops.
        if (0 == mTitleEditText.length()) {
            ViewVisibilityUtils.show(mEmptyTitleHint);
            return;
        }

        if (null == selectedWeeks || 0 ==selectedWeeks.size()) {
            ViewVisibilityUtils.show(repeatEmptyHint);
            return;
        }

        if (!holeDaySwitch.isSwitchChecked() && !isTimeSelectionValid()) {
            timeSelectView.setWarmShown(true);
            return;
        }

        if (null == callback) {
            return;
        }

        // Seven days with whole day on, or with 00:00 to 23:59 picked, are saved as an all-week
        // flag with no sections. times is indexed only when the switch is off, and in that case
        // isTimeSelectionValid has already ensured four values.
        boolean isHoleDay = holeDaySwitch.isSwitchChecked();
        int[] times = timeSelectView.getSeletedDatas();
        if (7 == selectedWeeks.size() && (isHoleDay || (0 == times[0] && 0 == times[1] && 23 == times[2] && 59 == times[3]))) {
            callback.onPlanSaved(mTitleEditText.getText().toString(), true, new ArrayList<PlanBean.TimeSection>(0));
        } else {
            List<PlanBean.TimeSection> sections = buildPlanItems(isHoleDay, times, selectedWeeks);
            callback.onPlanSaved(mTitleEditText.getText().toString(), false, sections);
        }
    }

    /**
     * Builds one section per chosen day, in list order. The day value goes to setStartTime, the
     * range start in seconds of the day goes to setDayOffset, and the end in seconds goes to
     * setEndTime. An end of 23:59 becomes 86399 (23:59:59), and whole day runs from 0 to 86399.
     * Example: 08:30 to 17:00 gives offset 30600 and end 61200.
     */
    private List<PlanBean.TimeSection> buildPlanItems(boolean isHoleDay, int[] times, List<Integer> selectedWeeks) {
        ArrayList<PlanBean.TimeSection> sections = new ArrayList<>(selectedWeeks.size());
        for (int i = 0, size = selectedWeeks.size(); i < size; ++i) {
            PlanBean.TimeSection item = new PlanBean.TimeSection();
            item.setStartTime(selectedWeeks.get(i));

            if (isHoleDay) {
                item.setDayOffset(0);
                item.setEndTime(23 * 3600 + 59 * 60 + 59);
            } else {
                item.setDayOffset(times[0] * 3600 + times[1] * 60);
                int endTime;
                if (23 == times[2] && 59 == times[3]) {
                    endTime = 23 * 3600 + 59 * 60 + 59;
                } else {
                    endTime = (times[2]) * 3600 + (times[3]) * 60;
                }
                item.setEndTime(endTime);
            }

            sections.add(item);
        }

        return sections;
    }

    @Override
    public void loadData() {
        super.loadData();

        mTitleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This only hides the hint; emptying the field again leaves it hidden until submit
                // runs.
                if (s.length() > 0) {
                    ViewVisibilityUtils.hide(mEmptyTitleHint);
                }
            }
        });

        holeDaySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch is flipped here on row click. While it is on, the time picker is
                // locked and its warning is cleared.
                boolean selected = !holeDaySwitch.isSwitchChecked();
                holeDaySwitch.setSwitchChecked(selected);
                timeSelectView.setEditable(!selected);
                if (selected) {
                    timeSelectView.setWarmShown(false);
                }
            }
        });

        repeatItem.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                KeyboardUtils.hideKeyboard(getContext(), mTitleEditText);

                // The current days are passed so the dialog opens with them ticked. The dialog
                // calls back only with at least one day, so the days hint can be hidden here.
                new WeekRepeatDialog.WeekRepeatBuilder().setWeeks(selectedWeeks).setListener(new WeekRepeatDialog.WeekSelectListener() {
                    @Override
                    public void onWeeksSelected(List<Integer> weeks) {
                        selectedWeeks = weeks;
                        ViewVisibilityUtils.hide(repeatEmptyHint);
                    }
                }).show(getFragmentManager(), WeekRepeatDialog.TAG);
            }
        });
    }
}
