/*
 * Asks for a new password twice and reports to an EngageDialogFragment listener. onCreateDialog
 * inflates the two fields and gives the positive button no listener. onStart runs after
 * super.onStart has shown the dialog, when getButton can return the button. There it attaches a
 * View click listener that validates the input and calls the listener only on success. The
 * listener can then read the password through getPassword, and Cancel goes straight to the
 * listener with BUTTON_NEGATIVE.
 */
package com.weldaza.fma.views.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.EngageDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.weldaza.fma.R;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.PasswordUtil;

/**
 * Asks for a new, strong password (entered twice); 'OK' reaches the listener only once it passes
 * {@link PasswordUtil#validatePasswords}.
 */
public class UpdatePasswordFragmentDialog extends DialogFragment {

    /**
     * Must be set before either button is clicked, since both handlers call it without a null
     * check.
     */
    private EngageDialogFragment onButtonClickListener;
    /**
     * Assigned in onCreateDialog, so getPassword and the OK handler only work once the dialog has
     * been created.
     */
    private EditText password;
    private EditText passwordConfirmation;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        EngageDialog.Builder builder = DialogHelper.getDialogBuilder(getActivity());
        View v = LayoutInflater.from(builder.getContext()).inflate(R.layout.dialog_update_password, null, false);
        password = (EditText) v.findViewById(R.id.password);
        passwordConfirmation = (EditText) v.findViewById(R.id.passwordConfirmation);

        DialogInterface.OnClickListener onNegativeClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is BUTTON_NEGATIVE here, and the builder button closes the dialog as usual
                // after this call.
                onButtonClickListener.onClick(UpdatePasswordFragmentDialog.this, which);
            }
        };
        builder.setType(EngageDialog.EngageDialogType.WARNING_DIALOG)
                .setTitle(R.string.dialog_update_password_title)
                .setMessage(R.string.dialog_update_password_message)
                .setView(v)
                // replaced in onStart so that an invalid password keeps the dialog open
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, onNegativeClick);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from validatePasswords counts as a failure, and its message is
                // shown as the error on the confirmation field. This handler never dismisses the
                // dialog, so closing it after a successful check is up to the listener.
                try {
                    PasswordUtil.validatePasswords(getContext(), password.getText().toString(), passwordConfirmation.getText().toString());
                    onButtonClickListener.onClick(UpdatePasswordFragmentDialog.this, DialogInterface.BUTTON_POSITIVE);
                } catch (Exception e) {
                    passwordConfirmation.setError(e.getMessage());
                }
            }
        });
    }

    /**
     * Returns the live text of the first field, not the confirmation field.
     */
    public CharSequence getPassword() {
        return password.getText();
    }

    public void setOnButtonClickListener(EngageDialogFragment onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    public interface EngageDialogFragment {
        void onClick(DialogFragment dialogFragment, int which);
    }
}
