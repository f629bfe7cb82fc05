/*
 * Checks that the month grid starts each week on the default locale's first day and fills whole
 * weeks with days of the neighbouring months.
 */
package com.weldaza.fma.views.widgets.calendarview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CalendarAdapterTest {

    /**
     * Locale.setDefault changes the whole JVM, so the starting locale is kept here and restored
     * after each test to keep other tests unaffected.
     */
    private final Locale defaultLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(defaultLocale);
    }

    @Test
    public void monthGridStartsOnTheLocaleFirstDayOfWeek() {
        // March 2015 starts on a Sunday: first day of the week in the US, last one in France
        Locale.setDefault(Locale.US);
        CalendarAdapter adapter = new CalendarAdapter(RuntimeEnvironment.getApplication());
        adapter.setMonth(2015, Calendar.MARCH);
        // US weeks start on Sunday: 1 March is cell 0, and 31 March days plus 1 to 4 April fill 35
        // cells, five weeks.
        assertEquals(35, adapter.getCount());
        assertCell(adapter.getItem(0), Calendar.MARCH, 1, true);
        assertCell(adapter.getItem(34), Calendar.APRIL, 4, false);

        Locale.setDefault(Locale.FRANCE);
        // The same adapter picks up the new locale when the month is set again.
        adapter.setMonth(2015, Calendar.MARCH);
        // French weeks start on Monday: 23 to 28 February take cells 0 to 5, March runs from cell
        // 6 to cell 36, and 1 to 5 April end at cell 41, 42 cells in all.
        assertEquals(42, adapter.getCount());
        assertCell(adapter.getItem(0), Calendar.FEBRUARY, 23, false);
        assertCell(adapter.getItem(6), Calendar.MARCH, 1, true);
        assertCell(adapter.getItem(36), Calendar.MARCH, 31, true);
        assertCell(adapter.getItem(41), Calendar.APRIL, 5, false);
    }

    private static void assertCell(CalendarAdapter.DayCell cell, int month, int day, boolean currentMonth) {
        assertEquals(2015, cell.getYear());
        assertEquals(month, cell.getMonth());
        assertEquals(day, cell.getDay());
        assertEquals(currentMonth, cell.isCurrentMonth());
    }
}
