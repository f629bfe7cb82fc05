/*
 * Supplies the day cells of a month grid as a list adapter. setMonth rebuilds the list as whole
 * weeks starting on the calendar's first day of the week, padded with days from the previous and
 * next months. setSelectedDate stores one date to highlight. Both calls notify the adapter so the
 * grid redraws. getView shows the day number, fades days outside the month and colours the
 * selected day.
 */
package com.weldaza.fma.views.widgets.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldaza.fma.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Grid adapter of {@link CalendarView}: the whole weeks of one month, starting on the locale's first day
 * of the week, with the days of the neighbouring months that fill them.
 */
public class CalendarAdapter extends BaseAdapter {

    /**
     * One grid cell's date, fixed once built; getView reads its fields directly.
     */
    public static class DayCell {
        private final int year;
        private final int month;
        private final int day;
        private final boolean currentMonth;

        DayCell(int year, int month, int day, boolean currentMonth) {
            this.year = year;
            this.month = month;
            this.day = day;
            this.currentMonth = currentMonth;
        }

        public int getYear() {
            return year;
        }

        /** @return the month, 0-based like {@link Calendar#MONTH} */
        public int getMonth() {
            return month;
        }

        public int getDay() {
            return day;
        }

        /** @return false for the days of the previous and next months */
        public boolean isCurrentMonth() {
            return currentMonth;
        }
    }

    private final Context context;
    private final List<DayCell> cells = new ArrayList<>();
    /**
     * All three stay 0 until setSelectedDate is called, and since no cell has day 0, nothing is
     * highlighted before then.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;

    public CalendarAdapter(Context context) {
        this.context = context;
    }

    public void setMonth(int year, int month) {
        cells.clear();
        Calendar calendar = Calendar.getInstance();
        // Clearing first drops the current time of day, so set gives exactly the first of the
        // month with nothing carried over.
        calendar.clear();
        calendar.set(year, month, 1);
        // Number of days shown before the 1st. Example: the 1st is a Wednesday (4) and weeks start
        // on Monday (2), so (4-2+7)%7 = 2. The +7 keeps the result non-negative: a Sunday 1st (1)
        // with a Monday start gives 6.
        int leadingDays = (calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7;
        // Rounds the leading days plus the month's length up to whole weeks. Example: 2 + 31 = 33,
        // and (33+6)/7 = 5 weeks, so 35 cells.
        int weeks = (leadingDays + calendar.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;
        // Steps back to the first cell; Calendar rolls into the previous month and year as needed.
        calendar.add(Calendar.DAY_OF_MONTH, -leadingDays);
        for (int i = 0; i < weeks * 7; i++) {
            // Comparing only the month is enough because the grid spans at most six weeks, so no
            // other cell can fall in the same month of another year.
            cells.add(new DayCell(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) == month));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        notifyDataSetChanged();
    }

    public void setSelectedDate(int year, int month, int day) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cells.size();
    }

    @Override
    public DayCell getItem(int position) {
        return cells.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view when one is given; the calendar_day_cell layout's root has to
        // be a TextView for this cast.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.calendar_day_cell, parent, false));
        DayCell cell = getItem(position);
        // All three fields must match, so the same day number in a neighbouring month is not
        // highlighted.
        boolean selected = cell.year == selectedYear && cell.month == selectedMonth && cell.day == selectedDay;
        view.setText(String.valueOf(cell.day));
        // Days from the previous and next months are drawn at 40 percent opacity.
        view.setAlpha(cell.currentMonth ? 1f : 0.4f);
        view.setBackgroundColor(selected ? ContextCompat.getColor(context, R.color.primaryAction) : Color.TRANSPARENT);
        return view;
    }
}
