/*
 * Builds the result dialog for a recurring booking from a list of ClassData kept in the arguments.
 * A class whose merged-message list is empty counts as booked. If at least one class is booked,
 * the dialog uses the success type, keeps the share listener and adds a positive button. Otherwise
 * it uses the error type with no share listener. ClassMessagesExpandableArrayAdapter fills the
 * expandable list.
 */
package com.weldaza.fma.views.fragments.dialogs;

import android.app.Dialog;
import android.app.EngageDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.ExpandableListView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.views.fragments.adapters.ClassMessagesExpandableArrayAdapter;

import java.util.ArrayList;

/**
 * Summary of a recurring booking: each class with a booked or failed mark; expanding a failed class
 * shows why. Buttons: 'close' (neutral) and, when a class was booked, 'add reminder' (positive).
 */
public class RecurringClassesFragmentDialog extends DialogFragment {
    private static final String ARGS_TITLE = "title";
    private static final String ARGS_CLASSES = "classes";

    /**
     * Shared by the neutral and the positive button, so the receiver tells them apart by the which
     * argument, BUTTON_NEUTRAL or BUTTON_POSITIVE.
     */
    private DialogInterface.OnClickListener onClickListener;
    private EngageDialog.OnShareButtonClickListener shareButtonListener;

    public static RecurringClassesFragmentDialog newInstance(int titleResId, ArrayList<ClassData> classes,
                                                             DialogInterface.OnClickListener listener,
                                                             EngageDialog.OnShareButtonClickListener shareButtonListener) {
        RecurringClassesFragmentDialog frag = new RecurringClassesFragmentDialog();
        Bundle args = new Bundle();
        args.putInt(ARGS_TITLE, titleResId);
        args.putSerializable(ARGS_CLASSES, classes);
        frag.setArguments(args);
        frag.onClickListener = listener;
        frag.shareButtonListener = shareButtonListener;
        return frag;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle b = getArguments();
        ArrayList<ClassData> classes = (ArrayList<ClassData>) b.getSerializable(ARGS_CLASSES);

        // True as soon as any class has no messages. Example: three classes where two carry
        // messages gives true, so the success type and the reminder button; all three with
        // messages gives false.
        boolean anyBooked = false;
        for (ClassData classData : classes) {
            if (classData.getMergedMessages().isEmpty()) {
                anyBooked = true;
            }
        }

        EngageDialog.Builder builder = DialogHelper.getDialogBuilder(getActivity());
        ExpandableListView list = new ExpandableListView(builder.getContext());
        list.setAdapter(new ClassMessagesExpandableArrayAdapter(builder.getContext(), classes));

        // The share listener is dropped when nothing was booked, so the dialog gets null in that
        // case.
        builder.setType(anyBooked ? EngageDialog.EngageDialogType.SUCCESS_DIALOG : EngageDialog.EngageDialogType.ERROR_DIALOG)
                .setShareButtonListener(anyBooked ? shareButtonListener : null)
                .setTitle(b.getInt(ARGS_TITLE))
                .setView(list)
                .setNeutralButton(R.string.close, onClickListener);
        // Without any booked class there is nothing to remind about, so only the neutral close
        // button is added.
        if (anyBooked) {
            builder.setPositiveButton(R.string.booking_add_reminder, onClickListener);
        }
        return builder.create();
    }
}
