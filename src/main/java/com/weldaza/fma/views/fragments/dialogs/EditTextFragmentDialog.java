/*
 * Shows a dialog with one text field, prefilled from the fragment's arguments, and on OK passes
 * the field's current text to a listener. newInstance puts the title resource and initial text
 * into the arguments Bundle and keeps the listener in a plain field. onCreateDialog reads both
 * values back each time the dialog is built. setInputText rewrites the same Bundle entry, so only
 * dialogs built after that call see the new text.
 */
package com.weldaza.fma.views.fragments.dialogs;

import android.app.Dialog;
import android.app.EngageDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.weldaza.fma.util.DialogHelper;

/**
 * A dialog with a single text input; 'OK' hands the text to its {@link EditTextFragmentDialogListener}.
 */
public class EditTextFragmentDialog extends DialogFragment {
    /**
     * Keys into the arguments Bundle; the input-text key is read by onCreateDialog and rewritten
     * by setInputText.
     */
    private static final String ARGS_TITLE = "title";
    private static final String ARGS_INPUT_TEXT = "inputText";

    /**
     * Kept in a field rather than the Bundle, so a fragment recreated by the system has no
     * listener until setValueChangeListener is called again; the OK handler skips the call while
     * it is null.
     */
    private EditTextFragmentDialogListener valueChangeListener;

    public static EditTextFragmentDialog newInstance(int titleResId, String inputText, EditTextFragmentDialogListener listener) {
        EditTextFragmentDialog frag = new EditTextFragmentDialog();
        Bundle args = new Bundle();
        args.putInt(ARGS_TITLE, titleResId);
        args.putString(ARGS_INPUT_TEXT, inputText);
        frag.setArguments(args);
        frag.valueChangeListener = listener;
        return frag;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle b = getArguments();
        EngageDialog.Builder builder = DialogHelper.getDialogBuilder(getActivity());

        final EditText editText = new EditText(builder.getContext());
        // an id lets the view keep the typed text when the dialog is recreated
        editText.setId(android.R.id.edit);
        editText.setText(b.getString(ARGS_INPUT_TEXT));

        builder.setTitle(b.getInt(ARGS_TITLE));
        builder.setView(editText);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel has no listener, so only OK reaches here; the text is read at click time,
                // so everything typed since the dialog opened is included.
                if (valueChangeListener != null) {
                    valueChangeListener.onFinishEditTextFragmentDialog(editText.getText().toString());
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }

    /**
     * Sets the text the input shows the next time the dialog is shown.
     */
    public void setInputText(String inputText) {
        // Needs the arguments Bundle that newInstance creates; a dialog already on screen keeps
        // its current text.
        getArguments().putString(ARGS_INPUT_TEXT, inputText);
    }

    public void setValueChangeListener(EditTextFragmentDialogListener listener) {
        this.valueChangeListener = listener;
    }

    public interface EditTextFragmentDialogListener {
        void onFinishEditTextFragmentDialog(String inputText);
    }
}
