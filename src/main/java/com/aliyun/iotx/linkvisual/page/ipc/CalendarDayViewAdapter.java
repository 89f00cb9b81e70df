/*
 * Builds each day cell for the range date picker as a themed TextView that the cell then uses as
 * its day-of-month text.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.view.ContextThemeWrapper;
import android.widget.TextView;

import com.savvi.rangedatepicker.CalendarCellView;
import com.savvi.rangedatepicker.DayViewAdapter;

public class CalendarDayViewAdapter implements DayViewAdapter {
    @Override
    public void makeCellView(CalendarCellView parent) {
        TextView textView = new TextView(new ContextThemeWrapper(parent.getContext(), R.style.CalendarCell_CalendarDate));
        // Mirrors the cell's selected and range states, so the cell's state drives the text's
        // appearance.
        textView.setDuplicateParentStateEnabled(true);
        textView.setCompoundDrawablePadding((int) ScreenHelper.dpToPx(parent.getContext(), -4));
        parent.addView(textView);
        parent.setDayOfMonthTextView(textView);
    }
}
