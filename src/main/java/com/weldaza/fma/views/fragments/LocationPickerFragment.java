/*
 * Lets the user pick a gym through three linked spinners for country, state and studio, built from
 * the gyms held by the credentials manager, then stores the chosen gym id and runs a chain of
 * requests that ends on the main navigation screen. Saving clears the stored gym, sets the new id,
 * registers the device for push messages, shows a modal progress dialog and asks the location-info
 * domain for studio information. From there the domain callbacks set the order. Finished studio
 * info leads to a subscriber-client fetch, and validation results lead to a core-software location
 * fetch, with an access token fetched first for anonymous or failed-connect results. The
 * core-software result opens the main activity. A request error hides the dialog and shows an
 * error dialog whose positive button finishes the activity.
 */
package com.weldaza.fma.views.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.domain.view.ClientViewDomain;
import com.weldaza.fma.domain.view.LocationInfoViewDomain;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.util.FMAButtonHelper;
import com.weldaza.fma.util.GCMHelper;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.widgets.SelectionHierarchyBuilder;
import com.weldaza.fma.views.widgets.SelectionItem;
import com.weldaza.fma.views.widgets.SmartSpinner;
import com.galrelor.data.services.MBAuth;
import com.galrelor.data.services.http.services.MbDataService;
import com.galrelor.domain.EngageUser;
import com.galrelor.domain.Token;
import com.galrelor.domain.User;

import java.util.List;

public class LocationPickerFragment extends FMAFragment implements ClientViewDomain.ClientViewDomainListener, LocationInfoViewDomain.LocationInfoViewDomainListener {
    private ClientViewDomain mValidateDomain;
    private LocationInfoViewDomain mLocationInfoDomain;
    private CredentialsManager credentialsManager;
    /**
     * Set by the studio spinner listener or by the single-gym shortcut; the save button does
     * nothing while it is still null.
     */
    private String selectedGymId;
    private Button saveButton;

    public static LocationPickerFragment newInstance() {
        LocationPickerFragment f = new LocationPickerFragment();

        Bundle args = new Bundle();
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_location_picker, container, false);
        credentialsManager = getFMAApplication().getCredentialsManager();
        List<Gym> gyms = credentialsManager.getGyms();

        // Save location
        saveButton = (Button) v.findViewById(R.id.save_location);
        // Starts disabled so nothing can be saved before a studio row with a gym is chosen.
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedGymId != null) {
                    onSaveGymSelected(selectedGymId);
                }
            }
        });


        // Country
        SmartSpinner countrySpinner = (SmartSpinner) v.findViewById(R.id.country);

        // State
        SmartSpinner stateSpinner = (SmartSpinner) v.findViewById(R.id.state);

        // Studio Name
        SmartSpinner studioSpinner = (SmartSpinner) v.findViewById(R.id.studio);

        // Link the spinners together.
        countrySpinner.setNextSmartSpinner(stateSpinner);
        countrySpinner.setVisibleOnlyWithMultipleItems(true);
        countrySpinner.setHint(R.string.spinner_country_hint);
        stateSpinner.setNextSmartSpinner(studioSpinner);
        stateSpinner.setVisibleOnlyWithMultipleItems(true);
        stateSpinner.setHint(R.string.spinner_state_hint);
        studioSpinner.setHint(R.string.spinner_studio_hint);
        studioSpinner.setOnItemSelectedListener(createOnGymItemSelectedListener());

        // Build the Gym hierarchy from the list of gyms. This builder
        // builds the entire hierarchy.
        List<SelectionItem> items = SelectionHierarchyBuilder.buildSelectionHierarchy(gyms);
        countrySpinner.setSelectionItems(items); // Once the rest of the hierarchy is linked, use the root ViewGroup (Country) to populate all levels of the hieararchy.

        FMAButtonHelper.setButtonBackgroundColor(saveButton, ContextCompat.getColor(getContext(), R.color.primaryAction));

        // Both domains are built before the single-gym shortcut below, because that shortcut calls
        // onSaveGymSelected, which uses mLocationInfoDomain.
        mLocationInfoDomain = new LocationInfoViewDomain(credentialsManager, this);
        mLocationInfoDomain.onCreate(savedInstanceState);

        mValidateDomain = new ClientViewDomain(credentialsManager, this, this);
        mValidateDomain.onCreate(savedInstanceState);

        // With exactly one gym the save runs at once, without the user pressing the button; with
        // zero gyms the picker simply waits, and get(0) is never reached.
        if (gyms.size() == 1) {
            // If the user only has one location, select it right away.
            selectedGymId = gyms.get(0).getId();
            onSaveGymSelected(selectedGymId);
        }

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passes the pause on to the location domain and hides the progress dialog so it does not
        // stay up after the fragment leaves the screen.
        mLocationInfoDomain.onPause();
        getDialogHelper().hideModalProgressDialog();
    }

    protected void onSaveGymSelected(String gymId) {
        // clearGym runs before setGymId so the clear cannot wipe the newly set id.
        credentialsManager.clearGym();
        credentialsManager.setGymId(gymId);

        // When MBAuth has no user, an empty client id is still passed on to device registration.
        String clientID = "";
        User oAuthUser = MBAuth.getUser();
        if (oAuthUser != null) {
            clientID = String.valueOf(oAuthUser.getId());
        }

        GCMHelper.registerDevice(getActivity(), clientID, false);

        // The dialog stays up through the whole request chain; it is hidden in
        // onServerRequestError or onPause, and the success path ends by starting the main
        // activity.
        getDialogHelper().showModalProgressDialog();
        mLocationInfoDomain.fetchEngageStudioInformation(gymId);
    }

    private AdapterView.OnItemSelectedListener createOnGymItemSelectedListener() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Remember the selected gym so it can be saved.
                saveButton.setEnabled(true);

                // Each spinner row is a SelectionItem whose tag holds the Gym; a null tag counts
                // as no selection.
                Gym gym = (Gym) ((SelectionItem)parent.getItemAtPosition(pos)).getTag();
                if (gym != null) {
                    selectedGymId = gym.getId();
                } else {
                    // A row without a gym disables the button again but leaves selectedGymId at
                    // its previous value.
                    onNothingSelected(parent);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                saveButton.setEnabled(false);
            }
        };
    }

    /**
     * This callback and the others below with empty bodies are part of the listener contracts but
     * need no action in this fragment.
     */
    @Override
    public void validationWillStart() {

    }

    @Override
    public void validationSubscriberFinished(Client mboClient, Exception exception) {
        // Continues to the core-software fetch whether or not validation returned an exception.
        mLocationInfoDomain.fetchLocationInfoFromCoreSoftware();
    }

    @Override
    public void validationAnonymous() {
        // For an anonymous result, an access token is requested and stored through MBAuth before
        // the core-software fetch; a failed token request ends in the error dialog.
        MbDataService
                .getServiceInstance()
                .loadTokenService()
                .getAccessToken(new Response.Listener<Token>() {
                    @Override
                    public void onResponse(Token response) {
                        MBAuth.setAccessToken(response);
                        mLocationInfoDomain.fetchLocationInfoFromCoreSoftware();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onServerRequestError(error);
                    }
                });
    }

    @Override
    public void validationConnectFinished(User user, Exception exception) {
        // A failed connect takes the same token-then-fetch path as the anonymous case; a
        // successful one moves on to fetching the subscriber client.
        if(exception != null) {
            MbDataService
                    .getServiceInstance()
                    .loadTokenService()
                    .getAccessToken(new Response.Listener<Token>() {
                        @Override
                        public void onResponse(Token response) {
                            MBAuth.setAccessToken(response);
                            mLocationInfoDomain.fetchLocationInfoFromCoreSoftware();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            onServerRequestError(error);
                        }
                    });
        } else {
            mValidateDomain.fetchSubscriberClient();
        }
    }

    @Override
    public void prepareForConversion(String username, String password, EngageUser model) {
        // Conversion details are not used here; the chain goes straight on to the core-software
        // fetch.
        mLocationInfoDomain.fetchLocationInfoFromCoreSoftware();
    }

    @Override
    public void validationUsernameChangeRequest(User engageUser, String engageUserPassword) {

    }

    @Override
    public void validationEmailDoesntExist(String username, String password) {

    }

    @Override
    public void validationAccountAlreadyExists(String email) {

    }

    @Override
    public void facebookLoginWillStart() {

    }

    @Override
    public void facebookLoginFinishedWithNotLinkedResult(String token) {

    }

    @Override
    public void facebookSignUpFinishedWithError(Exception error) {
    }

    @Override
    public void weakPasswordDetected(String username, String inputtedPassword, EngageUser model) {
    }

    @Override
    public void locationEngageInfoRequestFinished(CredentialsManager credentialsManager) {
        // Studio info is followed by subscriber validation, whose callbacks above choose the next
        // step.
        mValidateDomain.fetchSubscriberClient();
    }

    @Override
    public void locationMBOInfoRequestFinished(CredentialsManager credentialManager) {
        // Last step of the chain: the main navigation activity starts.
        goNextStep();
    }

    @Override
    public void locationInfoRequestFinishedWithErrors(Exception error) {
        onServerRequestError(error);
    }

    private void onServerRequestError(Exception error) {
        getDialogHelper().hideModalProgressDialog();
        // Only the positive button finishes the hosting activity; any other button is ignored
        // here.
        getDialogHelper().showErrorDialog(error, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        getActivity().finish();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void goNextStep() {
        // Go to main application
        NavigationActivityHelper.startMainNavigationActivity(getActivity().getApplication(), null);
    }
}
