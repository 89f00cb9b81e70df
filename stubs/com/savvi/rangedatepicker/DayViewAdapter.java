// Stand-in for the range date picker's day-view adapter: fills a new day cell with its views.
package com.savvi.rangedatepicker;

public interface DayViewAdapter {

    void makeCellView(CalendarCellView parent);
}
