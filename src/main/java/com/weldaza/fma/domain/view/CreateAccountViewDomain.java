/*
 * Drives an account create/update form whose fields are the constants of a nested enum, each
 * holding its own value, required flag, validator and widget class. Because enum constants are
 * single shared objects, this field state outlives any one domain instance.
 * `fetchCreateAccountInfo` resets the fields and starts server lookups for home locations,
 * liability release and required client fields. The required-fields response may start a referral
 * lookup, and the caller's `retrieveCountries` supplies the country step. Each lookup sets a done
 * flag, and once all five are set the listener gets the required fields or an error. Submission
 * copies field values into a client or user and sends them to the server.
 */
package com.weldaza.fma.domain.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.model.AddOrUpdateClientResponse;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.ClientHelper;
import com.weldaza.fma.model.GetClientReferralTypesResponse;
import com.weldaza.fma.model.GetLocationsResponse;
import com.weldaza.fma.model.GetRequiredClientFieldsResponse;
import com.weldaza.fma.model.Location;
import com.weldaza.fma.model.views.CreateAccountFieldInfo;
import com.weldaza.fma.model.views.ValidateField;
import com.weldaza.fma.model.views.createaccount.ValidateBirthDate;
import com.weldaza.fma.model.views.createaccount.ValidateBoolean;
import com.weldaza.fma.model.views.createaccount.ValidateEmptyText;
import com.weldaza.fma.model.views.createaccount.ValidateNull;
import com.weldaza.fma.server.api.xml.AsyncAddOrUpdateClientRequest;
import com.weldaza.fma.server.api.xml.AsyncGetClientReferralTypesRequest;
import com.weldaza.fma.server.api.xml.AsyncGetLocationsRequest;
import com.weldaza.fma.server.api.xml.AsyncGetRequiredClientFieldsRequest;
import com.weldaza.fma.views.widgets.CreateAccountFieldAgreeText;
import com.weldaza.fma.views.widgets.CreateAccountFieldCheckbox;
import com.weldaza.fma.views.widgets.CreateAccountFieldCountry;
import com.weldaza.fma.views.widgets.CreateAccountFieldDate;
import com.weldaza.fma.views.widgets.CreateAccountFieldGender;
import com.weldaza.fma.views.widgets.CreateAccountFieldLength50;
import com.weldaza.fma.views.widgets.CreateAccountFieldName;
import com.weldaza.fma.views.widgets.CreateAccountFieldPhoneNumber;
import com.weldaza.fma.views.widgets.CreateAccountFieldPostalCode;
import com.weldaza.fma.views.widgets.CreateAccountFieldProvinceSpinner;
import com.weldaza.fma.views.widgets.CreateAccountFieldSpinner;
import com.weldaza.fma.views.widgets.CreateAccountFieldText;
import com.weldaza.fma.views.widgets.CreateAccountFieldView;
import com.galrelor.data.services.MBAuth;
import com.galrelor.data.services.http.services.MbDataService;
import com.galrelor.domain.LiabilityRelease;
import com.galrelor.domain.User;
import com.galrelor.domain.UserHelper;
import com.galrelor.domain.WorldRegionCountry;
import com.galrelor.domain.WorldRegionProvince;

import java.lang.reflect.Constructor;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

/**
 * Holds the lookup results and in-flight requests for one form session, while the field values
 * themselves live in the shared enum.
 */
public class CreateAccountViewDomain extends ViewDomain {

    /**
     * Each of these keys is matched against the names in the required-client-fields response to
     * decide which enum fields to mark required.
     */
    private static final String EMERG_CONTACT = "EmergContact";
    private static final String MIDDLE_NAME = "MiddleName";
    private static final String ADDRESS_LINE = "AddressLine1";
    private static final String CITY = "City";
    private static final String STATE = "State";
    private static final String POSTAL_CODE = "PostalCode";
    private static final String HOME_PHONE = "HomePhone";
    private static final String MOBILE_PHONE = "MobilePhone";
    private static final String WORK_PHONE = "WorkPhone";
    private static final String BIRTH_DATE = "BirthDate";
    private static final String REFERRED_BY = "ReferredBy";
    private static final String IS_MALE = "IsMale";

    /**
     * Supplies the stored client, gym credentials, site settings and subscriber status that the
     * lookups and submissions read.
     */
    private CredentialsManager credentialsManager;
    /**
     * Stays null until the liability lookup succeeds, and `callListener` treats null as a failed
     * setup.
     */
    private LiabilityRelease liabilityRelease;

    private CreateAccountViewListener listener;

    /**
     * Set when the server lists State as required; `updateClientWithFieldValues` then writes an
     * empty state for a null value. `resetFieldValues` does not clear it.
     */
    private boolean isStateRequired = false;
    /**
     * The five flags below are ANDed by `didAllRequestsFinish`; required-field completion is
     * reported only when every one is true.
     */
    private boolean isClientReferralRequestDone = false;
    private boolean isRequiredClientFieldsRequestDone = false;
    private boolean isLiabilityInfoRequestDone = false;
    /**
     * Only `retrieveCountries` sets this flag, so setup cannot complete until a country response
     * arrives after the last reset.
     */
    private boolean isCountryRequestDone = false;
    private boolean isGetLocationsRequestDone = false;

    private AsyncGetLocationsRequest mAsyncGetLocationsRequest;
    private AsyncGetRequiredClientFieldsRequest asyncGetRequiredClientFieldsRequest;
    private AsyncAddOrUpdateClientRequest asyncAddOrUpdateClientsRequest;
    private AsyncGetClientReferralTypesRequest asyncGetClientReferralTypesRequest;
    /**
     * Contents are replaced on each referral response; the getter hands out this same list, so
     * callers see later updates.
     */
    private List<String> referralOptions = new ArrayList<>();
    /**
     * Contents are replaced on each locations response and cleared on error; the getter returns
     * this same list.
     */
    private List<Location> availableHomeLocations = new ArrayList<>();
    private WorldRegionListener worldRegionListener;
    /**
     * These Volley requests are kept so that a repeat call or `cancelRequests` can cancel the one
     * still in flight.
     */
    private Request<WorldRegionProvince[]> provinceRequest;
    private Request<WorldRegionCountry[]> countryRequest;
    private Request<Void> updateUserDataRequest;

    /**
     * Resetting here also clears values and required flags left in the shared enum by any earlier
     * screen or instance.
     */
    public CreateAccountViewDomain(CredentialsManager credentialsManager,
                                   CreateAccountViewListener listener) {
        this.credentialsManager = credentialsManager;
        this.listener = listener;
        resetFieldValues();
    }

    /**
     * Cancels and drops every outstanding request so no callback fires into a closed screen. The
     * done flags are left as they are.
     */
    public void cancelRequests() {
        if (asyncGetRequiredClientFieldsRequest != null) {
            asyncGetRequiredClientFieldsRequest.cancel();
            asyncGetRequiredClientFieldsRequest = null;
        }
        if (asyncAddOrUpdateClientsRequest != null) {
            asyncAddOrUpdateClientsRequest.cancel();
            asyncAddOrUpdateClientsRequest = null;
        }
        if (asyncGetClientReferralTypesRequest != null) {
            asyncGetClientReferralTypesRequest.cancel();
            asyncGetClientReferralTypesRequest = null;
        }
        if (mAsyncGetLocationsRequest != null) {
            mAsyncGetLocationsRequest.cancel();
            mAsyncGetLocationsRequest = null;
        }
        if (asyncAddOrUpdateClientsRequest != null) {
            asyncAddOrUpdateClientsRequest.cancel();
            asyncAddOrUpdateClientsRequest = null;
        }
        if (countryRequest != null) {
            countryRequest.cancel();
            countryRequest = null;
        }

        if (provinceRequest != null) {
            provinceRequest.cancel();
            provinceRequest = null;
        }

        if (updateUserDataRequest != null) {
            updateUserDataRequest.cancel();
            updateUserDataRequest = null;
        }
    }

    /**
     * EmailOptIn starts at "false" because it is a checkbox holding a boolean string; every other
     * field starts empty. Required flags go back to their declared defaults, which undoes
     * server-applied changes. For example, AddressLine1 returns to not required.
     */
    private void resetFieldValues() {
        isClientReferralRequestDone = false;
        isCountryRequestDone = false;
        isGetLocationsRequestDone = false;
        isLiabilityInfoRequestDone = false;
        isRequiredClientFieldsRequestDone = false;

        for (CreateAccountFields f : CreateAccountFields.values()) {
            if (CreateAccountFields.EmailOptIn.equals(f)) {
                f.info.setValue("false");
            } else {
                f.info.setValue("");
            }
            f.setRequired(f.getOriginalRequiredValue());
        }
    }

    /**
     * Starts from the stored client, or a blank one if none is stored, merges in the signed-in
     * user through `ClientHelper`, then fills the form from the result.
     */
    public void updateFieldValuesWithClient() {
        Client client = credentialsManager.getClient();
        if (client == null) {
            client = new Client();
        }
        ClientHelper.updateClient(client, MBAuth.getUser());
        updateFieldValuesWithClient(client);
    }

    /**
     * Only fields that are empty or hold "false" are filled, so anything the user has already
     * entered survives. For example, FirstName "Ann" is kept, while EmailOptIn at its reset value
     * "false" takes the client's value.
     */
    public void updateFieldValuesWithClient(Client client) {
        if (client != null) {
            for (CreateAccountFields f : CreateAccountFields.values()) {
                // "false" counts as unset so the EmailOptIn and LiabilityRelease defaults can
                // still be replaced by the client's stored value.
                if (!TextUtils.isEmpty(f.getInfo().getValue()) && !f.getInfo().getValue().equals("false")) {
                    continue;
                }
                switch (f) {
                    case EmailOptIn:
                        // Lowercased so the checkbox sees a plain "true"/"false" string.
                        f.getInfo().setValue(client.getEmailOptIn().toLowerCase());
                        break;
                    case FirstName:
                        f.getInfo().setValue(client.getFirstName());
                        break;
                    case MiddleName:
                        f.getInfo().setValue(client.getMiddleName());
                        break;
                    case LastName:
                        f.getInfo().setValue(client.getLastName());
                        break;
                    case Gender:
                        if (client.getGender() != null) {
                            // A null gender leaves the field as it was, rather than writing null.
                            f.getInfo().setValue(client.getGender().toLowerCase());
                        }
                        break;
                    case AddressLine1:
                        f.getInfo().setValue(client.getAddressLine1());
                        break;
                    case Country:
                        f.getInfo().setValue(client.getCountry());
                        break;
                    case City:
                        f.getInfo().setValue(client.getCity());
                        break;
                    case State:
                        f.getInfo().setValue(client.getState());
                        break;
                    case PostalCode:
                        f.getInfo().setValue(client.getPostalCode());
                        break;
                    case MobilePhone:
                        f.getInfo().setValue(client.getMobilePhone());
                        break;
                    case HomePhone:
                        f.getInfo().setValue(client.getHomePhone());
                        break;
                    case WorkPhone:
                        f.getInfo().setValue(client.getWorkPhone());
                        break;
                    case BirthDate:
                        if (client.getBirthDate() != null) {
                            // Dates are stored as ISO strings in US locale, so 5 March 1990
                            // becomes "1990-03-05". The same pattern is parsed back in
                            // `updateClientWithFieldValues`.
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                            String dateString = formatter.format(client.getBirthDate());
                            f.getInfo().setValue(dateString);
                        }
                        break;
                    case ReferredBy:
                        f.getInfo().setValue(client.getReferredBy());
                        break;
                    case EmergencyContactInfoName:
                        f.getInfo().setValue(client.getEmergencyContactInfoName());
                        break;
                    case EmergencyContactInfoRelationship:
                        f.getInfo().setValue(client.getEmergencyContactInfoRelationship());
                        break;
                    case EmergencyContactInfoPhone:
                        f.getInfo().setValue(client.getEmergencyContactInfoPhone());
                        break;
                    case HomeLocation:
                        // The location id is stored as text, for example 12 becomes "12". With no
                        // home location the field is set to null.
                        Integer locationID = null;
                        if (client.getHomeLocation() != null) {
                            locationID = client.getHomeLocation().getId();
                        }

                        f.getInfo().setValue(locationID != null ? String.valueOf(locationID) : null);
                        break;
                    case LiabilityRelease:
                        // A missing liability value becomes "false", so the agree widget shows
                        // unchecked.
                        String value = client.getLiabilityRelease() != null ?
                                client.getLiabilityRelease().toString() : "false";
                        f.getInfo().setValue(value);
                        break;
                }
            }
        }
    }

    /**
     * Writes every non-empty field value into the given client in place and returns that same
     * object, or null for a null client. Empty or null fields are skipped, so the client keeps its
     * earlier values for them.
     */
    public Client updateClientWithFieldValues(Client client) {
        Client clientToUpdate;
        if (client == null) {
            clientToUpdate = null;
        } else {
            clientToUpdate = client;

            for (CreateAccountFields f : CreateAccountFields.values()) {
                // This check runs before the empty-value skip, so a required but null State still
                // clears the client's state to an empty string.
                if (isStateRequired && f.equals(CreateAccountFields.State) && f.getInfo().getValue() == null) {
                    clientToUpdate.setState("");
                }

                if (f.getInfo().getValue() == null || "".equals(f.getInfo().getValue())) {
                    continue;
                }

                switch (f) {
                    case EmailOptIn:
                        clientToUpdate.setEmailOptIn(f.getInfo().getValue());
                        break;
                    case FirstName:
                        clientToUpdate.setFirstName(f.getInfo().getValue());
                        break;
                    case MiddleName:
                        clientToUpdate.setMiddleName(f.getInfo().getValue());
                        break;
                    case LastName:
                        clientToUpdate.setLastName(f.getInfo().getValue());
                        break;
                    case Gender:
                        clientToUpdate.setGender(f.getInfo().getValue());
                        break;
                    case AddressLine1:
                        clientToUpdate.setAddressLine1(f.getInfo().getValue());
                        break;
                    case Country:
                        clientToUpdate.setCountry(f.getInfo().getValue());
                        break;
                    case City:
                        clientToUpdate.setCity(f.getInfo().getValue());
                        break;
                    case State:
                        clientToUpdate.setState(f.getInfo().getValue());
                        break;
                    case PostalCode:
                        clientToUpdate.setPostalCode(f.getInfo().getValue());
                        break;
                    case MobilePhone:
                        clientToUpdate.setMobilePhone(f.getInfo().getValue());
                        break;
                    case HomePhone:
                        clientToUpdate.setHomePhone(f.getInfo().getValue());
                        break;
                    case WorkPhone:
                        clientToUpdate.setWorkPhone(f.getInfo().getValue());
                        break;
                    case BirthDate:
                        try {
                            String dateString = f.getInfo().getValue();
                            // Parses the "yyyy-MM-dd" text written by
                            // `updateFieldValuesWithClient`. An unparsable value is logged and
                            // leaves the client's birth date unchanged.
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                            Date birthDate = formatter.parse(dateString);
                            clientToUpdate.setBirthDate(birthDate);
                        } catch (ParseException e) {
                            Timber.e("Failed to parse birthdate");
                        }
                        break;
                    case ReferredBy:
                        clientToUpdate.setReferredBy(f.getInfo().getValue());
                        break;
                    case EmergencyContactInfoName:
                        clientToUpdate.setEmergencyContactInfoName(f.getInfo().getValue());
                        break;
                    case EmergencyContactInfoRelationship:
                        clientToUpdate.setEmergencyContactInfoRelationship(f.getInfo().getValue());
                        break;
                    case EmergencyContactInfoPhone:
                        clientToUpdate.setEmergencyContactInfoPhone(f.getInfo().getValue());
                        break;
                    case HomeLocation:
                        // Only the id is set on the new Location. The field value must be a
                        // decimal integer string, otherwise `Integer.valueOf` throws
                        // `NumberFormatException`.
                        Location chosenLocation = new Location();
                        chosenLocation.setId(Integer.valueOf(f.getInfo().getValue()));
                        clientToUpdate.setHomeLocation(chosenLocation);
                        break;
                    case LiabilityRelease:
                        // `Boolean.valueOf` yields true only for "true" in any case; any other
                        // text gives false.
                        clientToUpdate.setLiabilityRelease(Boolean.valueOf(f.getInfo().getValue()));
                        break;
                }
            }
        }

        return clientToUpdate;
    }

    /**
     * The reset must run first because it clears the done flags the lookups then set. The referral
     * lookup starts only from the required-fields response, and countries come from a separate
     * `retrieveCountries` call.
     */
    public void fetchCreateAccountInfo() {
        resetFieldValues();
        lookupForLocations();
        lookForLiabilityInfo();
        lookForRequiredClientFields();
    }

    /**
     * With the home-location customization off, no request is sent and the flag is marked done at
     * once so completion does not wait on it.
     */
    public void lookupForLocations() {
        if (ApplicationConstants.CUSTOMIZATIONS_HOME_LOCATION_REQUIRED) {
            isGetLocationsRequestDone = false;
            // Cancelling the previous request stops a stale response from overwriting the list
            // after a new lookup begins.
            if (mAsyncGetLocationsRequest != null) {
                mAsyncGetLocationsRequest.cancel();
            }
            mAsyncGetLocationsRequest = new AsyncGetLocationsRequest(
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            availableHomeLocations.clear();
                            handleFailedRequest(error);
                        }
                    }, new Response.Listener<GetLocationsResponse>() {
                @Override
                public void onResponse(GetLocationsResponse response) {
                    availableHomeLocations.clear();
                    availableHomeLocations.addAll(response.getLocations());
                    // The guard means only the first response after a reset counts toward
                    // completion.
                    if (!isGetLocationsRequestDone) {
                        isGetLocationsRequestDone = true;
                        checkForRequestCompletion();
                    }
                }
            });
            mAsyncGetLocationsRequest.execute();
        }
        else {
            isGetLocationsRequestDone = true;
        }
    }

    /**
     * Started only when the required-fields response lists ReferredBy. A newer call cancels any
     * earlier request.
     */
    private void lookupReferredByFields() {
        if (asyncGetClientReferralTypesRequest != null) {
            asyncGetClientReferralTypesRequest.cancel();
        }
        asyncGetClientReferralTypesRequest = new AsyncGetClientReferralTypesRequest(
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Clearing the options on error means a later completion check sees
                        // ReferredBy as required with no options and fails.
                        referralOptions.clear();
                        handleFailedRequest(error);
                    }
                }, new Response.Listener<GetClientReferralTypesResponse>() {
            @Override
            public void onResponse(GetClientReferralTypesResponse response) {
                referralOptions.clear();
                referralOptions.addAll(response.getClientReferralTypes());
                if (!isClientReferralRequestDone) {
                    isClientReferralRequestDone = true;
                    checkForRequestCompletion();
                }

            }
        });
        asyncGetClientReferralTypesRequest.execute();
    }

    private void lookForLiabilityInfo() {
        // The done flag is set only inside the success callback, and the site id must parse as an
        // integer for the call to be made.
        GymCredentials gymCredentials = credentialsManager.getGymCredentials();
        if (gymCredentials != null) {
            MbDataService.getServiceInstance().loadLocationService().
                    getLiabilityReleaseForStudio(Integer.valueOf(gymCredentials.getSiteid()),
                            new Response.Listener<LiabilityRelease>() {
                                @Override
                                public void onResponse(LiabilityRelease response) {
                                    liabilityRelease = response;

                                    // A release that is required in consumer mode turns on the
                                    // LiabilityRelease field, which is not required by default.
                                    if (liabilityRelease.isRequireInConsumerMode()) {
                                        CreateAccountFields.LiabilityRelease.setRequired(true);
                                    }
                                    isLiabilityInfoRequestDone = true;
                                    checkForRequestCompletion();
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Nulling the release ensures `callListener` reports failure
                                    // if completion is ever checked again.
                                    liabilityRelease = null;
                                    handleFailedRequest(error);
                                }
                            }
                    );
        }
    }

    /**
     * Marks enum fields required from the server's list of names and decides whether the referral
     * lookup is needed. A name with no matching key is ignored.
     */
    private void lookForRequiredClientFields() {
        if (asyncGetRequiredClientFieldsRequest != null) {
            asyncGetRequiredClientFieldsRequest.cancel();
        }
        asyncGetRequiredClientFieldsRequest = new AsyncGetRequiredClientFieldsRequest(
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handleFailedRequest(error);
                    }
                }, new Response.Listener<GetRequiredClientFieldsResponse>() {
            @Override
            public void onResponse(GetRequiredClientFieldsResponse response) {
                // setting required fields
                boolean isReferredRequired = false;
                for (String s : response.getRequiredClientFields()) {
                    if (ADDRESS_LINE.equals(s)) {
                        CreateAccountFields.AddressLine1.setRequired(true);
                    } else if (STATE.equals(s)) {
                        isStateRequired = true;
                        CreateAccountFields.State.setRequired(true);
                    } else if (CITY.equals(s)) {
                        CreateAccountFields.City.setRequired(true);
                    } else if (POSTAL_CODE.equals(s)) {
                        CreateAccountFields.PostalCode.setRequired(true);
                    } else if (HOME_PHONE.equals(s)) {
                        CreateAccountFields.HomePhone.setRequired(true);
                    } else if (MIDDLE_NAME.equals(s)) {
                        CreateAccountFields.MiddleName.setRequired(true);
                    } else if (BIRTH_DATE.equals(s)) {
                        CreateAccountFields.BirthDate.setRequired(true);
                    } else if (MOBILE_PHONE.equals(s)) {
                        CreateAccountFields.MobilePhone.setRequired(true);
                    } else if (WORK_PHONE.equals(s)) {
                        CreateAccountFields.WorkPhone.setRequired(true);
                    } else if (EMERG_CONTACT.equals(s)) {
                        // The single emergency-contact key makes all three emergency contact
                        // fields required together.
                        CreateAccountFields.EmergencyContactInfoName.setRequired(true);
                        CreateAccountFields.EmergencyContactInfoPhone.setRequired(true);
                        CreateAccountFields.EmergencyContactInfoRelationship.setRequired(true);
                    } else if (IS_MALE.equals(s)) {
                        CreateAccountFields.Gender.setRequired(true);
                    } else if (REFERRED_BY.equals(s)) {
                        isReferredRequired = true;
                        CreateAccountFields.ReferredBy.setRequired(true);
                        lookupReferredByFields();
                    }
                }

                // checking if referred field is required and not sending Client Referral Request if not
                if (!isReferredRequired) {
                    // Without ReferredBy there is nothing to wait for, so any referral request is
                    // dropped and its flag set to done. Completion then depends only on the other
                    // lookups.
                    if (asyncGetClientReferralTypesRequest != null) {
                        asyncGetClientReferralTypesRequest.cancel();
                    }
                    isClientReferralRequestDone = true;
                }

                // only report completion if it has not been reported already
                if (!didAllRequestsFinish()) {
                    isRequiredClientFieldsRequestDone = true;
                    checkForRequestCompletion();
                }
            }
        });
        asyncGetRequiredClientFieldsRequest.execute();
    }

    /**
     * Any setup failure cancels all outstanding requests and notifies the listener once. A null
     * exception is replaced by one carrying the localized network error message.
     */
    private void handleFailedRequest(Exception exception) {
        cancelRequests();

        if (listener != null) {
            Exception ex;
            if (exception != null) {
                ex = exception;
            } else {
                ex = new Exception(Application.getInstance().
                        getString(R.string.network_operation_error));
            }
            listener.requiredFieldsEndedWithErrors(ex);
        }
    }

    /**
     * Synchronized so the five flags are read together under the instance lock.
     */
    private synchronized boolean didAllRequestsFinish() {
        boolean didAllRequestsFinish = isClientReferralRequestDone && isRequiredClientFieldsRequestDone &&
                isLiabilityInfoRequestDone && isCountryRequestDone && isGetLocationsRequestDone;

        return didAllRequestsFinish;
    }

    private void checkForRequestCompletion() {
        if (didAllRequestsFinish()) {
            callListener();
        }
    }

    /**
     * Setup fails with the generic error when ReferredBy is required but no referral options came
     * back, or when no liability release was loaded. Otherwise the listener receives the required
     * fields.
     */
    private void callListener() {
        if (!(CreateAccountFields.ReferredBy.isRequired() && referralOptions.isEmpty()) && liabilityRelease != null) {
            List<CreateAccountFields> fields = getRequiredFields();
            listener.requiredFieldsFetched(fields);
        } else {
            handleFailedRequest(null);
        }
    }

    /**
     * Collects the currently required fields in enum declaration order. With only the declared
     * defaults this gives FirstName, LastName, EmailOptIn and Country. HomeLocation is added after
     * EmailOptIn when the home-location customization is on.
     */
    private List<CreateAccountFields> getRequiredFields() {
        List<CreateAccountFields> fields = new ArrayList<>();
        for (CreateAccountFields f : CreateAccountFields.values()) {
            if (f.isRequired()) {
                fields.add(f);
            }
        }
        return fields;
    }

    /**
     * May be null until the liability lookup succeeds.
     */
    public LiabilityRelease getLiabilityRelease() {
        return liabilityRelease;
    }

    public List<String> getReferralOptions() {
        return referralOptions;
    }

    public List<Location> getAvailableHomeLocations() {
        return availableHomeLocations;
    }

    /**
     * Receives country and province results. With no listener set, those results are dropped, but
     * the country step still counts as done.
     */
    public void setWorldRegionListener(WorldRegionListener countryListener) {
        worldRegionListener = countryListener;
    }

    /**
     * Sends the country list to the region listener with a default index and marks the country
     * step done for setup completion. Country resolution only happens when both the listener and
     * the site settings are present.
     */
    public void retrieveCountries() {
        if (countryRequest != null) {
            countryRequest.cancel();
        }

        countryRequest = MbDataService.getServiceInstance().loadUserService().
                getCountryList(new Response.Listener<WorldRegionCountry[]>() {
                    @Override
                    public void onResponse(WorldRegionCountry[] response) {
                        if (null != worldRegionListener && credentialsManager.getMBOSettings() != null) {
                            final String locationCountryCodeFromSettings = credentialsManager.getMBOSettings().getLocationCountryCode();
                            final String studioCountryCodeFromSettings = credentialsManager.getMBOSettings().getStudioCountryCode();

                            String defaultCountryCode;
                            if (locationCountryCodeFromSettings != null && !locationCountryCodeFromSettings.isEmpty()) {
                                // Default to the location country code if present
                                defaultCountryCode = locationCountryCodeFromSettings;
                            } else if (studioCountryCodeFromSettings != null && !studioCountryCodeFromSettings.isEmpty()){
                                // Default to the studio country code if location code is not present or empty
                                defaultCountryCode = studioCountryCodeFromSettings;
                            } else {
                                // Fallback to the country code returned by the device
                                defaultCountryCode = Locale.getDefault().getCountry();
                            }

                            int countryIndex = 0;
                            boolean foundCountryCodeInArray = false;

                            // An empty code, for example from a device locale with no country,
                            // skips the search so the index stays 0.
                            if (!defaultCountryCode.isEmpty()){
                                // The index counts entries until a match. For [US, CA, GB] and
                                // default "CA", the loop stops at 1.
                                for (WorldRegionCountry country : response) {
                                    if(defaultCountryCode.equals(country.getCode())) {
                                        foundCountryCodeInArray = true;
                                        break;
                                    }
                                    countryIndex++;
                                }
                            }

                            // A code missing from the list, for example "FR" against [US, CA, GB],
                            // leaves the index at the list length, so it is reset to the first
                            // entry.
                            if (!foundCountryCodeInArray){
                                // Default to the first Country in the list if the default country was not found
                                countryIndex = 0;
                            }

                            worldRegionListener.countriesRetrieved(response, countryIndex);
                        }
                        // Set even when no listener or settings were present, so setup completion
                        // does not depend on them.
                        isCountryRequestDone = true;
                        checkForRequestCompletion();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors go only to the region listener. The done flag stays unset and
                        // `handleFailedRequest` is not called, so setup completion is not reported
                        // from this path.
                        if (null != worldRegionListener) {
                            worldRegionListener.countriesRetrievedWithError(error);
                        }
                    }
                });
    }

    /**
     * Loads provinces for the chosen country and forwards them to the region listener. A newer
     * call cancels the older one, and setup completion flags are not touched.
     */
    public void retrieveProvinces(WorldRegionCountry country) {
        if (provinceRequest != null) {
            provinceRequest.cancel();
        }
        provinceRequest = MbDataService.getServiceInstance().loadUserService().
                getProvinceList(country, new Response.Listener<WorldRegionProvince[]>() {
                    @Override
                    public void onResponse(WorldRegionProvince[] response) {
                        if (null != worldRegionListener) {
                            worldRegionListener.provincesRetrieved(response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (null != worldRegionListener) {
                            worldRegionListener.provincesRetrievedWithError(error);
                        }

                    }
                });
    }

    /**
     * Checks only the currently required fields. Using `&=` instead of `&&` makes every required
     * field's validator run even after one fails, and no required fields gives true.
     */
    public boolean validateFields() {
        boolean isAllValid = true;
        for (CreateAccountFields f : getRequiredFields()) {
            isAllValid &= f.isValid();
        }
        return isAllValid;
    }

    /**
     * Sends only the required fields, keyed by parameter name, which is the enum constant name
     * such as "FirstName". A new client gets a null id; an update takes the id of the stored
     * client, which must then be non-null.
     */
    public void execAsyncAddOrUpdateClientRequest(boolean shouldAddNewClient) {
        if (asyncAddOrUpdateClientsRequest != null) {
            asyncAddOrUpdateClientsRequest.cancel();
        }

        Map<String, String> fieldValues = new HashMap<>();

        List<CreateAccountFields> required = getRequiredFields();

        for (CreateAccountFields f : required) {
            CreateAccountFieldInfo info = f.getInfo();
            fieldValues.put(info.getParameterName(), info.getValue());
        }

        Client client = new Client();
        client.setId(shouldAddNewClient ? null : credentialsManager.getClient().getId());

        asyncAddOrUpdateClientsRequest = new AsyncAddOrUpdateClientRequest(client, fieldValues, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                asyncAddOrUpdateClientsRequest = null;
                if (listener != null) {
                    listener.asyncAddOrUpdateClientsRequestFinishedWithErrors(error);
                }
            }
        }, new Response.Listener<AddOrUpdateClientResponse>() {
            @Override
            public void onResponse(AddOrUpdateClientResponse response) {
                Client client = response.getClient();
                if (response.isSuccess()) {
                    // The returned client is stored only on a successful response. The listener
                    // still receives the response whatever its status.
                    credentialsManager.setClient(client);
                }
                asyncAddOrUpdateClientsRequest = null;
                if (listener != null) {
                    listener.asyncAddOrUpdateClientsRequestFinished(response);
                }
            }
        });

        asyncAddOrUpdateClientsRequest.execute();
    }

    /**
     * Merges the form into the stored or a new client and converts it to a user with `UserHelper`,
     * then sends that user to the server. On success the signed-in user is replaced. Subscriber
     * users then chain an add-or-update client call on the existing id. Other users get a locally
     * built "Success" response instead.
     */
    public void execUpdateClientRequests() {
        if (updateUserDataRequest != null) {
            updateUserDataRequest.cancel();
        }

        Client client = credentialsManager.getClient();
        if (client == null) {
            client = new Client();
        }
        client = updateClientWithFieldValues(client);

        final User updatedUser = UserHelper.userFromClient(client, MBAuth.getUser());

        updateUserDataRequest = MbDataService.getServiceInstance().loadUserService().
                updateUserData(updatedUser, new Response.Listener<Void>() {
                    @Override
                    public void onResponse(Void response) {
                        MBAuth.setUser(updatedUser);

                        if (credentialsManager.isSubscriberUser()) {
                            execAsyncAddOrUpdateClientRequest(false);
                        } else {
                            if (listener != null) {
                                AddOrUpdateClientResponse addOrUpdateClientResponse = new AddOrUpdateClientResponse();
                                addOrUpdateClientResponse.setStatus("Success");
                                listener.asyncAddOrUpdateClientsRequestFinished(addOrUpdateClientResponse);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // User-update failures use the same error callback as the add-or-update
                        // call, so the listener handles both the same way.
                        if (listener != null) {
                            listener.asyncAddOrUpdateClientsRequestFinishedWithErrors(error);
                        }
                    }
                });
    }

    /**
     * Each constant carries a label and hint resource, a widget class and a default required flag,
     * and may carry an input type and a validator. `ValidateEmptyText` is used when no validator
     * is given.
     */
    public enum CreateAccountFields {

        // Name
        FirstName(R.string.create_account_label_first_name, R.string.create_account_label_first_name,
                CreateAccountFieldName.class, true),
        MiddleName(R.string.create_account_label_middle_name, R.string.create_account_label_middle_name,
                CreateAccountFieldName.class, false),
        LastName(R.string.create_account_label_last_name, R.string.create_account_label_last_name,
                CreateAccountFieldName.class, true),

        // Email Opt-In
        EmailOptIn(R.string.create_account_label_email_optin, R.string.create_account_label_email_optin,
                CreateAccountFieldCheckbox.class, true, new ValidateNull()),

        /**
         * Required by default only when the home-location customization is on, matching whether
         * `lookupForLocations` sends a request.
         */
        HomeLocation(R.string.create_account_label_homelocation, R.string.create_account_label_homelocation,
                CreateAccountFieldSpinner.class,(ApplicationConstants.CUSTOMIZATIONS_HOME_LOCATION_REQUIRED)),
        Gender(R.string.create_account_label_gender, R.string.create_account_label_gender,
                CreateAccountFieldGender.class, false),

        // Address
        AddressLine1(R.string.create_account_label_address_line1, R.string.create_account_label_address_line1,
                CreateAccountFieldText.class, 8305, false),
        City(R.string.create_account_label_city, R.string.create_account_label_city, CreateAccountFieldText.class,
                8193, false),
        /**
         * Not required by default; the required-fields response turns it on and also sets
         * `isStateRequired`.
         */
        State(R.string.create_account_label_state, R.string.create_account_label_state,
                CreateAccountFieldProvinceSpinner.class, false, new ValidateNull()),
        /**
         * Required by default, and it passes 0 as its hint resource where the other fields pass
         * their label.
         */
        Country(R.string.create_account_label_country, 0, CreateAccountFieldCountry.class, true),
        PostalCode(R.string.create_account_label_postal_code, R.string.create_account_label_postal_code,
                CreateAccountFieldPostalCode.class, false),

        // Phone
        MobilePhone(R.string.create_account_label_mobile_phone, R.string.create_account_label_mobile_phone,
                CreateAccountFieldPhoneNumber.class, false),
        HomePhone(R.string.create_account_label_home_phone, R.string.create_account_label_home_phone,
                CreateAccountFieldPhoneNumber.class, false),
        WorkPhone(R.string.create_account_label_work_phone, R.string.create_account_label_work_phone,
                CreateAccountFieldPhoneNumber.class, false),

        // Date of Birth
        BirthDate(R.string.create_account_label_birth_date, R.string.create_account_label_birth_date,
                CreateAccountFieldDate.class, false, new ValidateBirthDate()),

        // Referred by Dropdown
        ReferredBy(R.string.create_account_label_referred_by, R.string.create_account_label_referred_by,
                CreateAccountFieldSpinner.class, false),

        //Emergency Contact
        EmergencyContactInfoName(R.string.create_account_label_emergency_contact_info_name,
                R.string.create_account_label_emergency_contact_info_name,
                CreateAccountFieldLength50.class, 8289, false),

        EmergencyContactInfoRelationship(R.string.create_account_label_emergency_contact_info_relationship,
                R.string.create_account_label_emergency_contact_info_relationship,
                CreateAccountFieldLength50.class, false),

        EmergencyContactInfoPhone(R.string.create_account_label_emergency_contact_info_phone,
                R.string.create_account_label_emergency_contact_info_phone,
                CreateAccountFieldPhoneNumber.class, false),

        /**
         * Not required by default; the liability lookup makes it required when the release must be
         * accepted in consumer mode.
         */
        LiabilityRelease(R.string.create_account_label_liability_release, R.string.create_account_label_liability_release,
                CreateAccountFieldAgreeText.class, false, new ValidateBoolean());

        /**
         * Kept so `resetFieldValues` can undo required flags changed by the server.
         */
        private boolean originalRequiredValue;
        /**
         * Defaults to the label resource unless a constructor overload gives another one.
         */
        private int requiredMessageResource;
        private boolean required;
        /**
         * Only read and written through its accessors in this code; it starts false.
         */
        private boolean hideValidation;
        private ValidateField<CreateAccountFieldInfo> validator;
        private CreateAccountFieldInfo info;
        /**
         * The class must expose a public constructor taking a `Context`, which `createWidgetView`
         * calls by reflection.
         */
        private Class<? extends CreateAccountFieldView<?>> viewTypeClass;
        /**
         * -1 means no input type; `createWidgetView` applies it only when it is 0 or more.
         */
        private int inputType = -1;

        /**
         * The parameter name is the constant's own name, for example "FirstName". That name
         * becomes the map key in `execAsyncAddOrUpdateClientRequest`.
         */
        private CreateAccountFields(int labelID, int hintID,
                                    Class<? extends CreateAccountFieldView<?>> viewTypeClass, boolean required) {
            this.required = required;
            originalRequiredValue = required;
            this.viewTypeClass = viewTypeClass;
            info = new CreateAccountFieldInfo();
            info.setHint(hintID);
            info.setLabel(labelID);
            info.setParameterName(this.name());
            validator = new ValidateEmptyText();
            requiredMessageResource = labelID;
        }

        /**
         * Same as the base constructor but replaces the default empty-text validator.
         */
        private CreateAccountFields(int labelID, int hintID,
                                    Class<? extends CreateAccountFieldView<?>> viewTypeClass, boolean required,
                                    ValidateField<CreateAccountFieldInfo> validator) {
            this(labelID, hintID, viewTypeClass, required);
            this.validator = validator;
        }
        /**
         * Adds an input type for text widgets, leaving the default validator.
         */
        private CreateAccountFields(int labelID, int hintID,
                                    Class<? extends CreateAccountFieldText> viewTypeClass, int inputType,
                                    boolean required) {
            this(labelID, hintID, viewTypeClass, required);
            this.inputType = inputType;
        }

        /**
         * Combines an input type with a custom validator.
         */
        private CreateAccountFields(int labelID, int hintID,
                                    Class<CreateAccountFieldText> viewTypeClass, int inputType,
                                    boolean required, ValidateField<CreateAccountFieldInfo> validator) {
            this(labelID, hintID, viewTypeClass, inputType, required);
            this.validator = validator;
        }
        /**
         * Also overrides the error message resource, which otherwise defaults to the label.
         */
        private CreateAccountFields(int labelID, int hintID,
                                    Class<? extends CreateAccountFieldView<?>> viewTypeClass, boolean required,
                                    ValidateField<CreateAccountFieldInfo> validator, int requiredMessageResource) {
            this(labelID, hintID, viewTypeClass, required, validator);
            this.requiredMessageResource = requiredMessageResource;
        }
        /**
         * Input type, custom validator and message resource together.
         */
        private CreateAccountFields(int labelID, int hintID,
                                    Class<CreateAccountFieldText> viewTypeClass, int inputType,
                                    boolean required, ValidateField<CreateAccountFieldInfo> validator, int requiredMessageResource) {
            this(labelID, hintID, viewTypeClass, inputType, required, validator);
            this.requiredMessageResource = requiredMessageResource;
        }
        /**
         * Builds the widget by reflection from `viewTypeClass`. If construction fails, the stack
         * trace is printed and null is returned. The view gets full-width layout params, this
         * field's info and, for text widgets, the input type. It is tagged with this constant so
         * callers can map a view back to its field, and the current value is pushed into it last.
         */
        public View createWidgetView(Context context) {
            String value = info.getValue();

            CreateAccountFieldView<?> view = null;
            if (viewTypeClass != null) {
                try {
                    Constructor<?> ctor = viewTypeClass.getConstructor(Context.class);
                    view = (CreateAccountFieldView<?>) ctor.newInstance(new Object[] { context });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (view != null) {
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                view.setInfo(info);
                if (view instanceof CreateAccountFieldText && inputType >= 0){
                    ((CreateAccountFieldText)view).setInputType(inputType);
                }
                view.setTag(this);
                view.setWidgetValue(value);
            }

            return view;
        }

        public CreateAccountFieldInfo getInfo() {
            return info;
        }

        public boolean isRequired() {
            return required;
        }

        public void setRequired(boolean required) {
            this.required = required;
        }

        public boolean hideValidation() {
            return hideValidation;
        }

        public void setHideValidation(boolean hideValidation) {
            this.hideValidation = hideValidation;
        }

        /**
         * Delegates to the field's validator with its info object.
         */
        public boolean isValid() {
            return validator.validate(info);
        }

        /**
         * The required flag as declared on the constant, before any server change.
         */
        public boolean getOriginalRequiredValue() {
            return originalRequiredValue;
        }

        public int getRequiredMessageResource() {
            return requiredMessageResource;
        }

        public void setRequiredMessageResource(int requiredMessageResource) {
            this.requiredMessageResource = requiredMessageResource;
        }
    }

    /**
     * Receives setup results and the outcome of client or user submissions.
     */
    public interface CreateAccountViewListener {
        void requiredFieldsFetched(List<CreateAccountFields> requiredFields);
        void requiredFieldsEndedWithErrors(Exception e);
        void asyncAddOrUpdateClientsRequestFinished(AddOrUpdateClientResponse response);
        void asyncAddOrUpdateClientsRequestFinishedWithErrors(Exception e);
    }

    /**
     * Receives country and province results; the country index passed is the default chosen in
     * `retrieveCountries`.
     */
    public interface WorldRegionListener {
        void countriesRetrieved(WorldRegionCountry[] response, int defaultIndex);
        void countriesRetrievedWithError(Exception error);
        void provincesRetrieved(WorldRegionProvince[] response);
        void provincesRetrievedWithError(Exception error);
        void onCountryChanged(WorldRegionCountry country);
    }
}
