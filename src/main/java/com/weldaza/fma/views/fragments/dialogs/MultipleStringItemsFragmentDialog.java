/*
 * Shows a multiple-choice list of strings and, on OK, passes the strings and their checked flags
 * to a listener. newInstance puts the items and the starting flags into the arguments Bundle.
 * onCreateDialog works on a separate flags array that the check-box listener updates as rows are
 * tapped. Only the OK handler stores that array back into the Bundle.
 */
package com.weldaza.fma.views.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.weldaza.fma.util.DialogHelper;

/**
 * A list of strings with a check box each; 'OK' hands the items and their checked states to its listener.
 */
public class MultipleStringItemsFragmentDialog extends DialogFragment {
    private static final String ARGS_TITLE = "title";
    private static final String ARGS_ITEMS = "items";
    private static final String ARGS_SELECTED = "selected";

    /**
     * Set by newInstance or setValueChangeListener, outside the Bundle; OK checks it for null
     * before the call.
     */
    private OnMultipleStringItemsFragmentDialogListener valueChangeListener;

    public static MultipleStringItemsFragmentDialog newInstance(int titleResId, String[] items, boolean[] selected,
                                                                OnMultipleStringItemsFragmentDialogListener listener) {
        MultipleStringItemsFragmentDialog frag = new MultipleStringItemsFragmentDialog();
        Bundle args = new Bundle();
        args.putInt(ARGS_TITLE, titleResId);
        args.putStringArray(ARGS_ITEMS, items);
        args.putBooleanArray(ARGS_SELECTED, selected);
        frag.setArguments(args);
        frag.valueChangeListener = listener;
        return frag;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle b = getArguments();
        // items and the flags array are paired by position in setMultiChoiceItems, so both need
        // the same length.
        final String[] items = b.getStringArray(ARGS_ITEMS);
        // a copy, so that a cancel leaves the last confirmed choice untouched
        final boolean[] selected = b.getBooleanArray(ARGS_SELECTED).clone();

        return DialogHelper.getDialogBuilder(getActivity())
                .setTitle(b.getInt(ARGS_TITLE))
                .setMultiChoiceItems(items, selected, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // which is the tapped row's position, the same index into items and into
                        // selected.
                        selected[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Storing the flags only here is what lets a later dialog reopen with the
                        // confirmed checks, while Cancel leaves the Bundle as it was.
                        b.putBooleanArray(ARGS_SELECTED, selected);
                        if (valueChangeListener != null) {
                            valueChangeListener.onPositiveClickFragmentDialog(items, selected);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public void setValueChangeListener(OnMultipleStringItemsFragmentDialogListener listener) {
        this.valueChangeListener = listener;
    }

    public interface OnMultipleStringItemsFragmentDialogListener {
        void onPositiveClickFragmentDialog(String[] items, boolean[] selectedPositions);
    }
}
