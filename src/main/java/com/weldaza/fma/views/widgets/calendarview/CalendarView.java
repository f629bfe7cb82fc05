/*
 * A month calendar widget that inflates its layout, wires the previous and next buttons to step
 * the shown month, and feeds a CalendarAdapter grid. setDate stores the selected day, hands it to
 * the adapter and shows that day's month. Tapping a grid cell goes through onItemClick to setDate
 * and then to the date-pick listener. shownMonth is shared state: showMonth resets it to day one
 * of the shown month, and the month buttons step from that value.
 */
package com.weldaza.fma.views.widgets.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldaza.fma.R;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Month calendar: a title with previous/next month buttons, the week day names and the grid of days.
 * A tapped day becomes the selected date and goes to the {@link CalendarDatePick} listener.
 */
public class CalendarView extends LinearLayout implements CalendarMonthViewButtonsListener, AdapterView.OnItemClickListener {

    private final CalendarAdapter adapter;
    private final TextView monthTitle;
    /**
     * Holds the first day of the displayed month once showMonth has run; until then it holds the
     * current time.
     */
    private final Calendar shownMonth = Calendar.getInstance();
    private CalendarDatePick datePickListener;
    /**
     * The selected date, kept apart from shownMonth; month uses Calendar's zero-based numbering
     * because showMonth passes it to Calendar.set. All three fields are zero until setDate runs.
     */
    private int year;
    private int month;
    private int dayOfMonth;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.calendar_view, this, true);

        monthTitle = (TextView) findViewById(R.id.calendar_month_title);
        findViewById(R.id.calendar_previous).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarMonthViewPrevious();
            }
        });
        findViewById(R.id.calendar_next).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarMonthViewNext();
            }
        });

        LinearLayout weekDays = (LinearLayout) findViewById(R.id.calendar_week_days);
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER);
            // getShortWeekdays is indexed 1 to 7 with Sunday at 1, so this rotates the names to
            // start at the locale's first day; with Monday first (2), i=0 gives index 2 and i=6
            // gives (1+6)%7+1 = 1, Sunday.
            name.setText(names[(shownMonth.getFirstDayOfWeek() - 1 + i) % 7 + 1]);
            // Zero width with weight 1 splits the row into seven equal columns.
            weekDays.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }

        adapter = new CalendarAdapter(context);
        GridView grid = (GridView) findViewById(R.id.calendar_grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
    }

    public void setOnDatePickListener(CalendarDatePick datePickListener) {
        this.datePickListener = datePickListener;
    }

    /**
     * Selects the date and shows its month.
     */
    public void setDate(int year, int month, int dayOfMonth) {
        this.year = year;
        this.month = month;
        this.dayOfMonth = dayOfMonth;
        adapter.setSelectedDate(year, month, dayOfMonth);
        showMonth(year, month);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    @Override
    public void calendarMonthViewNext() {
        // add carries into the year, so December (11) plus one gives January (0) of the next year.
        shownMonth.add(Calendar.MONTH, 1);
        showMonth(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH));
    }

    @Override
    public void calendarMonthViewPrevious() {
        shownMonth.add(Calendar.MONTH, -1);
        showMonth(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CalendarAdapter.DayCell cell = adapter.getItem(position);
        // setDate also moves the display to the tapped cell's month before the listener is told.
        setDate(cell.getYear(), cell.getMonth(), cell.getDay());
        if (datePickListener != null) {
            datePickListener.onDatePicked(cell);
        }
    }

    private void showMonth(int year, int month) {
        // clear drops the time fields, and day 1 keeps later month steps from clamping a day such
        // as 31 into a shorter month.
        shownMonth.clear();
        shownMonth.set(year, month, 1);
        adapter.setMonth(year, month);
        // The title shows the full month name and four-digit year in the default locale.
        monthTitle.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(shownMonth.getTime()));
    }
}
