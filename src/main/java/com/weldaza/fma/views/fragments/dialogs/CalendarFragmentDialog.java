/*
 * Shows a CalendarDatePickerDialog as a DialogFragment and passes the picked date back to a
 * caller's callback. newInstance puts the initial year, month and day in the fragment arguments
 * and keeps the callback in a field; onCreateDialog reads those arguments and builds the picker
 * with this fragment as its listener, and onDateSet forwards the chosen date when a callback is
 * set.
 */
package com.weldaza.fma.views.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.weldaza.fma.views.widgets.calendarview.CalendarDatePickerDialog;
import com.weldaza.fma.views.widgets.calendarview.CalendarView;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
public class CalendarFragmentDialog extends DialogFragment implements CalendarDatePickerDialog.OnDateSetListener, TraceFieldInterface {

    private CalendarDatePickerDialog.OnDateSetListener listener;

    public static CalendarFragmentDialog newInstance(CalendarDatePickerDialog.OnDateSetListener callBack, int year, int monthOfYear,
                                                     int dayOfMonth) {
        CalendarFragmentDialog frag = new CalendarFragmentDialog();
        Bundle args = new Bundle();
        frag.setListener(callBack);
        args.putInt("year", year);
        args.putInt("monthOfYear", monthOfYear);
        args.putInt("dayOfMonth", dayOfMonth);
        frag.setArguments(args);
        return frag;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle b = this.getArguments();
        // Bundle.getInt returns 0 for a missing key, so a fragment built without newInstance opens
        // at zero values.
        int mYear = b.getInt("year");
        int mMonth = b.getInt("monthOfYear");
        int mDay = b.getInt("dayOfMonth");
        // The fragment, not the stored callback, is passed so that the null check in onDateSet
        // applies.
        Dialog d = new CalendarDatePickerDialog(getActivity(), this, mYear, mMonth, mDay);
        return d;
    }

    public void setListener(CalendarDatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDateSet(CalendarView view, int year, int monthOfYear, int dayOfMonth) {
        if (listener != null) {
            listener.onDateSet(view, year, monthOfYear, dayOfMonth);
        }
    }

    /**
     * Empty body; it only meets TraceFieldInterface.
     */
    public void _nr_setTrace(com.newrelic.agent.android.tracing.Trace trace) { }

    // NR AGENT
    @Override
    public void onStart() {
        super.onStart();
        // Reported after super.onStart so the monitor sees the dialog as started.
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}
