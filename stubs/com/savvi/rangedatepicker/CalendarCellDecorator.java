// Stand-in for the range date picker's cell decorator: changes a day cell's look for its date.
package com.savvi.rangedatepicker;

import java.util.Date;

public interface CalendarCellDecorator {

    void decorate(CalendarCellView cellView, Date date);
}
