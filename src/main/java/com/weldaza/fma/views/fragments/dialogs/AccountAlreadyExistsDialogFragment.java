/*
 * Builds a warning dialog about an existing account, with its buttons chosen by hideCancelButton.
 * onCreateDialog reads the listener and the flag when the dialog is created, so both must be set
 * before it is shown. They are plain fields, not fragment arguments.
 */
package com.weldaza.fma.views.fragments.dialogs;

import android.app.Dialog;
import android.app.EngageDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.weldaza.fma.R;
import com.weldaza.fma.util.DialogHelper;

/**
 * Tells the user that an account already exists for the email and offers to log in with it.
 */
public class AccountAlreadyExistsDialogFragment extends DialogFragment {

    private DialogInterface.OnClickListener onClickListener;
    private boolean hideCancelButton;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        EngageDialog.Builder builder = DialogHelper.getDialogBuilder(getActivity());
        builder.setType(EngageDialog.EngageDialogType.WARNING_DIALOG)
                .setTitle(R.string.dialog_account_already_exists_title)
                .setMessage(R.string.dialog_account_already_exists_message);
        // All buttons share one listener, which tells them apart by its which argument: neutral
        // for the single OK button, positive for login and negative for cancel.
        if (hideCancelButton) {
            builder.setNeutralButton(android.R.string.ok, onClickListener);
        } else {
            builder.setPositiveButton(R.string.login, onClickListener);
            builder.setNegativeButton(android.R.string.cancel, onClickListener);
        }
        return builder.create();
    }

    public void setOnClickListener(DialogInterface.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setHideCancelButton(boolean hideCancelButton) {
        this.hideCancelButton = hideCancelButton;
    }
}
