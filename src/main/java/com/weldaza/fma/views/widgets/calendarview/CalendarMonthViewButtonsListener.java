/*
 * Two no-argument callbacks for moving a month view forward or back.
 */
package com.weldaza.fma.views.widgets.calendarview;

public interface CalendarMonthViewButtonsListener {

	void calendarMonthViewNext();

	void calendarMonthViewPrevious();
	
}
