/*
 * Offers a list of gyms to switch to, plus a button leading to the full location list.
 * onCreateDialog reads the gyms from the arguments and sorts them with a comparator built from the
 * application's selected gym. It then gives them to QuickPickerItemArrayAdapter with this fragment
 * as the adapter's PickerItemListener. The adapter calls itemSelected when a gym is chosen, which
 * closes the dialog and passes the gym id on. It calls itemChecked when a row's favourite flag
 * changes, which updates the Gym and CredentialsManager.
 */
package com.weldaza.fma.views.fragments.dialogs;

import android.app.Dialog;
import android.app.EngageDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.server.api.json.helpers.GymLocationComparator;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.views.fragments.adapters.QuickPickerItemArrayAdapter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the gyms, favourites and the current gym's state first, to switch studio; a star marks a
 * favourite, 'other locations' leads to the full location picker.
 */
public class QuickPickerDialogFragment extends DialogFragment implements QuickPickerItemArrayAdapter.PickerItemListener {
    private static final String ARGS_GYMS = "gyms";

    /**
     * Not set by newInstance; callers must supply it through setListener before the user can pick
     * a gym or press the other-locations button, since both call it without a null check.
     */
    private QuickPickerDialogFragmentListener listener;

    public static QuickPickerDialogFragment newInstance(ArrayList<Gym> gyms) {
        QuickPickerDialogFragment frag = new QuickPickerDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARGS_GYMS, gyms);
        frag.setArguments(args);
        return frag;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Re-sorted every time the dialog is built, with the comparator taking whichever gym the
        // application has selected at that moment.
        ArrayList<Gym> gyms = (ArrayList<Gym>) getArguments().getSerializable(ARGS_GYMS);
        Collections.sort(gyms, GymLocationComparator.getComparatorByFavorite(Application.getInstance().getSelectedGym()));

        EngageDialog.Builder builder = DialogHelper.getDialogBuilder(getActivity());
        // A RecyclerView lays out no rows without a layout manager, so a vertical
        // LinearLayoutManager is set before the adapter.
        RecyclerView list = new RecyclerView(builder.getContext());
        list.setLayoutManager(new LinearLayoutManager(builder.getContext()));
        list.setAdapter(new QuickPickerItemArrayAdapter(builder.getContext(), gyms, this));

        return builder.setTitle(R.string.switch_studio)
                .setView(list)
                .setNeutralButton(R.string.quick_picker_other_locations, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClickOtherLocationsButton();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void itemSelected(Gym selectedItem) {
        // The dialog is dismissed first, then only the gym's id string is passed to the listener,
        // not the Gym object.
        dismiss();
        listener.onSaveGymSelected(selectedItem.getId());
    }

    @Override
    public void itemChecked(QuickPickerItemArrayAdapter adapter, int position, boolean checked) {
        // The Gym in the adapter's list is changed in memory, and the same flag is stored through
        // CredentialsManager by gym id; the list is not re-sorted here.
        Gym gym = adapter.getItem(position);
        gym.setFavorite(checked);
        CredentialsManager.getInstance(getContext()).updateFavorite(gym.getId(), checked);
    }

    public void setListener(QuickPickerDialogFragmentListener listener) {
        this.listener = listener;
    }

    public interface QuickPickerDialogFragmentListener {
        void onSaveGymSelected(String gymId);

        void onClickOtherLocationsButton();
    }
}
