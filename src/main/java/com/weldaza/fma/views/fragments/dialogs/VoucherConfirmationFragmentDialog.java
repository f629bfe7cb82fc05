/*
 * Asks the user to confirm redeeming a perk, using a PKVEntity and a Perk passed as Serializable
 * arguments. The message format receives four values: the perk's points, its title, the entity's
 * balance and that balance minus the points. Example: a balance of 500 and a perk worth 120 points
 * show 500 and 380. OK and Cancel both go to the listener given to newInstance, which tells them
 * apart by the which argument.
 */
package com.weldaza.fma.views.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.weldaza.fma.R;
import com.weldaza.fma.model.PKVEntity;
import com.weldaza.fma.model.Perk;
import com.weldaza.fma.util.DialogHelper;

/**
 * Asks the user to confirm redeeming a perk, showing its points and the balance left afterwards.
 */
public class VoucherConfirmationFragmentDialog extends DialogFragment {
    private static final String ARGS_TITLE = "title";
    private static final String ARGS_ENTITY = "entity";
    private static final String ARGS_PERK = "perk";

    /**
     * Kept in a field, not the Bundle; passed to both buttons when the dialog is built.
     */
    private DialogInterface.OnClickListener onClickListener;

    public static VoucherConfirmationFragmentDialog newInstance(int titleResId, PKVEntity entity, Perk perk,
                                                                DialogInterface.OnClickListener listener) {
        VoucherConfirmationFragmentDialog frag = new VoucherConfirmationFragmentDialog();
        Bundle args = new Bundle();
        args.putInt(ARGS_TITLE, titleResId);
        args.putSerializable(ARGS_ENTITY, entity);
        args.putSerializable(ARGS_PERK, perk);
        frag.setArguments(args);
        frag.onClickListener = listener;
        return frag;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle b = getArguments();
        PKVEntity entity = (PKVEntity) b.getSerializable(ARGS_ENTITY);
        Perk perk = (Perk) b.getSerializable(ARGS_PERK);
        // Read once and used both as the shown cost and to compute the balance left after
        // redeeming.
        int points = perk.getPoints();

        return DialogHelper.getDialogBuilder(getActivity())
                .setTitle(b.getInt(ARGS_TITLE))
                .setMessage(getString(R.string.pkv_voucher_confirmation_message, points, perk.getTitle(),
                        entity.getBalance(), entity.getBalance() - points))
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .create();
    }
}
