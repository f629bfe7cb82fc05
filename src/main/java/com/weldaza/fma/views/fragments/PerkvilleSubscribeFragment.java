/*
 * Subscribes the current user's email to the gym's Perkville business. onCreate reads the business
 * id and API credentials from the gym settings once. onResume shows the email from the inherited
 * getEmail. The send-email button goes through handleButton to subscribeEmail, which sends an
 * add-client request with that email, the user's names and the gym location id. Success closes the
 * screen, failures show an error dialog, and a pending request is cancelled in onDestroy.
 */
package com.weldaza.fma.views.fragments;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.PKVAddClientResponse;
import com.weldaza.fma.model.PKVErrorCode;
import com.weldaza.fma.server.api.json.perkville.PerkvilleAddClientRequest;
import com.weldaza.fma.util.FMAButtonHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

public class PerkvilleSubscribeFragment extends PerkvilleFragment {

    private Button buttonSendEmail;

    private TextView email;

    private PerkvilleAddClientRequest perkvilleAddClientRequest;

    /**
     * Business id and credentials cached by onCreate for later subscribe requests.
     */
    private String perkvilleBusinessID;
    private String perkvilleUsername;
    private String perkvillePassword;

    /**
     * Missing gym settings leave an empty business id and null username and password, which are
     * still sent with the request.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final CredentialsManager credentialsManager = getFMAApplication().getCredentialsManager();

        final GymSettings gymSettings;
        if (credentialsManager.getGymInfo() != null) gymSettings = credentialsManager.getGymInfo().getSettings();
        else gymSettings = null;

        perkvilleBusinessID = (gymSettings != null) ? (gymSettings.getPerkvilleBusinessID() + "") : "";
        perkvilleUsername = (gymSettings != null) ? gymSettings.getPerkvilleUsername() : null;
        perkvillePassword = (gymSettings != null) ? gymSettings.getPerkvillePassword() : null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_perkville_subscribe, container, false);

        email = (TextView) v.findViewById(R.id.email);

        final int successColor = ContextCompat.getColor(getContext(), R.color.successAction);

        // One shared listener that passes the clicked button to handleButton, which picks the
        // action by view id.
        View.OnClickListener buttonClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                handleButton(((Button) v));
            }
        };

        buttonSendEmail = (Button) v.findViewById(R.id.send_email);
        FMAButtonHelper.setButtonBackgroundColor(buttonSendEmail, successColor);
        buttonSendEmail.setOnClickListener(buttonClickListener);

        // Puts a dark gray 16dp envelope icon at the left of the email text.
        Drawable icon = new IconDrawable(getActivity(),
                FontAwesomeIcons.fa_envelope_o).color(Color.rgb(51, 51, 51)).sizeDp(16);
        email.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume so the shown email matches the one that subscribeEmail will
        // send.
        email.setText(getEmail());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling keeps the Volley callbacks from running after the fragment is destroyed.
        if (perkvilleAddClientRequest != null) {
            perkvilleAddClientRequest.cancel();
        }
    }

    private void subscribeEmail() {
        final CredentialsManager credentialsManager = getFMAApplication().getCredentialsManager();
        // Only the location id is sent here, not the site and location pair used for redemption.
        final String midbodyId = credentialsManager.getGymCredentials().getLocationid();

        perkvilleAddClientRequest = new PerkvilleAddClientRequest(getEmail(), getFirstName(), getLastName(), midbodyId, perkvilleBusinessID, perkvilleUsername, perkvillePassword, new Response.Listener<PKVAddClientResponse>() {
            @Override
            public void onResponse(PKVAddClientResponse response) {
                if (response != null) {
                    if (response.isSuccess()) {
                        String message = getString(R.string.pkv_subscription_success);

                        getDialogHelper().showSuccessDialog(message, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final MainNavigationActivity activity = (MainNavigationActivity) getActivity();
                                // Assumes the host is MainNavigationActivity; dismissing the
                                // success dialog removes this screen from the stack.
                                activity.popFragmentStack();
                            }
                        });
                    } else if (response.isFailure() && response.getErrors() != null && response.getErrors().size() > 0) {
                        PKVErrorCode errorCode = response.getErrors().get(0);
                        getDialogHelper().showErrorDialog(new Throwable(errorCode.getMessage()));
                    } else {
                        getDialogHelper().showErrorDialog(new Throwable(getString(R.string.pkv_subscription_failed)));
                    }
                } else {
                    getDialogHelper().showErrorDialog(new Throwable(getString(R.string.pkv_subscription_failed)));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP errors are shown directly from the VolleyError.
                getDialogHelper().showErrorDialog(error);
            }
        });

        perkvilleAddClientRequest.execute();
    }

    /**
     * Only send_email triggers an action; any other id is ignored.
     */
    private void handleButton(Button b) {
        switch (b.getId()) {
            case R.id.send_email:
                subscribeEmail();
                break;
            default:
                break;
        }
    }
}
