/*
 * Create-account date field: tapping the text opens a date picker through a DialogHelper, and a
 * chosen date becomes the next default, is reported as a yyyy-MM-dd value and is shown in the
 * device's short date format. setDialogHelper must be called before the field is tapped or
 * updateDialogListener is used, or getDialogHelper throws.
 */
package com.weldaza.fma.views.widgets;

import android.app.DatePickerDialog;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.views.fragments.dialogs.DateDialogFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CreateAccountFieldDate extends CreateAccountFieldView<TextView> {

    private DialogHelper dialogHelper;
    /**
     * Date the picker opens on; replaced by each date the user picks.
     */
    private Calendar defaultDate;

    public CreateAccountFieldDate(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CreateAccountFieldDate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreateAccountFieldDate(Context context) {
        super(context);
    }

    @Override
    protected void setWidgetHint(String hint) {
        widget.setHint(hint);
    }

    public DialogHelper getDialogHelper() {
        if (dialogHelper == null) {
            throw new IllegalStateException("The DialogHelper is not set. This widget is not Usable");
        }
        return dialogHelper;
    }

    public void setDialogHelper(DialogHelper dialogHelper) {
        this.dialogHelper = dialogHelper;
    }

    @Override
    protected void doSetupWidget() {
        widget.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flags combine month, year and day; a new listener is created on each tap.
                getDialogHelper().showDatePickerDialog(R.string.create_account_birth_date_dialog_title,
                        90, 0, defaultDate,
                        DateDialogFragment.MONTH | DateDialogFragment.YEAR | DateDialogFragment.DAY,
                        getDateListener());
            }
        });

    }

    protected DatePickerDialog.OnDateSetListener getDateListener() {
        return new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Example: year 1990, month 4 (Calendar months start at 0), day 7 gives the value
                // 1990-05-07, while the text uses the short format of the default locale.
                DateFormat formatter = DateFormat.getDateInstance(DateFormat.SHORT);
                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                Calendar c = Calendar.getInstance();
                c.set(year, monthOfYear, dayOfMonth);
                defaultDate = c;
                // The stored value uses Locale.US so its digits and pattern stay fixed whatever
                // the device locale.
                onWidgetValueChanged(sf.format(c.getTime()));
                widget.setText(formatter.format(c.getTime()));
            }
        };
    }

    public void updateDialogListener() {
        // Attaches a new listener to a date picker fragment the helper already holds, so dates
        // picked in it reach this view.
        DialogFragment df = getDialogHelper().getExpDatePickerDialog();
        if (df != null && df instanceof DateDialogFragment) {
            ((DateDialogFragment) df).setDateChangeListener(getDateListener());
        }
    }

    @Override
    protected TextView createWidget() {
        return (TextView) LayoutInflater.from(getContext()).inflate(R.layout.create_account_date_row, null);
    }

    @Override
    public void setWidgetValue(String value) {
        DateFormat formatter = DateFormat.getDateInstance(DateFormat.SHORT);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            Date parsedDate = sf.parse(value);
            widget.setText(formatter.format(parsedDate));
        } catch (Exception e) {
            // values that cannot be parsed leave the text unchanged
        }
    }

    public void setDefaultDate(Calendar c) {
        this.defaultDate = c;
    }

}
