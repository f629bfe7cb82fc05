/*
 * Builds an editable profile form from the fields a CreateAccountViewDomain fetches, fills it from
 * the signed-in client, and sends the edits back through that same domain. The domain answers
 * every request through this fragment's listener callbacks: field list, country list, province
 * list and the update result. A modal progress dialog is shown before each request and hidden in
 * that request's callbacks and in onPause. Country and province data may arrive before or after
 * their widgets are built, so both paths call the shared setUp methods. The edited client survives
 * recreation through the saved state, and a signature screen result is kept in a flag until the
 * next field fetch.
 */
package com.weldaza.fma.views.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.domain.view.CreateAccountViewDomain;
import com.weldaza.fma.domain.view.CreateAccountViewDomain.CreateAccountFields;
import com.weldaza.fma.domain.view.CreateAccountViewDomain.CreateAccountViewListener;
import com.weldaza.fma.domain.view.CreateAccountViewDomain.WorldRegionListener;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.AddOrUpdateClientResponse;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.Location;
import com.weldaza.fma.model.views.createaccount.ValidateBirthDate;
import com.weldaza.fma.util.FMAButtonHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.SignatureEntryActivity;
import com.weldaza.fma.views.widgets.CreateAccountFieldAgreeText;
import com.weldaza.fma.views.widgets.CreateAccountFieldCountry;
import com.weldaza.fma.views.widgets.CreateAccountFieldDate;
import com.weldaza.fma.views.widgets.CreateAccountFieldProvinceSpinner;
import com.weldaza.fma.views.widgets.CreateAccountFieldSpinner;
import com.weldaza.fma.views.widgets.CreateAccountFieldSpinner.FieldSpinnerItem;
import com.weldaza.fma.views.widgets.CreateAccountFieldView;
import com.galrelor.data.services.MBAuth;
import com.galrelor.domain.UserHelper;
import com.galrelor.domain.WorldRegionCountry;
import com.galrelor.domain.WorldRegionProvince;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * A fragment that shows the different fields that can be updated by clients.<br/>
 * This fragment interacts with a {@link CreateAccountViewDomain} to create all the
 * fields the client can edit and to send the updated values to the server.<br/>
 */
public class ProfileUpdateMyInfoFragment extends ProfileAbstractFragment implements CreateAccountViewListener,
        WorldRegionListener {
    /* Keys used to store values to the fragment's saved instance state */
    private static final String SAVED_MODIFIED_CLIENT = "SAVED_MODIFIED_CLIENT";

    /**
     * Receives one widget per field plus header rows; the validation loop reads back only children
     * whose tag is a CreateAccountFields.
     */
    private ViewGroup fieldContainer;
    private CreateAccountViewDomain domain;
    /**
     * Last arrays delivered by the domain callbacks; while null, the matching setUp method does
     * nothing.
     */
    private WorldRegionCountry[] countries;
    private WorldRegionProvince[] provinces;
    /**
     * Client whose values fill the fields: restored from saved state, otherwise loaded in
     * requiredFieldsFetched, and refreshed from the widgets before saving.
     */
    private Client modifiedClient;
    /*
     * This flag is used to determine if the state is part of the form.
     */
    private boolean isStateDisplayed = false;
    /**
     * Widgets kept so that province or country data arriving after the form is built can still be
     * applied.
     */
    private CreateAccountFieldProvinceSpinner provinceView;
    private CreateAccountFieldCountry countryView;
    /**
     * Position in countries whose name is used when the Country field has no stored value.
     */
    private int defaultCountryIndex;
    /**
     * Set by onActivityResult when the signature screen returns RESULT_OK, cleared on
     * RESULT_CANCELED, and consumed by checkSignatureSuccess.
     */
    private boolean signatureSucceeded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Application app = getFMAApplication();
        CredentialsManager credentialsManager = app.getCredentialsManager();

        // The fragment is both the field/update listener here and, on the next line, the
        // country/province listener, so every domain result comes back through its overrides.
        domain = new CreateAccountViewDomain(credentialsManager, this);
        domain.setWorldRegionListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_create_account, container, false);

        fieldContainer = (ViewGroup) v.findViewById(R.id.field_container);

        Button updateAccount = (Button) v.findViewById(R.id.create_account);
        updateAccount.setText(R.string.profile_updatemyinfo_update_account);
        FMAButtonHelper.setButtonBackgroundColor(updateAccount, ContextCompat.getColor(getContext(), R.color.successAction));
        updateAccount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onUpdateAccountClick();
            }
        });

        // A restored client makes requiredFieldsFetched skip loading from CredentialsManager, so
        // edits made before recreation are kept.
        if (savedInstanceState != null) {
            modifiedClient = savedInstanceState.getParcelable(SAVED_MODIFIED_CLIENT);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Countries are requested again on every resume, including after onPause has cancelled the
        // domain's requests.
        domain.retrieveCountries();
    }

    protected void onUpdateAccountClick() {
        hideKeyboard();

        String title = getString(R.string.profile_updatemyinfo_update_account);
        String message = getString(R.string.profile_updatemyinfo_confirmation_message);
        getDialogHelper().showAlertYesNoDialog(title, message, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button proceeds; any other answer just closes the dialog.
                if (which == DialogInterface.BUTTON_POSITIVE) {

                    // When validation passes, the birth date is checked only if that field is
                    // required; a failing age shows an error and nothing is sent.
                    if (domain.validateFields()) {

                        // make sure the user's age is valid
                        if ((CreateAccountViewDomain.CreateAccountFields.BirthDate.isRequired()) && (!ValidateBirthDate
                                .validateAge(CreateAccountViewDomain.CreateAccountFields.BirthDate.getInfo()))) {
                            ApplicationException appException = new ApplicationException(
                                    getString(R.string.create_account_birthday_validation_error));
                            getDialogHelper().showErrorDialog(appException);
                        } else {
                            sendInfoToServer();
                        }

                    } else {

                        // Collects one line per invalid field found in the container; for example,
                        // two invalid fields give two lines inserted into the invalid-fields
                        // message. Fields removed from the form are not reported.
                        StringBuilder requiredMessages = new StringBuilder();

                        for (int i = 0; i < fieldContainer.getChildCount(); ++i) {
                            View v = fieldContainer.getChildAt(i);
                            Object tag = v.getTag();
                            if (tag instanceof CreateAccountViewDomain.CreateAccountFields) {
                                CreateAccountViewDomain.CreateAccountFields field = (CreateAccountViewDomain.CreateAccountFields) tag;

                                if (v instanceof CreateAccountFieldView) {
                                    // Passing false also clears an earlier invalid mark from a
                                    // field that is now valid; fields with hideValidation are
                                    // never marked, though they are still listed.
                                    boolean isViewFieldAsInvalid = !field.isValid() && !field.hideValidation();
                                    ((CreateAccountFieldView) v).setFieldViewAsInvalid(isViewFieldAsInvalid);
                                }

                                if (!field.isValid()) {
                                    requiredMessages.append(getString(field.getRequiredMessageResource()));
                                    requiredMessages.append("\n");
                                }
                            }

                        }

                        ApplicationException appException = new ApplicationException(
                                getString(R.string.create_account_invalid_fields, requiredMessages.toString()));
                        getDialogHelper().showErrorDialog(appException);
                    }
                }

            }

        });

    }

    private void sendInfoToServer() {
        // The dialog is hidden by the update result callbacks or by onPause.
        getDialogHelper().showModalProgressDialog();

        domain.execUpdateClientRequests();
    }

    @Override
    protected void initialSetup() {
        // The container is emptied first because requiredFieldsFetched only appends, so a repeated
        // setup would otherwise duplicate every widget.
        fieldContainer.removeAllViews();
        domain.fetchCreateAccountInfo();
        getDialogHelper().showModalProgressDialog();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides any dialog left by a pending request and cancels the domain's requests; onResume
        // requests countries again.
        getDialogHelper().hideModalProgressDialog();

        domain.cancelRequests();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Copies the current widget values into the client before it is parcelled, so onCreateView
        // can restore them.
        domain.updateClientWithFieldValues(modifiedClient);
        outState.putParcelable(SAVED_MODIFIED_CLIENT, modifiedClient);
    }

    /**
     * Keeps the ten listed fields and drops every other constant, setting it not required first so
     * the removed fields are not counted as required. Removal goes through the iterator, the
     * supported way to remove during iteration.
     */
    private void removeSubscriberOnlyFields(List<CreateAccountFields> fields) {
        for (Iterator<CreateAccountFields> iter = fields.iterator(); iter.hasNext();) {
            CreateAccountFields field = iter.next();
            switch (field) {
                /*
                 * the following field are all editable by subscribers, if properly
                 * configured from the website, so we can leave these as they are
                 */
                case FirstName:
                case LastName:
                case Gender:
                case AddressLine1:
                case City:
                case Country:
                case State:
                case BirthDate:
                case EmailOptIn:
                case MobilePhone:
                    break;
                /*
                 * anything else, whether known or unknown, is set to not required
                 * and removed from the form.
                 */
                default:
                    field.setRequired(false);
                    iter.remove();
                    break;
            }
        }
    }

    @Override
    public void requiredFieldsFetched(List<CreateAccountFields> fields) {
        // The client is loaded only when none was restored: first from CredentialsManager; if
        // there is none there and MBAuth has a user, one is built from that user and the form is
        // cut down to the subscriber fields.
        if (modifiedClient == null) {
            // get the most updated client object from Credentials Manager
            CredentialsManager credentialsManager = getFMAApplication().getCredentialsManager();
            modifiedClient = credentialsManager.getClient();

            if (modifiedClient == null && MBAuth.getUser() != null) {
                modifiedClient = UserHelper.clientFromUser(MBAuth.getUser(), modifiedClient);
                removeSubscriberOnlyFields(fields);
            }
        }

        // Must run before updateFieldValuesWithClient so a signature accepted earlier shows in the
        // liability release field.
        checkSignatureSuccess();
        domain.updateFieldValuesWithClient(modifiedClient);
        // Each field creates its own widget; some kinds get extra setup or a header row first, and
        // any non-null widget is appended after that header.
        for (CreateAccountFields field : fields) {

            View view = field.createWidgetView(getActivity());

            // Setup referral spinner options
            if (field.equals(CreateAccountFields.ReferredBy)) {
                CreateAccountFieldSpinner v = (CreateAccountFieldSpinner) view;
                v.setStringItems(domain.getReferralOptions());
                // The stored value is applied after the items exist so it can be matched to one of
                // them.
                v.setWidgetValue(CreateAccountFields.ReferredBy.getInfo().getValue());

            } else if (field.equals(CreateAccountFields.HomeLocation)) {
                CreateAccountFieldSpinner v = (CreateAccountFieldSpinner) view;
                // Each location shows its name and uses its id as a string value, matching the
                // HomeLocation value format.
                List<CreateAccountFieldSpinner.FieldSpinnerItem> spinnerItems = new ArrayList<CreateAccountFieldSpinner.FieldSpinnerItem>();
                for (Location location : domain.getAvailableHomeLocations()) {
                    FieldSpinnerItem spinnerItem = new FieldSpinnerItem();
                    spinnerItem.setName(location.getName());
                    spinnerItem.setValue(String.valueOf(location.getId()));
                    spinnerItems.add(spinnerItem);
                }
                v.setItems(spinnerItems);
                v.setWidgetValue(CreateAccountFields.HomeLocation.getInfo().getValue());

            } else if (field.equals(CreateAccountFields.BirthDate)) {
                // Parses the stored value as yyyy-MM-dd, e.g. "1990-05-17" becomes 17 May 1990; if
                // parsing fails the calendar keeps the current date.
                Calendar birthdate = java.util.Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                try {
                    birthdate.setTime(sdf.parse(CreateAccountFields.BirthDate.getInfo().getValue()));
                } catch (ParseException e) {
                    // keep the current date as default when the stored birthdate can't be parsed
                    Timber.e("Failed to parse birthdate");
                }

                ((CreateAccountFieldDate) view).setDialogHelper(getDialogHelper());
                ((CreateAccountFieldDate) view).setDefaultDate(birthdate);
                ((CreateAccountFieldDate) view).updateDialogListener();
            } else if (field.equals(CreateAccountViewDomain.CreateAccountFields.EmergencyContactInfoName)) {
                // Only a header row is added here; the field's own widget is appended below it by
                // the common step after the branches.
                View v = getActivity().getLayoutInflater().inflate(R.layout.appointment_header_row, fieldContainer,
                        false);
                TextView textView = (TextView) v.findViewById(android.R.id.text1);
                textView.setText(R.string.create_account_label_emergency_contact_info_header);
                fieldContainer.addView(v);
            } else if (field.equals(CreateAccountFields.LiabilityRelease)) {
                View headerRow = getActivity().getLayoutInflater().inflate(R.layout.appointment_header_row,
                        fieldContainer, false);
                TextView textView = (TextView) headerRow.findViewById(android.R.id.text1);
                textView.setText(R.string.create_account_label_liability_release);
                fieldContainer.addView(headerRow);

                // Explicitly cast to CreateAccountFieldAgreeText
                final GymCredentials credentials = CredentialsManager.getInstance(getContext()).getGymCredentials();
                CreateAccountFieldAgreeText v = (CreateAccountFieldAgreeText) view;
                v.setAgreementText(domain.getLiabilityRelease().getText());

                // Button to go to signature entry page
                v.setSignatureOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(getContext(), SignatureEntryActivity.class);
                        Bundle data = new Bundle();
                        data.putParcelable("KEY_BUNDLE_LIABILITY_RELEASE",
                                domain.getLiabilityRelease());
                        data.putInt("KEY_BUNDLE_SITEID", Integer.valueOf(credentials.getSiteid()));
                        i.putExtras(data);
                        // Request code 900 is the one onActivityResult checks.
                        startActivityForResult(i, 900);
                    }
                });
            } else if (field.equals(CreateAccountViewDomain.CreateAccountFields.State)) {
                // Marks that the form has a State field, which allows a country change to request
                // provinces.
                isStateDisplayed = true;
                provinceView = (CreateAccountFieldProvinceSpinner) view;
                // Applies province data right away if it has already arrived; otherwise
                // provincesRetrieved applies it later.
                setUpProvinceView();
            } else if (field.equals(CreateAccountViewDomain.CreateAccountFields.Country)) {
                countryView = (CreateAccountFieldCountry) view;
                // Applies the country list right away if it has already arrived; otherwise
                // countriesRetrieved applies it later.
                setUpCountryView();
            }

            if (view != null) {
                fieldContainer.addView(view);
            }
        }

        // Hides the dialog shown by initialSetup.
        getDialogHelper().hideModalProgressDialog();
    }

    /**
     * Uses each country name as both label and value. The stored field value wins over the
     * default: for countries [A, B, C] with defaultCountryIndex 2 and no stored value, "C" is
     * selected; with neither, the selection is left alone. The change listener is attached after
     * the initial value is set.
     */
    private void setUpCountryView() {
        if (countryView != null && countries != null) {
            List<FieldSpinnerItem> spinnerItems = new ArrayList<FieldSpinnerItem>();
            String defaultValue = "";
            int i = 0;
            for (WorldRegionCountry country : countries) {
                FieldSpinnerItem spinnerItem = new FieldSpinnerItem();
                spinnerItem.setName(country.getName());
                spinnerItem.setValue(country.getName());
                spinnerItems.add(spinnerItem);
                if (i == defaultCountryIndex) {
                    defaultValue = country.getName();
                }
                i++;
            }
            countryView.setItems(spinnerItems);
            countryView.setCountries(countries);

            String currentValue = CreateAccountViewDomain.CreateAccountFields.Country.getInfo().getValue();
            if (currentValue != null && !currentValue.isEmpty()) {
                countryView.setWidgetValue(currentValue);
            } else if (!defaultValue.isEmpty()) {
                countryView.setWidgetValue(defaultValue);
            }
            countryView.setOnCountryChangedListener(this);
        }
    }

    private void setUpProvinceView() {
        if (provinceView != null && provinces != null) {
            provinceView.setUpProvinces(provinces);
            // An empty province list sets an empty value instead of the stored State value.
            provinceView.setWidgetValue(provinces.length > 0 ? CreateAccountFields.State.getInfo().getValue() : "");
        }
    }

    @Override
    public void requiredFieldsEndedWithErrors(Exception exception) {
        getDialogHelper().hideModalProgressDialog();
        getDialogHelper().showErrorDialog(exception);
    }

    @Override
    public void countriesRetrieved(WorldRegionCountry[] countries, int defaultIndex) {
        getDialogHelper().hideModalProgressDialog();
        // Kept so a country widget built later by requiredFieldsFetched can still be filled.
        this.countries = countries;
        this.defaultCountryIndex = defaultIndex;

        setUpCountryView();
    }

    @Override
    public void countriesRetrievedWithError(Exception exception) {
        getDialogHelper().hideModalProgressDialog();
        getDialogHelper().showConnectionErrorDialog();
    }

    @Override
    public void onCountryChanged(WorldRegionCountry country) {
        // Provinces are requested only when the form has a State field; the dialog shown here is
        // hidden by either province callback.
        if (isStateDisplayed) {
            domain.retrieveProvinces(country);
            getDialogHelper().showModalProgressDialog();
        }
    }

    @Override
    public void provincesRetrieved(WorldRegionProvince[] provinces) {
        getDialogHelper().hideModalProgressDialog();
        this.provinces = provinces;

        setUpProvinceView();
    }

    @Override
    public void provincesRetrievedWithError(Exception exception) {
        getDialogHelper().hideModalProgressDialog();
        getDialogHelper().showConnectionErrorDialog();
    }

    @Override
    public void asyncAddOrUpdateClientsRequestFinished(AddOrUpdateClientResponse response) {
        getDialogHelper().hideModalProgressDialog();
        // On success, confirming the dialog pops the stack back to the screen marked
        // FRAGMENT_SUCCESS; on failure, the response's humanized message is inserted into the
        // update error text.
        if (response.isSuccess()) {
            getDialogHelper().showSuccessDialog(
                    getString(R.string.profile_updatemyinfo_success),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // pop the stack all the way back to home screen when client
                            // acknowledges the success of updating client data
                            ((MainNavigationActivity) getActivity()).popFragmentStack(MainNavigationActivity.FRAGMENT_SUCCESS);
                        }
                    });
        } else {
            String errorMsg = getString(response.getHumanizedMessageResource());
            ApplicationException e = new ApplicationException(getString(R.string.profile_updatemyinfo_error_updating,
                    errorMsg));
            getDialogHelper().showErrorDialog(e);
        }
    }

    @Override
    public void asyncAddOrUpdateClientsRequestFinishedWithErrors(Exception exception) {
        getDialogHelper().hideModalProgressDialog();
        getDialogHelper().showConnectionErrorDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 900 matters: RESULT_OK sets the flag, RESULT_CANCELED clears it, and any
        // other result leaves it unchanged.
        if (requestCode == 900) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    signatureSucceeded = true;
                    break;
                case Activity.RESULT_CANCELED:
                    signatureSucceeded = false;
                    break;
                case Activity.RESULT_FIRST_USER:
                default:
                    break;
            }
        }
    }

    private void checkSignatureSuccess() {
        // Applied only when a client exists, and the flag is then reset so it is applied once;
        // since it is called only from requiredFieldsFetched, it takes effect at the next field
        // fetch.
        if (signatureSucceeded && modifiedClient != null) {
            modifiedClient.setLiabilityRelease(true);
            signatureSucceeded = false;
        }
    }
}
