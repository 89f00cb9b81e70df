/*
 * Shows a plan's weekday time sections as seven fixed rows, each with a label, a start~end time
 * and a switch. Taps are forwarded to an OnSectionChangeListener together with the section and its
 * plan. Rows map to sections through getItemId, so row 0 shows section 1 and row 6 shows section
 * 0, while the labels come from weekNames by row. The adapter reads the plan's own section list by
 * reference, and setPlan swaps both and redraws.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.iotx.linkvisual.page.ipc.activity.setting.alarmplan.list.bean.PlanBean;

import java.util.List;
import java.util.Locale;

public class AlarmPlanSectionAdapter extends BaseAdapter {

    public interface OnSectionChangeListener {
        /**
         * 开关被改变
         */
        void onSwitchToggled(boolean checked, PlanBean.TimeSection section, PlanBean plan);

        /**
         * 点击当前某星期时间项,选择开始结束时间
         */
        void onSelectChanged(boolean checked, PlanBean.TimeSection section, PlanBean plan);
    }

    public static class ViewHolder {
        public TextView weekText;
        public TextView timeText;
        public ImageView switchView;
        public LinearLayout timeLayout;
        /**
         * The row this holder is currently bound to. It is rewritten on every getView, so the
         * click listeners, created once per inflated view, act on the row shown now.
         */
        public int position;
    }

    /**
     * The plan's own list, not a copy. getSection indexes it up to 6, so it must hold at least
     * seven entries.
     */
    public List<PlanBean.TimeSection> sections;
    public LayoutInflater inflater;
    public OnSectionChangeListener listener;
    public PlanBean plan;
    /**
     * Labels from R.array.WeekNames, indexed by row position rather than by section index.
     */
    public String[] weekNames;

    public AlarmPlanSectionAdapter(Context context, PlanBean plan) {
        super();
        this.plan = plan;
        this.sections = plan.getTimeSectionList();
        weekNames = context.getResources().getStringArray(R.array.WeekNames);
        inflater = LayoutInflater.from(context);
    }

    public void setPlan(PlanBean plan) {
        this.plan = plan;
        this.sections = plan.getTimeSectionList();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Always seven rows, one per weekday, whatever the list's size.
        return 7;
    }

    /**
     * Indexes sections by position directly; the rows use getSectionByItemId instead.
     */
    @Override
    public Object getItem(int position) {
        return getSection(position);
    }

    /**
     * Maps a row to a section index: rows 0~5 give 1~6 and row 6 gives 0, so row 2 reads section
     * 3.
     */
    @Override
    public long getItemId(int position) {
        long itemId;
        if (position == 6) {
            itemId = 0;
        } else {
            itemId = position + 1;
        }
        return itemId;
    }

    public PlanBean.TimeSection getSection(int position) {
        return sections != null ? sections.get(position) : null;
    }

    private PlanBean.TimeSection getSectionByItemId(int position) {
        int itemId = (int) getItemId(position);
        return getSection(itemId);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.ipc_list_item_plan_sub, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.timeLayout = (LinearLayout) convertView.findViewById(R.id.ll_time);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.weekText = (TextView) convertView.findViewById(R.id.tv_week);
            viewHolder.switchView = (ImageView) convertView.findViewById(R.id.switch_buttom);
            convertView.setTag(viewHolder);

            viewHolder.timeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        PlanBean.TimeSection section = getSectionByItemId(viewHolder.position);
                        if (section == null) return;
                        // Passes the switch's current state, because this tap edits the time
                        // range, not the on/off state.
                        listener.onSelectChanged(viewHolder.switchView.isSelected(), section, plan);
                    }
                }
            });
            viewHolder.switchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        PlanBean.TimeSection section = getSectionByItemId(viewHolder.position);
                        if (section == null) return;
                        // Passes the state the user is asking for, the opposite of the current
                        // selection. The switch itself is not changed here, so it only moves when
                        // the row is bound again.
                        listener.onSwitchToggled(!viewHolder.switchView.isSelected(), section, plan);
                    }
                }
            });
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.position = position;

        PlanBean.TimeSection timeSection = getSectionByItemId(position);
        bindView(viewHolder, position, timeSection);

        return convertView;
    }

    public void setListener(OnSectionChangeListener newListener) {
        listener = newListener;
    }

    /**
     * 绑定一行星期数据
     */
    private void bindView(ViewHolder viewHolder, int position, PlanBean.TimeSection timeSection) {
        viewHolder.weekText.setText(weekNames[position]);
        viewHolder.timeText.setText(formatTime(timeSection.getDayOffset()) + "~" + formatTime(timeSection.getEndTime()));
        // apply the time-section-switch of a plan to the switches of all its w-sections
        viewHolder.switchView.setSelected(1 == plan.getAllDay() || timeSection.isEnabled());
    }

    /**
     * 秒数转为 hh:mm
     */
    private String formatTime(int second) {
        // hour & minute
        int hour = second / 3600;
        // Seconds are cut, not rounded: 86399 gives 23 h 59 min, shown as 23:59, and 28800 shows
        // as 08:00.
        int minute = second % 3600 / 60;
        String timeFormat;
        // The four branches pad hour and minute to two digits each, giving the same output as
        // %02d:%02d.
        if (hour < 10 && minute < 10) {
            timeFormat = "0%1$d:0%2$d";
        } else if (hour < 10) {
            timeFormat = "0%1$d:%2$d";
        } else if (minute < 10) {
            timeFormat = "%1$d:0%2$d";
        } else {
            timeFormat = "%1$d:%2$d";
        }

        return String.format(Locale.CHINA, timeFormat, hour, minute);
    }
}
