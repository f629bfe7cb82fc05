/*
 * Shows a warning dialog offering an account upgrade. The message is the upgrade text, a blank
 * line, then the terms text carrying a clickable span. tosStart is the length after the two
 * newlines are appended, so the span covers exactly the appended terms text. Both buttons call the
 * one listener from setOnClickListener, which is read when the dialog is built, so it has to be
 * set before then.
 */
package com.weldaza.fma.views.fragments.dialogs;

import android.app.Dialog;
import android.app.EngageDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.weldaza.fma.R;
import com.weldaza.fma.util.DialogHelper;

/**
 * Offers to upgrade a studio login to a MINDBODY login; the terms of service link opens in the browser.
 */
public class UpgradeAccountDialogFragment extends DialogFragment {

    private DialogInterface.OnClickListener onClickListener;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SpannableStringBuilder message = new SpannableStringBuilder(getString(R.string.dialog_upgrade_account_message)).append("\n\n");
        int tosStart = message.length();
        message.append(getString(R.string.dialog_upgrade_account_tos));
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from spreading to text inserted at either of its
        // ends.
        message.setSpan(new UpgradeAccountDialogFragmentClosure(this), tosStart, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return DialogHelper.getDialogBuilder(getActivity())
                .setType(EngageDialog.EngageDialogType.WARNING_DIALOG)
                .setTitle(R.string.dialog_upgrade_account_title)
                .setMessage(message)
                .setPositiveButton(R.string.account_upgrade_accept_title, onClickListener)
                .setNegativeButton(R.string.account_upgrade_decline_title, onClickListener)
                .create();
    }

    public void setOnClickListener(DialogInterface.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
