package com.weldaza.fma.views.fragments;

import android.content.Context;
import android.support.v4.app.ListFragment;

import com.weldaza.fma.Application;
import com.weldaza.fma.util.DialogHelper;

/**
 * Base list fragment of the app, with the same helpers as {@link FMAFragment}.
 */
public class FMAListFragment extends ListFragment {

    private DialogHelper dialogHelper;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        dialogHelper = new DialogHelper(getActivity());
    }

    public DialogHelper getDialogHelper() {
        return dialogHelper;
    }

    public Application getFMAApplication() {
        return Application.getInstance();
    }
}
