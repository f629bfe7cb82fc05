package com.weldaza.fma.views.widgets.calendarview;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Date picker dialog showing a month {@link CalendarView}, like {@link android.app.DatePickerDialog}:
 * the day the user taps goes to the {@link OnDateSetListener} and closes the dialog.
 */
public class CalendarDatePickerDialog extends AlertDialog implements CalendarDatePick {

    public interface OnDateSetListener {
        /**
         * @param monthOfYear 0-based, like {@link java.util.Calendar#MONTH}
         */
        void onDateSet(CalendarView view, int year, int monthOfYear, int dayOfMonth);
    }

    private final CalendarView calendarView;
    private final OnDateSetListener callBack;

    public CalendarDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        super(context);
        this.callBack = callBack;
        calendarView = new CalendarView(getContext());
        calendarView.setOnDatePickListener(this);
        setView(calendarView);
        updateDate(year, monthOfYear, dayOfMonth);
    }

    public void updateDate(int year, int monthOfYear, int dayOfMonth) {
        calendarView.setDate(year, monthOfYear, dayOfMonth);
    }

    @Override
    public void onDatePicked(CalendarAdapter.DayCell dayCell) {
        if (callBack != null) {
            callBack.onDateSet(calendarView, dayCell.getYear(), dayCell.getMonth(), dayCell.getDay());
        }
        dismiss();
    }
}
