/*
 * Shows a signed-in user whose account is not yet verified a large warning icon above a
 * description, along with a button that asks for the activation link to be sent again. The client
 * domain object is created in onCreate and the dialog helper in onCreateView. The resend listener
 * uses both, showing a success dialog with the email the link went to or an error dialog with the
 * exception. Each time the screen resumes while the current user exists and is still unverified,
 * it asks the domain object to fetch the client again.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.domain.view.ClientViewDomain;
import com.weldaza.fma.util.DialogHelper;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.galrelor.data.services.MBAuth;

public class ActivateYourAccountFragment extends FMAFragment {

    private ClientViewDomain mClientViewDomain;
    private DialogHelper mDialogHelper;



    /**
     * A null bundle is allowed; the fragment is then returned with no arguments attached.
     */
    public static ActivateYourAccountFragment getFragment(Bundle args) {
        ActivateYourAccountFragment fragment = new ActivateYourAccountFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment instance from the shared credentials manager and this fragment;
        // both the resend click and onResume call into it.
        mClientViewDomain = new ClientViewDomain(Application.getInstance().getCredentialsManager(), this, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_activate_your_account, container, false);

        v.findViewById(R.id.resend_activation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResendButtonClick();
            }
        });

        TextView descriptionView = (TextView) v.findViewById(R.id.send_activation_description);
        // A 150dp exclamation icon in the menu text colour, shown above the description through
        // the top compound drawable slot.
        IconDrawable emptyIcon = new IconDrawable(getActivity(), FontAwesomeIcons.fa_exclamation_circle)
                .colorRes(R.color.menuPrimaryText)
                .sizeDp(150);

        descriptionView.setCompoundDrawablesWithIntrinsicBounds(null, emptyIcon, null, null);

        // Needs the activity, so it is made here; the resend callbacks use it, and the button they
        // hang off only exists once this method has run.
        mDialogHelper = new DialogHelper(getActivity());
        return v;
    }

    private void onResendButtonClick() {
        mClientViewDomain.resendActivationLink(new ClientViewDomain.ClientActivationLinkListener() {
            @Override
            public void activationLinkSent(String email) {
                mDialogHelper.showResendActivationLinkSuccess(email);
            }

            @Override
            public void activationLinkFinishedWithError(Exception exception) {
                mDialogHelper.showErrorDialog(exception);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null user skips the fetch, and so does a user who is already verified.
        if (MBAuth.getUser() != null && !MBAuth.getUser().isVerified()) {
            mClientViewDomain.fetchClient();
        }
    }
}
