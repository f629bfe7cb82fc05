/*
 * Callback that receives the CalendarAdapter.DayCell for a picked date.
 */
package com.weldaza.fma.views.widgets.calendarview;

public interface CalendarDatePick {
    void onDatePicked(CalendarAdapter.DayCell daycell);
}
