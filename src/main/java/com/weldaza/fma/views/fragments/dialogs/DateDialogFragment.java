/*
 * Shows a date picker in the app's dialog style, set to a given date and bounded from minusYears
 * before today to plusYears after it. newInstance stores everything except the listener in the
 * arguments. On OK the picker's year, month and day are passed to the listener; cancel does
 * nothing. The fields flags choose which of the day, month and year spinners stay visible.
 */
package com.weldaza.fma.views.fragments.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.EngageDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import com.weldaza.fma.R;
import com.weldaza.fma.util.DialogHelper;

import java.util.Calendar;

/**
 * A date picker limited to a range of years around today, showing only the fields asked for
 * ({@link #DAY}, {@link #MONTH} and {@link #YEAR}, OR-ed).
 */
public class DateDialogFragment extends DialogFragment {
    /**
     * Bit flags combined with |; MONTH | YEAR is 6 and hides only the day.
     */
    public static final int DAY = 1;
    public static final int MONTH = 2;
    public static final int YEAR = 4;

    private static final String ARGS_TITLE = "title";
    private static final String ARGS_MINUS_YEARS = "minusYears";
    private static final String ARGS_PLUS_YEARS = "plusYears";
    private static final String ARGS_DATE = "date";
    private static final String ARGS_FIELDS = "fields";

    private DatePickerDialog.OnDateSetListener dateChangeListener;

    public static DateDialogFragment newInstance(int titleResId, int minusYears, int plusYears, Calendar defaultDate,
                                                 DatePickerDialog.OnDateSetListener listener, int fields) {
        DateDialogFragment frag = new DateDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARGS_TITLE, titleResId);
        args.putInt(ARGS_MINUS_YEARS, minusYears);
        args.putInt(ARGS_PLUS_YEARS, plusYears);
        // With no date given, the picker opens on the current date.
        args.putSerializable(ARGS_DATE, defaultDate != null ? defaultDate : Calendar.getInstance());
        args.putInt(ARGS_FIELDS, fields);
        frag.setArguments(args);
        // The listener is kept in a field rather than in the arguments, and setDateChangeListener
        // can replace it.
        frag.dateChangeListener = listener;
        return frag;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle b = getArguments();
        Calendar date = (Calendar) b.getSerializable(ARGS_DATE);
        int fields = b.getInt(ARGS_FIELDS);

        EngageDialog.Builder builder = DialogHelper.getDialogBuilder(getActivity());
        View v = LayoutInflater.from(builder.getContext()).inflate(R.layout.dialog_date, null, false);
        final DatePicker datePicker = (DatePicker) v.findViewById(R.id.datePicker);

        // One calendar serves both bounds: with minusYears 100 and plusYears 0 it first moves back
        // 100 years for the minimum, then forward 100 + 0 years to today for the maximum.
        Calendar limit = Calendar.getInstance();
        limit.add(Calendar.YEAR, -b.getInt(ARGS_MINUS_YEARS));
        datePicker.setMinDate(limit.getTimeInMillis());
        limit.add(Calendar.YEAR, b.getInt(ARGS_MINUS_YEARS) + b.getInt(ARGS_PLUS_YEARS));
        datePicker.setMaxDate(limit.getTimeInMillis());
        // Calendar months are zero-based, as the picker expects, so they pass through unchanged.
        datePicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));

        // A field is hidden when its bit is absent, so fields 0 would hide all three spinners.
        hideField(datePicker, "day", (fields & DAY) == 0);
        hideField(datePicker, "month", (fields & MONTH) == 0);
        hideField(datePicker, "year", (fields & YEAR) == 0);

        builder.setTitle(b.getInt(ARGS_TITLE));
        builder.setView(v);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing focus commits a value still being typed into a spinner before the date
                // is read.
                datePicker.clearFocus();
                if (dateChangeListener != null) {
                    dateChangeListener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }

    // the spinners of the platform's date picker are found by their framework ids
    private static void hideField(DatePicker datePicker, String fieldName, boolean hide) {
        // If no view with that framework id is found, the field stays shown.
        View field = datePicker.findViewById(datePicker.getResources().getIdentifier(fieldName, "id", "android"));
        if (hide && field != null) {
            field.setVisibility(View.GONE);
        }
    }

    public void setDateChangeListener(DatePickerDialog.OnDateSetListener listener) {
        this.dateChangeListener = listener;
    }
}
