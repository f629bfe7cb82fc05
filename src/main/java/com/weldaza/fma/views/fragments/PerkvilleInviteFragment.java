/*
 * Lets a member invite a friend by email through a Perkville invite request. onCreate reads the
 * gym's Perkville business ID, username and password from the credentials manager, and picks a
 * refer-a-friend perk from the fragment arguments. onCreateView builds the form, enables the send
 * button only while the email field has text, and shows how many points the member can earn.
 * Tapping send hides the keyboard, shows a modal progress dialog, then builds and executes the
 * request. Its listeners answer with a success or error dialog, and a success returns to the
 * previous screen once the user dismisses it.
 */
package com.weldaza.fma.views.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.PKVErrorCode;
import com.weldaza.fma.model.PKVGenericResponse;
import com.weldaza.fma.model.Perk;
import com.weldaza.fma.model.filters.PerkFilters;
import com.weldaza.fma.server.api.json.perkville.PerkvilleInviteRequest;
import com.weldaza.fma.util.FMAButtonHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import java.util.ArrayList;
import java.util.Locale;

public class PerkvilleInviteFragment extends PerkvilleFragment {

    /**
     * Argument key whose value onCreate casts to an ArrayList of Perk.
     */
    public static final String ARGS_PERKS = "PerkvilleInviteFragment.ARGS_PERKS";

    private String perkvilleUsername;
    /**
     * Empty when no gym settings exist; otherwise the getter's value is turned into a string by
     * concatenation with "".
     */
    private String perkvilleBusinessID;
    private String perkvillePassword;

    private PerkvilleInviteRequest perkvilleAddClientRequest;

    /**
     * Stays null when there are no arguments or no perk passes the refer-a-friend filter, and
     * onCreateView then shows the default earnings text.
     */
    private Perk referFriendPerk;
    private EditText email;
    private TextView pointsToEarn;
    private Button buttonSendEmail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CredentialsManager credentialsManager = getFMAApplication()
                .getCredentialsManager();
        GymSettings settings = null;
        // When gym info is missing, settings stays null: the business ID falls back to "" and the
        // username and password to null.
        if (credentialsManager.getGymInfo() != null) {
            settings = credentialsManager.getGymInfo().getSettings();
        }
        perkvilleBusinessID = settings != null ? "" + settings.getPerkvilleBusinessID() : "";
        perkvilleUsername = settings != null ? settings.getPerkvilleUsername() : null;
        perkvillePassword = settings != null ? settings.getPerkvillePassword() : null;

        referFriendPerk = null;
        Bundle args = getArguments();
        // The break keeps the first matching perk, so any later matches are ignored.
        if (args != null && args.containsKey(ARGS_PERKS)) {
            ArrayList<Perk> perks = (ArrayList<Perk>) args.getSerializable(ARGS_PERKS);
            for (Perk p : perks) {
                if(PerkFilters.filterByTitleReferAFriend(p)) {
                    referFriendPerk = p;
                    break;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_perkville_invite, container,
                false);
        this.email = (EditText) v.findViewById(R.id.invite_email);
        this.pointsToEarn = (TextView) v.findViewById(R.id.pkv_points_to_earn);

        int successColor = ContextCompat.getColor(getContext(), R.color.successAction);
        // One shared listener sends every click through handleButton, which picks the action by
        // view id.
        View.OnClickListener buttonClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                handleButton((Button) v);
            }
        };

        buttonSendEmail = (Button) v.findViewById(R.id.send_email);
        FMAButtonHelper.setButtonBackgroundColor(buttonSendEmail, successColor);
        buttonSendEmail.setOnClickListener(buttonClickListener);
        // Starts disabled because the email field starts empty; the TextWatcher below turns it on.
        buttonSendEmail.setEnabled(false);

        // Tints the envelope icon with the field's default text color at 16dp and places it at the
        // start of the field.
        IconDrawable awesomeIcon = new IconDrawable(getActivity(), FontAwesomeIcons.fa_envelope_o)
                .color(email.getTextColors().getDefaultColor())
                .sizeDp(16);
        email.setCompoundDrawablesWithIntrinsicBounds(awesomeIcon, null, null, null);

        email.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Any text of one or more characters enables sending, with no check on the address
                // format.
                buttonSendEmail.setEnabled(s.length() > 0);
            }
        });

        Gym selectedGym = getFMAApplication().getSelectedGym();
        String locationName = selectedGym.getName();

        if(referFriendPerk != null) {
            // Fills the points of the matched perk and the gym's name into the earnings text.
            pointsToEarn.setText(getString(R.string.pkv_invite_you_earn, referFriendPerk.getPoints(), locationName));
        } else {
            pointsToEarn.setText(getString(R.string.pkv_invite_you_earn_default, locationName));
        }

        return v;
    }

    private void sendInvite() {
        InputMethodManager inputMethodManager =  (InputMethodManager) getActivity().getSystemService(
                Activity.INPUT_METHOD_SERVICE);

        inputMethodManager.hideSoftInputFromWindow(this.email.getWindowToken(), 0);

        CredentialsManager credentialsManager = getFMAApplication().getCredentialsManager();
        // The value from getEmail() is passed as the first address and the typed friend address as
        // the second; this local variable hides the email field, so the field is reached through
        // this.email.
        String email = getEmail();
        String friendEmail = this.email.getText().toString();
        // Joins site ID and location ID with no separator, so site "12" and location "3" give
        // "123"; Locale.US keeps the formatting the same on every device locale.
        String locationID = String.format(Locale.US, "%1$s%2$s", credentialsManager.getGymCredentials().getSiteid(),
                credentialsManager.getGymCredentials().getLocationid());

        // The progress dialog opens before the request, and each result branch below is
        // responsible for closing it.
        getDialogHelper().showModalProgressDialog();

        perkvilleAddClientRequest = new PerkvilleInviteRequest(
                email,
                friendEmail,
                locationID,
                perkvilleBusinessID,
                perkvilleUsername,
                perkvillePassword,
                new Response.Listener<PKVGenericResponse>() {
                    @Override
                    public void onResponse(PKVGenericResponse response) {
                        if (response != null) {
                            getDialogHelper().hideModalProgressDialog();

                            // Three outcomes: success, a failure carrying errors, or any other
                            // non-success reply, which gets the generic failure text.
                            if (response.isSuccess()) {

                                getDialogHelper().showSuccessDialog(getString(R.string.pkv_invite_success), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Assumes the host is a MainNavigationActivity and pops
                                        // back to the previous screen after the success dialog is
                                        // acknowledged.
                                        MainNavigationActivity activity = (MainNavigationActivity) getActivity();
                                        activity.popFragmentStack();
                                    }
                                });
                            } else if (response.isFailure() && response.getErrors() != null && response.getErrors().size() > 0) {
                                // Only the first error's message is shown, even when the reply
                                // lists several.
                                PKVErrorCode error = response.getErrors().get(0);
                                getDialogHelper().showErrorDialog(
                                        getString(R.string.dialog_error_title),
                                        new Throwable(error.getMessage()));
                            } else {
                                getDialogHelper().showErrorDialog(
                                        getString(R.string.dialog_error_title),
                                        new Throwable(getString(R.string.pkv_invite_failed)));
                            }
                        } else {
                            getDialogHelper().showErrorDialog(
                                    getString(R.string.dialog_error_title),
                                    new Throwable(getString(R.string.server_data_error)));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport or HTTP errors from Volley close the progress dialog and show
                        // the error itself.
                        getDialogHelper().hideModalProgressDialog();
                        getDialogHelper().showErrorDialog(error);
                    }
                }
        );
        // Sends the request; the outcome arrives later through the two listeners above.
        perkvilleAddClientRequest.execute();
    }

    private void handleButton(Button b) {
        int id = b.getId();

        switch (id) {
            // Only the send button's id triggers an action; any other id falls to the default case
            // and does nothing.
            case R.id.send_email:
                sendInvite();
                break;
            default:
                break;
        }

    }
}
