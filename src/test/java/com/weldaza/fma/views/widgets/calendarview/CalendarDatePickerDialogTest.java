/*
 * Opens the date picker on 10 March 2015, taps the cell for 20 March and checks that the listener
 * receives that date, with the month zero-based as in Calendar, and that the dialog closes.
 */
package com.weldaza.fma.views.widgets.calendarview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.GridView;

import com.weldaza.fma.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CalendarDatePickerDialogTest {

    @Test
    public void tappedDayGoesBackToTheCaller() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] picked = new int[3];
        CalendarDatePickerDialog dialog = new CalendarDatePickerDialog(activity,
                new CalendarDatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(CalendarView view, int year, int monthOfYear, int dayOfMonth) {
                        picked[0] = year;
                        picked[1] = monthOfYear;
                        picked[2] = dayOfMonth;
                    }
                }, 2015, Calendar.MARCH, 10);
        dialog.show();

        GridView grid = (GridView) dialog.findViewById(R.id.calendar_grid);
        CalendarAdapter adapter = (CalendarAdapter) grid.getAdapter();
        // The search also requires a cell of the shown month, so a padding day of a neighbouring
        // month with the same number is never chosen.
        int position = 0;
        while (!adapter.getItem(position).isCurrentMonth() || adapter.getItem(position).getDay() != 20) {
            position++;
        }
        // No view is passed; the position is given as the id, and the grid's item-click listener
        // is called with it.
        grid.performItemClick(null, position, position);

        assertArrayEquals(new int[]{2015, Calendar.MARCH, 20}, picked);
        // Picking a day both reports the date and closes the dialog.
        assertFalse(dialog.isShowing());
    }
}
