/*
 * Shows a schedule row with a start time and an end time, each picked in a two-wheel hour/minute
 * dialog, plus an optional date title, copy link, on/off switch and warning line. The selection
 * lives in four int fields, and an hour of -1 means that side is unset. Every setter writes these
 * fields, then refreshTimeViews or setItemTime copies them into the two item views as HH:MM text.
 * The picker listener checks a new value against the other side and stores it only while start
 * stays strictly before end. A FragmentManager must be set before the pickers can open, and the
 * switch drives the editable flag that gates them.
 */
package com.aliyun.iotx.linkvisual.page.ipc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.aliyun.iotx.linkvisual.page.ipc.KeyboardUtils;
import com.aliyun.iotx.linkvisual.page.ipc.R;
import com.aliyun.iotx.linkvisual.page.ipc.WheelPickerDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 选择时间段
 *
 */
public class PlanTimeSelectView extends LinearLayout {

    /**
     * Wheel labels shared by every instance; index i holds the number i plus a localized suffix,
     * so a wheel index equals the hour or minute value.
     */
    public static String[] hours;
    public static String[] minutes;
    /**
     * An hour of -1 marks that side as unset; its minute is then kept at 0 and is ignored by the
     * display and the checks.
     */
    public int startHour;
    public int startMinute;
    public int endHour;
    public int endMinute;
    public boolean showDateTitle;
    /**
     * 是否可以编辑
     */
    public boolean editable;

    /**
     * Needed by showTimePicker; while it is null, taps on the time items do nothing beyond hiding
     * the keyboard.
     */
    public FragmentManager fragmentManager;
    public RelativeLayout dateTitleLayout;
    public TextView dateText;
    public TextView copyText;
    public ImageView switchView;
    public NItemView startItem;
    public NItemView endItem;
    public TextView warmText;
    public boolean showWarm;
    public boolean switchOn;
    /**
     * Read from attributes only in the two-argument constructor; with the one-argument constructor
     * it stays false, so both hours start at -1.
     */
    public boolean showDefaultTime;
    public String dateStr;
    public String copyStr;
    public OnViewClickListener onViewClickListener;
    public boolean showFirstLine;

    /**
     * Without attributes every boolean flag stays false, so the date title and first line are
     * hidden, the switch is off and the times are unset.
     */
    public PlanTimeSelectView(Context context) {
        super(context);
        initDefaults();
        initViews(context);
    }

    public static String[] getHours() {
        return hours;
    }

    public static String[] getMinutes() {
        return minutes;
    }

    /**
     * Must run before initViews so that refreshTimeViews shows the chosen defaults: the whole day
     * from 00:00 to 23:59, or both sides unset.
     */
    private void initDefaults() {
        if (showDefaultTime) {
            startHour = 0;
            startMinute = 0;
            endHour = 23;
            endMinute = 59;
        } else {
            startHour = -1;
            startMinute = 0;
            endHour = -1;
            endMinute = 0;
        }
        initOptions();
    }

    private void initViews(Context context) {

        View view = LayoutInflater.from(context).inflate(R.layout.ipc_view_plan_time_select, this);

        dateTitleLayout = view.findViewById(R.id.rl_date_title);
        dateText = view.findViewById(R.id.tv_date);
        copyText = view.findViewById(R.id.tv_copy);
        switchView = view.findViewById(R.id.iv_switch);
        startItem = view.findViewById(R.id.niv_start);
        endItem = view.findViewById(R.id.niv_end);
        warmText = view.findViewById(R.id.tv_warm_time_span);

        copyText.setOnClickListener(clickListener);
        startItem.setOnClickListener(clickListener);
        endItem.setOnClickListener(clickListener);

        switchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSwitchOn(!switchOn);
            }
        });

        // Pushes the field values, from readAttributes or left at their defaults, into the freshly
        // inflated views; the setters skip view work only while the views are still null.
        setShowFirstLine(showFirstLine);
        refreshTimeViews();
        setShowDateTitle(showDateTitle);
        // setSwitchOn also overwrites editable with the switch state.
        setSwitchOn(switchOn);
        setWarmShown(showWarm);
    }

    /**
     * A field initializer, so it is built before the constructor body runs and is ready when
     * initViews attaches it. A tap on either time item always hides the keyboard, then stops there
     * when not editable; an unset hour opens its wheel at 0.
     */
    public ThrottledClickListener clickListener = new ThrottledClickListener() {
        @Override
        public void onSafeClick(View v) {
            int viewId = v.getId();
            if (R.id.niv_start == viewId || R.id.niv_end == viewId) {
                KeyboardUtils.hideKeyboard(getContext(), endItem);
                if (!editable) {
                    return;
                }
            }
            if (R.id.niv_start == viewId) {
                showTimePicker(true, new int[]{(startHour == -1 ? 0 : startHour), startMinute});
            } else if (R.id.niv_end == viewId) {
                showTimePicker(false, new int[]{(endHour == -1 ? 0 : endHour), endMinute});
            } else if (R.id.tv_copy == viewId) {
                if (onViewClickListener != null) {
                    onViewClickListener.onViewClick(PlanTimeSelectView.this);
                }
            }
        }
    };

    /**
     * Returns early when the range is already 00:00 to 23:59, so in that case the switch is left
     * as it is.
     */
    public void selectWholeDay() {
        if (startHour == 0 && startMinute == 0 && endHour == 23 && endMinute == 59) {
            return;
        }
        startHour = 0;
        startMinute = 0;
        endHour = 23;
        endMinute = 59;

        refreshTimeViews();
        setSwitchOn(true);
    }

    /**
     * Built once per process from the first instance's resources; later calls keep the existing
     * arrays while they still hold 24 and 60 entries.
     */
    private void initOptions() {
        String hourStr = getResources().getString(R.string.ipc_view_plan_time_select_hour);
        String minStr = getResources().getString(R.string.ipc_view_plan_time_select_minute);

        if (null == hours || hours.length != 24) {
            hours = new String[24];
            for (int i = 0; i < 24; i++) {
                hours[i] = i + hourStr;
            }
        }

        if (null == minutes || minutes.length != 60) {
            minutes = new String[60];
            for (int i = 0; i < 60; i++) {
                minutes[i] = i + minStr;
            }
        }
    }

    /**
     * Defaults are on for title, editable, default time and first line, and off for the warning.
     * The switch is forced on whatever the attributes say.
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.PlanTimeSelectView, defStyleAttr, 0);
        showDateTitle = a.getBoolean(R.styleable.PlanTimeSelectView_show_date_title, true);
        editable = a.getBoolean(R.styleable.PlanTimeSelectView_editable, true);
        showWarm = a.getBoolean(R.styleable.PlanTimeSelectView_showWarm, false);
        showDefaultTime = a.getBoolean(R.styleable.PlanTimeSelectView_show_default_time, true);
        showFirstLine = a.getBoolean(R.styleable.PlanTimeSelectView_show_first_line, true);
        switchOn = true;
        a.recycle();
    }

    /**
     * Recomputes the warning before reporting it: it is shown when exactly one side is set (XOR).
     * For example, start 8 with end -1 shows it, while both -1 or both set hides it.
     */
    public boolean isWarmShowing() {
        setWarmShown(startHour == -1 ^ endHour == -1);
        return showWarm;
    }

    public PlanTimeSelectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read first because initDefaults depends on showDefaultTime.
        readAttributes(context, attrs, 0);
        initDefaults();
        initViews(context);
    }

    public void setShowFirstLine(boolean show) {
        this.showFirstLine = show;
        if (startItem != null) {
            startItem.setShowTopLine(show);
        }
    }

    /**
     * Turning the switch off also clears editable, which greys the titles and blocks the pickers.
     */
    public void setSwitchOn(boolean switchOn) {
        this.switchOn = switchOn;
        this.setEditable(switchOn);
        if (switchView != null) {
            this.switchView.setSelected(this.switchOn);
        }
    }

    public boolean isSwitchOn() {
        return switchOn;
    }

    public void setWarmShown(boolean show) {
        this.showWarm = show;
        if (warmText != null) {
            this.warmText.setVisibility(show ? VISIBLE : GONE);
        }
    }

    /**
     * Only recolours the titles here; the click listener reads the flag to block picking.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        if (startItem != null) {
            startItem.setTitleColor(getResources().getColor(editable ? R.color.ipc_txt_dark : R.color.ipc_txt_light));
        }
        if (endItem != null) {
            endItem.setTitleColor(getResources().getColor(editable ? R.color.ipc_txt_dark : R.color.ipc_txt_light));
        }
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
        if (this.dateText != null) {
            this.dateText.setText(dateStr);
        }
    }

    /**
     * Null or empty text hides the copy link; any other text shows it.
     */
    public void setCopyStr(String copyStr) {
        this.copyStr = copyStr;
        if (this.copyText != null) {
            if (TextUtils.isEmpty(copyStr)) {
                this.copyText.setVisibility(GONE);
            } else {
                this.copyText.setText(copyStr);
                this.copyText.setVisibility(VISIBLE);
            }
        }

    }

    public void setShowDateTitle(boolean show) {
        this.showDateTitle = show;
        if (dateTitleLayout != null) {
            dateTitleLayout.setVisibility(show ? VISIBLE : GONE);
        }
    }

    /**
     * Order is start hour, start minute, end hour, end minute, matching setSelectedDatas; an unset
     * side reports -1.
     */
    public int[] getSeletedDatas() {
        return new int[]{startHour, startMinute, endHour, endMinute};
    }

    /**
     * True only when both hours are set; minutes are not checked.
     */
    public boolean isTimeSelected() {
        return !(startHour == -1 || endHour == -1);
    }

    /**
     * Seconds since midnight, e.g. 08:30 gives 3600*8 + 60*30 = 30600. With an unset hour the
     * result is negative (-3600).
     */
    public int getStartTime() {
        return 3600 * startHour + 60 * startMinute;
    }

    /**
     * Adds 59 seconds so the end covers its whole minute: 23:59 gives 82800 + 3540 + 59 = 86399.
     */
    public int getEndTime59() {
        return 3600 * endHour + 60 * endMinute + 59;
    }

    /**
     * Inverse of getStartTime and getEndTime59, dropping leftover seconds: 30600 gives 8:30, and
     * 86399 gives 23 and 3599 / 60 = 59. Values are split as given with no range check.
     */
    public void setTimes(int start, int end) {
        this.startHour = start / 3600;
        this.startMinute = start % 3600 / 60;
        this.endHour = end / 3600;
        this.endMinute = end % 3600 / 60;
        refreshTimeViews();
    }

    public void setSelectedDatas(int... intArray) {
        // 核对数据的完整性
        if (null != intArray && intArray.length == 4) {
            startHour = intArray[0];
            startMinute = intArray[1];
            endHour = intArray[2];
            endMinute = intArray[3];
            refreshTimeViews();
        }
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * The passed indexes are used directly as wheel positions, which works because each label's
     * index equals its value.
     */
    public void showTimePicker(final boolean isForStart, int[] defaultIndexesHourMinute) {
        if (fragmentManager == null) {
            return;
        }
        new WheelPickerDialog.Builder()
                .setWheelItems(new List[]{Arrays.asList(hours), Arrays.asList(minutes)})
                .setSelectedIndexes(defaultIndexesHourMinute)
                .setDismissOnConfirm(false)
                .setTitle(getResources().getString(isForStart ? R.string.ipc_plan_open_time : R.string.ipc_plan_close_time))
                .setListener(new WheelPickerDialog.OnSelectListener() {
                    @Override
                    public void onSelected(WheelPickerDialog dialog, int... proIndexes) {

                        // The dialog is dismissed only inside onStartPicked and onEndPicked, so a
                        // rejected choice leaves it open behind the toast.
                        if (isForStart) {
                            if (endHour == -1) {
                                onStartPicked(proIndexes, dialog);
                            } else {
                                // compareTimes(end, picked) is 1 when the picked time is after end
                                // and 0 when equal; only a start strictly before end is stored.
                                // E.g. end 10:00 and picked 10:30 differ by 30 minutes, giving 1
                                // and a toast.
                                int compareResult = compareTimes(endHour, endMinute, proIndexes[0], proIndexes[1]);
                                if (compareResult == 1) {
                                    Toast.makeText(getContext(), R.string.ipc_view_plan_time_select_start_bigger_end, Toast.LENGTH_SHORT).show();
                                } else if (compareResult == 0) {
                                    Toast.makeText(getContext(), R.string.ipc_view_plan_time_select_start_equal_end, Toast.LENGTH_SHORT).show();
                                } else {
                                    onStartPicked(proIndexes, dialog);
                                }
                            }
                        } else {
                            if (startHour == -1) {
                                onEndPicked(proIndexes, dialog);
                            } else {
                                // Here the order is (start, picked), so a positive result means
                                // the picked end is after the start. E.g. start 8:00 and pick 9:15
                                // gives 75, so the pick is stored.
                                int compareResult = compareTimes(startHour, startMinute, proIndexes[0], proIndexes[1]);
                                if (compareResult > 0) {
                                    onEndPicked(proIndexes, dialog);
                                } else if (compareResult == 0) {
                                    Toast.makeText(getContext(), R.string.ipc_view_plan_time_select_start_equal_end, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getContext(), R.string.ipc_view_plan_time_select_end_smaller_start, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }

                })
                .show(fragmentManager, PlanTimeSelectView.class.getSimpleName());
    }

    /**
     * Returns -1, 0 or 1 as the second time is before, equal to or after the first, comparing
     * minutes of the day.
     */
    public static int compareTimes(int hour1, int min1, int hour2, int min2) {
        return Integer.compare((hour2 - hour1) * 60 + min2 - min1, 0);
    }

    /**
     * Hides the warning once both sides are set; if end is still unset, the warning is left as it
     * was.
     */
    private void onStartPicked(int[] selectedIndexes, WheelPickerDialog dialog) {
        startHour = selectedIndexes[0];
        startMinute = selectedIndexes[1];
        setItemTime(startHour, startMinute, startItem);
        dialog.dismiss();
        if (endHour != -1) {
            setWarmShown(false);
        }
    }

    /**
     * An unset hour gives blank text; otherwise both parts are zero-padded, e.g. 7 and 5 become
     * 7:05 and then 07:05.
     */
    private void setItemTime(int hour, int minute, NItemView itemView) {
        if (hour == -1) {
            itemView.setSubInfoVal("");
            return;
        }
        String minStr = minute < 10 ? String.format(Locale.CHINA, "%1$d:0%2$d", hour, minute) :
                String.format(Locale.CHINA, "%1$d:%2$d", hour, minute);
        itemView.setSubInfoVal(hour < 10 ? "0" + minStr : minStr);
    }

    private void onEndPicked(int[] selectedIndexes, WheelPickerDialog dialog) {
        endHour = selectedIndexes[0];
        endMinute = selectedIndexes[1];
        setItemTime(endHour, endMinute, endItem);
        dialog.dismiss();

        if (startHour != -1) {
            setWarmShown(false);
        }
    }

    /**
     * Called after bulk changes to the fields; both item views must already be inflated.
     */
    private void refreshTimeViews() {
        setItemTime(startHour, startMinute, startItem);
        setItemTime(endHour, endMinute, endItem);
    }

    public interface OnViewClickListener {
        void onViewClick(PlanTimeSelectView view);
    }

    public void setOnViewClick(OnViewClickListener l) {
        this.onViewClickListener = l;
    }

    /**
     * 防止快速重复点击（1200 毫秒内只响应一次）
     */
    public abstract class ThrottledClickListener implements OnClickListener {
        public abstract void onSafeClick(View v);

        /**
         * Starts at 0, so the first click always passes. The three views that use clickListener
         * share it, so a tap on one also blocks the others for 1200 ms.
         */
        public long lastClickTime;

        @Override
        public void onClick(View v) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastClickTime < 1200) {
                return;
            }
            lastClickTime = currentTime;
            onSafeClick(v);
        }
    }
}
