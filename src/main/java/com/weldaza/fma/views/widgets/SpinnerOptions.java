/*
 * A Spinner whose setSelection calls the selection listener directly on every call, including
 * repeated calls with the same position, instead of going through the base spinner's selection
 * logic.
 */
package com.weldaza.fma.views.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

public class SpinnerOptions extends Spinner {

    public SpinnerOptions(Context context) {
        super(context);
    }

    public SpinnerOptions(Context context, int mode) {
        super(context, mode);
    }

    public SpinnerOptions(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpinnerOptions(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SpinnerOptions(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SpinnerOptions(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int mode) {
        super(context, attrs, defStyleAttr, defStyleRes, mode);
    }

    /**
     * Does not call super.setSelection, so the listener receives position together with the view
     * of the selection currently shown. The layout request and redraw run after the listener
     * returns, and nothing is reported when no listener is set.
     */
    @Override
    public void setSelection(int position) {
        AdapterView.OnItemSelectedListener selectionListener = getOnItemSelectedListener();
        if (selectionListener != null) {
            long id = getItemIdAtPosition(position);
            View v = getSelectedView();
            selectionListener.onItemSelected(this, v, position, id);
        }
        requestLayout();
        invalidate();
    }
}
