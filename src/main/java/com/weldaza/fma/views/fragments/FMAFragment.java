/*
 * Gives each subclass a DialogHelper made for its host activity on attach, the Application
 * singleton, and a way to hide the soft keyboard.
 */
package com.weldaza.fma.views.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.weldaza.fma.Application;
import com.weldaza.fma.util.DialogHelper;

/**
 * Base fragment of the app: gives its subclasses the dialog helper of their activity and the application.
 */
public class FMAFragment extends Fragment {

    private DialogHelper dialogHelper;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created on attach, so getDialogHelper returns null before the fragment is first
        // attached.
        dialogHelper = new DialogHelper(getActivity());
    }

    public DialogHelper getDialogHelper() {
        return dialogHelper;
    }

    public Application getFMAApplication() {
        return Application.getInstance();
    }

    public void hideKeyboard() {
        View focused = getActivity().getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (focused != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }
}
