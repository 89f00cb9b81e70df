/*
 * Picks a time of day and weekdays for a timer trigger and saves it as a TimeAction with the cron
 * "minute hour * * days". initView labels the day toggles from DAY_NAMES, wires save and calls
 * initTime, which subclasses override. getDays and selectDays convert between the toggles'
 * selected state and a comma-separated list in which child i is day i+1.
 */
package com.aliyun.iot.ilop.page.scene.condition.time;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.iot.ilop.page.scene.condition.SceneBaseTcaFragment;
import com.aliyun.iot.ilop.page.scene.data.scene.TimeAction;
import com.aliyun.iot.ilop.page.scene.widget.TimeSelector;
import com.aliyun.iot.ilop.scene.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A point in time that triggers an automation, and the days it repeats on (none chosen: every day):
 * cron "m h * * days", days 1 Monday .. 7 Sunday.
 */
public class SetTimePointFragment extends SceneBaseTcaFragment {
    /**
     * Index i is day i+1 (Monday 1 .. Sunday 7) and labels child i of dayLayout, so their order
     * must match.
     */
    public static final int[] DAY_NAMES = {R.string.scene_week_monday, R.string.scene_week_tuesday, R.string.scene_week_wednesday,
            R.string.scene_week_thursday, R.string.scene_week_friday, R.string.scene_week_saturday, R.string.scene_week_sunday};

    public TimeSelector beginSelector;
    public TimeSelector endSelector;
    public LinearLayout dayLayout;

    @Override
    public int getLayoutId() {
        return R.layout.scene_fragment_set_time;
    }

    @Override
    public void initView(View rootView) {
        getTopBar().setTitle(R.string.scene_condition_time_point);
        beginSelector = rootView.findViewById(R.id.scene_time_begin);
        endSelector = rootView.findViewById(R.id.scene_time_end);
        dayLayout = rootView.findViewById(R.id.scene_time_days);
        // The first seven children of dayLayout must be TextViews.
        for (int i = 0; i < DAY_NAMES.length; i++) {
            TextView day = (TextView) dayLayout.getChildAt(i);
            day.setText(DAY_NAMES[i]);
            // The selected state of each toggle is the only record of the chosen days.
            day.setOnClickListener(v -> v.setSelected(!v.isSelected()));
        }
        rootView.findViewById(R.id.scene_time_save).setOnClickListener(v -> save());
        // Runs after every view is looked up, because initTime uses the selectors and day toggles.
        initTime();
    }

    /** Shows the time being edited. */
    public void initTime() {
        beginSelector.setName(getString(R.string.scene_condition_time_point));
        endSelector.setVisibility(View.GONE);
        TimeAction edited = (TimeAction) getTransferredTcaData(TimeAction.class);
        if (edited == null || TextUtils.isEmpty(edited.cron)) {
            return;
        }
        // The fields are minute, hour, *, *, days: "30 7 * * 1,5" gives 7:30 on Monday and Friday.
        String[] fields = edited.cron.split(" ");
        beginSelector.setMinute(Integer.parseInt(fields[0]));
        beginSelector.setHour(Integer.parseInt(fields[1]));
        selectDays(fields[4]);
    }

    public void save() {
        TimeAction action = new TimeAction();
        action.setUri("trigger/timer");
        // With no day chosen the days field is "*", so 7:30 becomes "30 7 * * *".
        action.cron = beginSelector.getMinute() + " " + beginSelector.getHour() + " * * " + (TextUtils.isEmpty(getDays()) ? "*" : getDays());
        finishWithTca(action);
    }

    /** The days chosen, "1,2,3" (Monday is 1), or "" for none. */
    public String getDays() {
        List<String> days = new ArrayList<>();
        for (int i = 0; i < dayLayout.getChildCount(); i++) {
            if (dayLayout.getChildAt(i).isSelected()) {
                // Selecting the first and third toggles gives "1,3".
                days.add(String.valueOf(i + 1));
            }
        }
        return TextUtils.join(",", days);
    }

    public void selectDays(String days) {
        // A "*" matches no child, so every toggle is cleared; null also clears them all.
        List<String> chosen = days == null ? new ArrayList<>() : Arrays.asList(days.split(","));
        for (int i = 0; i < dayLayout.getChildCount(); i++) {
            // Every child is set or cleared, so earlier choices are replaced rather than added to.
            dayLayout.getChildAt(i).setSelected(chosen.contains(String.valueOf(i + 1)));
        }
    }
}
