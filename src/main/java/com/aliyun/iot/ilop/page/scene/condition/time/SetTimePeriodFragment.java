/*
 * Reuses the time-point page with both selectors shown, begin and end, and saves a
 * TimePeriodAction with the condition/timeRange uri. initTime fills the selectors and days from
 * the edited cron through Util.cronToConditionTimeRange. save goes the other way: it formats both
 * times as HH:mm into a ConditionTimeRange and passes it to Util.timeRangeToCron.
 */
package com.aliyun.iot.ilop.page.scene.condition.time;

import android.view.View;

import com.aliyun.iot.ilop.page.scene.data.ConditionTimeRange;
import com.aliyun.iot.ilop.page.scene.data.scene.TimePeriodAction;
import com.aliyun.iot.ilop.page.scene.utils.Util;
import com.aliyun.iot.ilop.scene.R;

/**
 * The time of day (begin to end) an automation's condition allows, and its days: cron
 * "m-m h-h * * days" as Util.timeRangeToCron writes it.
 */
public class SetTimePeriodFragment extends SetTimePointFragment {

    @Override
    public void initTime() {
        getTopBar().setTitle(R.string.scene_condition_time_period);
        beginSelector.setName(getString(R.string.scene_time_begin));
        endSelector.setName(getString(R.string.scene_time_end));
        endSelector.setVisibility(View.VISIBLE);
        TimePeriodAction edited = (TimePeriodAction) getTransferredTcaData(TimePeriodAction.class);
        // With no edited action, or a range without a begin time, the selectors keep their
        // defaults.
        ConditionTimeRange range = edited == null ? null : Util.cronToConditionTimeRange(edited.cron);
        if (range == null || range.getBeginDate() == null) {
            return;
        }
        // Both times are "HH:mm", so "07:30" splits into hour 7 and minute 30.
        String[] begin = range.getBeginDate().split(":");
        String[] end = range.getEndDate().split(":");
        beginSelector.setHour(Integer.parseInt(begin[0]));
        beginSelector.setMinute(Integer.parseInt(begin[1]));
        endSelector.setHour(Integer.parseInt(end[0]));
        endSelector.setMinute(Integer.parseInt(end[1]));
        selectDays(range.getRepeat());
    }

    @Override
    public void save() {
        ConditionTimeRange range = new ConditionTimeRange();
        range.setFormat("HH:mm");
        // %02d pads each part, so 7:05 becomes "07:05", matching the "HH:mm" format set above.
        range.setBeginDate(String.format("%02d:%02d", beginSelector.getHour(), beginSelector.getMinute()));
        range.setEndDate(String.format("%02d:%02d", endSelector.getHour(), endSelector.getMinute()));
        // No day chosen gives "" here.
        range.setRepeat(getDays());
        TimePeriodAction action = new TimePeriodAction();
        action.setUri("condition/timeRange");
        action.cron = Util.timeRangeToCron(range);
        finishWithTca(action);
    }
}
