/*
 * Calendar cell decorator that draws a small red dot under the number of each flagged day. Callers
 * store one mark array per year-month key with putMarks. decorate then reads the cell's month and
 * day from that array for each cell the picker draws, reusing one Calendar instance.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.savvi.rangedatepicker.CalendarCellDecorator;
import com.savvi.rangedatepicker.CalendarCellView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * A date cell/day decorator for drawing a red dot under a date.
 */
public class RedDotCellDecorator implements CalendarCellDecorator {
	public Context  context;
	public Drawable dotDrawable;
	public HashMap<String, char[]> markedDays;
	public final Calendar calendar;

	public RedDotCellDecorator(Context context) {
		this.context = context;
		dotDrawable = context.getResources().getDrawable(R.drawable.ipc_dot_red);
		// A compound drawable needs bounds to be drawn; this one is 4dp square.
		dotDrawable.setBounds(0, 0, (int) ScreenHelper.dpToPx(context, 4.0F), (int) ScreenHelper.dpToPx(context, 4.0F));
		markedDays = new HashMap<>(2);
		calendar = Calendar.getInstance();
	}

	public void putMarks(String ymStr, char[] marks) {
		markedDays.put(ymStr, marks);
	}

	@Override
	public void decorate(CalendarCellView cellView, final Date date) {
		calendar.setTime(date);
		int yy = calendar.get(Calendar.YEAR);
		int mm = calendar.get(Calendar.MONTH);
		// Zero-based index into the month's array, so the 15th reads ch[14].
		int dd = calendar.get(Calendar.DAY_OF_MONTH) - 1;

		String ymStr = TimeUtils.formatYearMonth(yy, mm);
		char[] ch = markedDays.get(ymStr);

		// one char per day of the month, '1' marks a day with a dot
		boolean hasMark = false;
		if (cellView.isSelectable()) {
			// Unselectable cells, months without marks and arrays too short for the day get no
			// dot. Passing null also clears a dot drawn earlier on the same cell view.
			if (ch != null && ch.length > dd) {
				hasMark = '1' == ch[dd];
			}
		}

		cellView.getDayOfMonthTextView().setCompoundDrawables(null, null, null, hasMark ? dotDrawable : null);
	}

}
