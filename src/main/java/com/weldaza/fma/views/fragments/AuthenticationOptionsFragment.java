/*
 * Entry screen of the authentication flow, offering log in, create account and cancel buttons.
 * Each button gets this fragment as its click listener and a background colour, and onClick tells
 * the buttons apart by reference. For create account and log in, the host activity must be an
 * AuthenticationActivity, because onClick casts to it.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.weldaza.fma.R;
import com.weldaza.fma.util.FMAButtonHelper;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.AuthenticationActivity;

public class AuthenticationOptionsFragment extends FMAFragment implements View.OnClickListener {

    private Button mButtonLogin;
    private Button mButtonCreateAccount;
    private Button mButtonCancel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_authentication_options, container, false);

        mButtonLogin = (Button) v.findViewById(R.id.login);
        mButtonCreateAccount = (Button) v.findViewById(R.id.create_account);
        mButtonCancel = (Button) v.findViewById(R.id.cancel);

        mButtonLogin.setOnClickListener(this);
        mButtonCreateAccount.setOnClickListener(this);
        mButtonCancel.setOnClickListener(this);

        // Login gets the success colour; create account and cancel share the neutral colour.
        FMAButtonHelper.setButtonBackgroundColor(mButtonLogin,
                ContextCompat.getColor(getContext(), R.color.successAction));
        FMAButtonHelper.setButtonBackgroundColor(mButtonCreateAccount,
                ContextCompat.getColor(getContext(), R.color.neutralAction));
        FMAButtonHelper.setButtonBackgroundColor(mButtonCancel,
                ContextCompat.getColor(getContext(), R.color.neutralAction));

        return v;
    }

    @Override
    public void onClick(View v) {
        // Buttons are compared by identity with the fields set in onCreateView. Cancel finishes
        // the whole host activity. Create account asks the activity to switch to the verification
        // step, passing false. Login pushes a login fragment onto the activity's stack.
        if (v == mButtonCancel) {
            getActivity().finish();
        }
        else if (v == mButtonCreateAccount) {
            ((AuthenticationActivity) getActivity()).switchToCreateAccountVerification(false);
        }
        else if (v == mButtonLogin) {
            ((AuthenticationActivity) getActivity()).addFragmentToStack(NavigationActivityHelper.getLoginFragment());
        }
    }
}
