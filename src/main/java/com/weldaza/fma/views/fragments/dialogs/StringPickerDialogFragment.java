package com.weldaza.fma.views.fragments.dialogs;

import android.app.Dialog;
import android.app.EngageDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.weldaza.fma.R;
import com.weldaza.fma.util.DialogHelper;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.List;

/**
 * Shows a list of strings on a NumberPicker wheel. OK reports the chosen string and its index.
 */
@Instrumented
public class StringPickerDialogFragment extends DialogFragment implements TraceFieldInterface {
    private static final String ARGS_ITEMS = "items";
    private static final String ARGS_TITLE = "title";
    private static final String ARGS_SELECTED_ITEM_POSITION = "selectedItemPosition";

    private NumberPicker itemsWheel;
    private String[] items;
    private OnSimpleValueWheelChangedListener valueChangeListener;

    /**
     * Create a new instance of <code>StringPickerDialogFragment</code>
     *
     * @param titleResId   The string resource of the dialog title
     * @param items        A list of items to display in the wheel
     * @param selectedItem The item initially selected, may be null
     * @param listener     An {@link OnSimpleValueWheelChangedListener} to trigger a callback event when the
     *                     'OK' button is pressed
     * @return A new instance of <code>StringPickerDialogFragment</code>
     */
    public static StringPickerDialogFragment newInstance(int titleResId, List<String> items, String selectedItem,
                                                         OnSimpleValueWheelChangedListener listener) {
        StringPickerDialogFragment frag = new StringPickerDialogFragment();
        Bundle args = new Bundle();

        // The listener is kept only in a field, not in the arguments.
        frag.valueChangeListener = listener;
        args.putInt(ARGS_TITLE, titleResId);

        String[] stringArray = new String[items.size()];
        stringArray = items.toArray(stringArray);

        int selectedIndex = 0;
        if (selectedItem != null) {
            // indexOf gives -1 for a missing item, and max clamps it to 0. For example, "x" not in
            // the list selects the first entry.
            selectedIndex = Math.max(items.indexOf(selectedItem), 0);
        }

        // String[] is Serializable, which lets it go into the Bundle this way.
        args.putSerializable(ARGS_ITEMS, stringArray);
        args.putInt(ARGS_SELECTED_ITEM_POSITION, selectedIndex);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle b = getArguments();
        if (b != null) {
            items = (String[]) b.getSerializable(ARGS_ITEMS);
        }

        // a builder is created to access it's context so that we can inflate a custom view
        EngageDialog.Builder builder = DialogHelper.getDialogBuilder(getActivity());

        LayoutInflater inflater = (LayoutInflater) builder.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.single_week_picker, (ViewGroup) getView(), false);

        itemsWheel = (NumberPicker) v.findViewById(R.id.wheel);
        itemsWheel.setMinValue(0);
        // Indices run from 0 to length - 1, so 5 items give 0..4. The list must not be empty,
        // because NumberPicker rejects a negative maximum.
        itemsWheel.setMaxValue(items.length - 1);
        // The range is set before the labels, and NumberPicker requires at least max - min + 1
        // labels, here 5 for 0..4.
        itemsWheel.setDisplayedValues(items);

        // Already clamped to a valid index in newInstance.
        int selectedIndex = b.getInt(ARGS_SELECTED_ITEM_POSITION);
        itemsWheel.setValue(selectedIndex);

        // configure the builder with a title and an OK button click listener
        builder.setTitle(b.getInt(ARGS_TITLE));
        builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    if (valueChangeListener != null) {
                        int position = itemsWheel.getValue();
                        // The minimum is 0, so the wheel value indexes items directly.
                        valueChangeListener.onSingleValueChanged(itemsWheel, items[position], position);
                    }
                }
            }
        });
        builder.setView(v);
        return builder.create();
    }

    /**
     * Works only after onCreateDialog has set items and itemsWheel. Null or an unknown value
     * selects index 0, and the first match wins on duplicates.
     */
    public void setSelectedItem(String selectedItem) {
        int index = 0;
        if (selectedItem != null) {
            for (int i = 0; i < items.length; i++) {
                if (items[i].equals(selectedItem)) {
                    index = i;
                    break;
                }
            }
        }
        itemsWheel.setValue(index);
    }

    public void _nr_setTrace(com.newrelic.agent.android.tracing.Trace trace) { }

    // Uses New Relic SDK to check if app is foreground or background
    @Override
    public void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    // Uses New Relic SDK to check if app is foreground or background
    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }

    /**
     * A simple value wheel changed listener.
     */
    public interface OnSimpleValueWheelChangedListener {
        /**
         * A single value was selected from the wheel at the given position.
         *
         * @param wheel The wheel whose value changed
         * @param value The selected value
         * @param index The position in the list of the selected value
         */
        void onSingleValueChanged(NumberPicker wheel, String value, int index);
    }
}
