/*
 * Lets the user pick a repeat interval with two NumberPicker wheels, one over the every_amount
 * strings and one over the every_types strings, and reports the pair on OK. The starting amount
 * and type are kept as strings in the arguments Bundle. setupWheel turns each string into its
 * index in the matching array. On OK the chosen strings are written back into that Bundle before
 * the listener runs, so a dialog rebuilt from this fragment opens on the last confirmed choice.
 */
package com.weldaza.fma.views.fragments.dialogs;

import android.app.Dialog;
import android.app.EngageDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.weldaza.fma.R;
import com.weldaza.fma.util.DialogHelper;

import java.util.Arrays;

/**
 * Two wheels for a recurring reservation: the amount (every 1, 2, ...) and the type (weeks or months).
 */
public class EveryMonthWeekWheelDialogFragment extends DialogFragment {
    private static final String ARGS_TITLE = "title";
    private static final String ARGS_AMOUNT = "amount";
    private static final String ARGS_TYPE = "type";

    /**
     * Not stored in the arguments; the OK handler checks it for null before calling it.
     */
    private OnEveryMonthWeekValueChangedListener valueChangeListener;

    public static EveryMonthWeekWheelDialogFragment newInstance(int titleResId, String amount, String type,
                                                                OnEveryMonthWeekValueChangedListener listener) {
        EveryMonthWeekWheelDialogFragment frag = new EveryMonthWeekWheelDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARGS_TITLE, titleResId);
        args.putString(ARGS_AMOUNT, amount);
        args.putString(ARGS_TYPE, type);
        frag.setArguments(args);
        frag.valueChangeListener = listener;
        return frag;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle b = getArguments();
        // Wheel values are indices into these arrays, so the same arrays both set up the wheels
        // and turn the chosen indices back into strings in the OK handler.
        final String[] amounts = getResources().getStringArray(R.array.every_amount);
        final String[] types = getResources().getStringArray(R.array.every_types);

        EngageDialog.Builder builder = DialogHelper.getDialogBuilder(getActivity());
        View v = LayoutInflater.from(builder.getContext()).inflate(R.layout.dialog_every_month_week_wheel, null, false);
        final NumberPicker amountWheel = setupWheel(v, R.id.amountWheel, amounts, b.getString(ARGS_AMOUNT));
        final NumberPicker typeWheel = setupWheel(v, R.id.typeWheel, types, b.getString(ARGS_TYPE));

        builder.setTitle(b.getInt(ARGS_TITLE));
        builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // setupWheel bounds each wheel to 0 through length minus 1, so getValue can index
                // the array directly.
                String amount = amounts[amountWheel.getValue()];
                String type = types[typeWheel.getValue()];
                // Saving into the arguments is what makes the next dialog built from this fragment
                // start on this selection.
                b.putString(ARGS_AMOUNT, amount);
                b.putString(ARGS_TYPE, type);
                if (valueChangeListener != null) {
                    // The listener takes the type first and the amount second, the reverse of the
                    // order newInstance takes them in.
                    valueChangeListener.onSingleValueChanged(type, amount);
                }
            }
        });
        builder.setView(v);
        return builder.create();
    }

    /**
     * Sets up a wheel over items with values 0 to items.length minus 1, shows the strings as
     * labels, and preselects the item equal to selected. Example: items {"1","2","3"} with
     * selected "2" gives value 1. A selected string that is not in the array, or null, gives
     * indexOf -1, which Math.max turns into 0, the first item.
     */
    private static NumberPicker setupWheel(View v, int wheelId, String[] items, String selected) {
        NumberPicker wheel = (NumberPicker) v.findViewById(wheelId);
        wheel.setMinValue(0);
        wheel.setMaxValue(items.length - 1);
        wheel.setDisplayedValues(items);
        wheel.setValue(Math.max(Arrays.asList(items).indexOf(selected), 0));
        return wheel;
    }

    public void setValueChangeListener(OnEveryMonthWeekValueChangedListener listener) {
        this.valueChangeListener = listener;
    }

    public interface OnEveryMonthWeekValueChangedListener {
        void onSingleValueChanged(String type, String amount);
    }
}
