/*
 * Holds the app's selected gym id, gym info, studio settings, schedule tabs, locations, gym list,
 * favorites, master location id and signed-in client in one process-wide instance. Each value is
 * mirrored into the "FitnessPref" shared preferences, mostly as ObjectSerializer strings, while
 * the client's username and password go to FMASecurePreferences. Construction restores gym-level
 * data first, and restores client data only when a gym id was stored. Setters update the field and
 * then write their own key, so memory and disk stay in step one value at a time. setGyms can
 * cascade into clearGym, and wipeoutPrefs empties both stores before resetting the client.
 */
package com.weldaza.fma.accounts;

import android.content.Context;
import android.content.FMASecurePreferences;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.weldaza.fma.R;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.ClientAlert;
import com.weldaza.fma.model.ClientCreditCard;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.Location;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.model.MBOTab;
import com.weldaza.fma.util.ObjectSerializer;
import com.galrelor.data.services.MBAuth;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * The Class CredentialsManager.
 */
public class CredentialsManager {

    /** Context reference, needed for storing preferences */
    private Context context;

    /**
     * Created lazily by getInstance and kept for the life of the process, together with the
     * Context passed on that first call.
     */
    private static CredentialsManager instance = null;

    /** the Location */
    private GymInfo gymInfo;

    /** the location MBO settings (holds the studio locale) */
    private LocationMBOSettings locationSettings;

    /**
     * The client
     */
    private Client client;

    /** username of client account */
    private String clientUsername;

    /** password of client account */
    private String clientPassword;

    /** The client alerts. */
    private ArrayList<ClientAlert> clientAlerts;

    /**
     * Starts empty so getScheduleTabs never returns null before tabs are set; setScheduleTabs
     * refills this list in place, but a reload from preferences swaps in a new list object.
     */
    private ArrayList<MBOTab> scheduleTabs = new ArrayList<MBOTab>();
    /**
     * Stays null until restored from preferences or set, so getLocations can return null.
     */
    private ArrayList<Location> mLocations;

    /**
     * Each Gym's favorite flag is derived from favoriteLocations when setGyms runs.
     */
    private ArrayList<Gym> gyms = new ArrayList<Gym>();

    /**
     * Id of the selected gym; whether one was stored decides if the constructor restores client
     * data.
     */
    private String gymId;

    /**
     * Gym ids the user marked as favorite; final, so a reload clears and refills it instead of
     * replacing it.
     */
    private final ArrayList<String> favoriteLocations = new ArrayList<String>();


    /**
     * Zero means no master location; areReviewsEnabled reports reviews as off while it is zero.
     */
    private int masterLocationId = 0;

    /**
     * Gym data is read first because the gymId it restores gates the client load; with no stored
     * gym id, client, username and password all stay null.
     */
    private CredentialsManager(Context context) {
        this.context = context;
        retrievePrefGymData();
        if (gymId != null) {
            retrievePrefClientData();
        }
    }

    /**
     * Synchronized on the class so concurrent first calls cannot build two instances; the context
     * argument of every later call is ignored.
     */
    public synchronized static CredentialsManager getInstance(Context context) {
        if (instance == null) {
            instance = new CredentialsManager(context);
        }
        return instance;
    }

    /**
     * False for a null id or list; otherwise a linear scan with equals against each gym's id, e.g.
     * id "7" in gyms with ids "3" and "5" gives false.
     */
    private static boolean containsGym(List<Gym> gyms, String gymId) {
        if (gymId == null || gyms == null) {
            return false;
        }

        for (Gym gym : gyms) {
            if (gymId.equals(gym.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null when no gym info is held; otherwise the info's contact, which exposes the site and
     * location ids.
     */
    public synchronized GymCredentials getGymCredentials() {
        GymInfo gymInfo = getGymInfo();
        return gymInfo != null ? gymInfo.getContact() : null;
    }

    /**
     * Gets the gym info.
     *
     * @return the gym info
     */
    public synchronized GymInfo getGymInfo() {
        return gymInfo;
    }

    /**
     * Persists right away, so the value survives a restart.
     */
    public synchronized void setGymInfo(GymInfo info) {
        gymInfo = info;
        storePrefLocationInfoData();
    }

    /**
     * Gets the client of specific location.
     *
     * @return the client
     */
    public synchronized Client getClient() {
        return client;
    }

    /**
     * Sets the client of specific location
     *
     * @param client
     *            the new client
     */
    public synchronized void setClient(Client client) {
        // Three cases: null signs the client out and drops the stored username and password; with
        // a client already held, the new data goes to that object's setClient and the held
        // reference is kept; otherwise the argument is stored as is. Every case then rewrites the
        // client preference.
        if (client == null) {
            this.client = null;
            clearClientCredentials();
        } else if (this.client != null) {
            this.client.setClient(client);
        } else {
            this.client = client;
        }
        storePrefClientData();
    }

    /**
     * Checks if is anonymous (Guest) user.
     *
     * @return true, if is anonymous user
     */
    public synchronized boolean isAnonymousUser() {
        // Depends only on MBAuth's login state, not on the client field, so a cached client can
        // exist while this still returns true.
        return !MBAuth.isLoggedIn();
    }

    /**
     * Checks if is subscriber user.
     *
     * @return true, if is subscriber user
     */
    public synchronized boolean isSubscriberUser() {
        return client != null;
    }

    /**
     * Returns client's id
     *
     * @return the client id
     */
    public synchronized String getClientId() {
        return client != null ? client.getId() : null;
    }

    /**
     * Uses commit, not apply, so both stores are emptied on disk before returning. In-memory gym
     * fields keep their values; only the client is reset, and that reset writes the client key
     * back after the clear.
     */
    public synchronized void wipeoutPrefs() {
        // clear the Client credentials
        SharedPreferences fmaPrefs = new FMASecurePreferences(context);
        SharedPreferences.Editor mEditor = fmaPrefs.edit();
        mEditor.clear();
        mEditor.commit();

        // clear the cached data from application prefs
        SharedPreferences applicationPrefs = context.getSharedPreferences(APPLICATION_PREFS_NAME, Context.MODE_PRIVATE);
        mEditor = applicationPrefs.edit();
        mEditor.clear();
        mEditor.commit();

        // Clear any logged in client data
        setClient(null);
    }

    /**
     * Each setter persists its own key, so this makes five separate preference writes; the gym
     * list and favorites are left untouched.
     */
    public synchronized void clearGym() {
        setGymId(null);
        setMBOSettings(null);
        setGymInfo(null);
        setLocations(null);
        setMasterLocationId(0);
    }

    /**
     * Clear client credentials.
     */
    private synchronized void clearClientCredentials() {
        SharedPreferences fmaPrefs = new FMASecurePreferences(context);
        SharedPreferences.Editor mEditor = fmaPrefs.edit();
        mEditor.remove(APPLICATION_PREFS_PASSWORD_KEY);
        mEditor.remove(APPLICATION_PREFS_USERNAME_KEY);
        mEditor.commit();
        clientUsername = null;
        clientPassword = null;
    }


    public synchronized String getGymId() {
        return gymId;
    }

    /**
     * Android treats a null string passed to putString like remove, so clearing the id deletes its
     * key.
     */
    public synchronized void setGymId(String gymId) {
        this.gymId = gymId;
        storePrefGymData();
    }

    /**
     * Each blob is decoded on its own, so one bad entry does not block the rest; a failed decode
     * resets that field to null or an empty list, and a missing or empty string leaves the field's
     * initial value.
     */
    private synchronized void retrievePrefGymData() {
        SharedPreferences applicationPrefs = context.getSharedPreferences(APPLICATION_PREFS_NAME, Context.MODE_PRIVATE);

        gymId = applicationPrefs.getString(APPLICATION_PREFS_GYM_ID_KEY, null);
        String gymsString = applicationPrefs.getString(APPLICATION_PREFS_GYMS_STRING_KEY, null);
        String settingsString = applicationPrefs.getString(APPLICATION_PREFS_MBO_SETTINGS_KEY, null);
        String tabsString = applicationPrefs.getString(APPLICATION_PREFS_MBO_TABS_KEY, null);
        String locationsString = applicationPrefs.getString(APPLICATION_PREFS_LOCATIONS_KEY, null);
        String locationInfoString = applicationPrefs.getString(APPLICATION_PREFS_LOCATION_INFO_STRING_KEY, null);
        String favoriteLocationsString = applicationPrefs.getString(APPLICATION_PREFS_FAVORITES_KEY, null);

        if (!TextUtils.isEmpty(settingsString)) {
            try {
                locationSettings = (LocationMBOSettings) ObjectSerializer.deserialize(settingsString);
            } catch (IOException | ClassNotFoundException e) {
                locationSettings = null;
                Timber.e(e, "Error while trying to load locationSettings data from preferences");
            }
        }

        if (!TextUtils.isEmpty(locationInfoString)) {
            try {
                gymInfo = (GymInfo) ObjectSerializer.deserialize(locationInfoString);
            } catch (IOException | ClassNotFoundException e) {
                gymInfo = null;
                Timber.e(e, "Error while trying to load locationInfoString data from preferences");
            }
        }

        // The unchecked cast relies on the string having been written by storePrefScheduleTabsData
        // from an ArrayList of MBOTab.
        if (!TextUtils.isEmpty(tabsString)) {
            try {
                scheduleTabs = (ArrayList<MBOTab>) ObjectSerializer.deserialize(tabsString);
            } catch (IOException | ClassNotFoundException e) {
                scheduleTabs = new ArrayList<>();
                Timber.e(e, "Error while trying to load scheduleTabsString data from preferences");
            }
        }

        if (!TextUtils.isEmpty(locationsString)) {
            try {
                mLocations = (ArrayList<Location>) ObjectSerializer.deserialize(locationsString);
            } catch (IOException | ClassNotFoundException e) {
                mLocations = new ArrayList<>();
                Timber.e(e, "Error while trying to load locationsString data from preferences");
            }
        }

        if (!TextUtils.isEmpty(gymsString)) {
            try {
                gyms = (ArrayList<Gym>) ObjectSerializer.deserialize(gymsString);
            } catch (IOException | ClassNotFoundException e) {
                gyms = new ArrayList<>();
                Timber.e(e, "Error while trying to load gymsString data from preferences");
            }
        }

        // Clearing before addAll makes a reload replace the favorites rather than append to them.
        if (!TextUtils.isEmpty(favoriteLocationsString)) {
            try {
                favoriteLocations.clear();
                favoriteLocations.addAll((ArrayList<String>) ObjectSerializer.deserialize(favoriteLocationsString));
            } catch (IOException | ClassNotFoundException e) {
                favoriteLocations.clear();
                Timber.e(e, "Error while trying to load favoriteLocationsString data from preferences");
            }
        }

        // Defaults to 0, meaning no master location, when the key was never written.
        masterLocationId = applicationPrefs.getInt(APPLICATION_PREFS_MASTERLOCATIONID_KEY, 0);
    }

    /**
     * Writes the whole settings object, not only its locale; if serializing fails, null is stored,
     * which removes the key.
     */
    private void storePrefLocaleCodeData() {
        SharedPreferences applicationPrefs = context.getSharedPreferences(APPLICATION_PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = applicationPrefs.edit();
        String settingsString = null;
        try {
            settingsString = ObjectSerializer.serialize(locationSettings);
        } catch (IOException e) {
            Timber.e(e, "Error while trying to save locationSettings data");
        }
        mEditor.putString(APPLICATION_PREFS_MBO_SETTINGS_KEY, settingsString);
        mEditor.apply();
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, unlike
     * the commit used by wipeoutPrefs.
     */
    private void storePrefScheduleTabsData() {
        SharedPreferences applicationPrefs = context.getSharedPreferences(APPLICATION_PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = applicationPrefs.edit();
        String tabsString = null;
        try {
            tabsString = ObjectSerializer.serialize(scheduleTabs);
        } catch (IOException e) {
            Timber.e(e, "Error while trying to save locationSettings data");
        }
        mEditor.putString(APPLICATION_PREFS_MBO_TABS_KEY, tabsString);
        mEditor.apply();
    }

    /**
     * Serializes whatever mLocations holds, including null after clearGym.
     */
    private void storePrefLocationsData() {
        SharedPreferences applicationPrefs = context.getSharedPreferences(APPLICATION_PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = applicationPrefs.edit();
        String locationsArray = null;
        try {
            locationsArray = ObjectSerializer.serialize(mLocations);
        } catch (IOException e) {
            Timber.e(e, "Error while trying to save locations data");
        }
        mEditor.putString(APPLICATION_PREFS_LOCATIONS_KEY, locationsArray);
        mEditor.apply();
    }

    private void storePrefLocationInfoData() {
        SharedPreferences applicationPrefs = context.getSharedPreferences(APPLICATION_PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = applicationPrefs.edit();
        String locationInfoString = null;
        try {
            locationInfoString = ObjectSerializer.serialize(gymInfo);
        } catch (IOException e) {
        }
        mEditor.putString(APPLICATION_PREFS_LOCATION_INFO_STRING_KEY, locationInfoString);
        mEditor.apply();
    }

    /**
     * Only the id is written here; the gym list has its own key via storePrefGymsData.
     */
    private void storePrefGymData() {
        SharedPreferences applicationPrefs = context.getSharedPreferences(APPLICATION_PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = applicationPrefs.edit();
        mEditor.putString(APPLICATION_PREFS_GYM_ID_KEY, gymId);
        mEditor.apply();
    }

    /**
     * These strings are the on-disk keys: renaming one leaves previously saved values unread on
     * the next start.
     */
    public static final String APPLICATION_PREFS_NAME = "FitnessPref";
    private static final String APPLICATION_PREFS_USERNAME_KEY = "username";
    private static final String APPLICATION_PREFS_PASSWORD_KEY = "password";
    public static final String APPLICATION_PREFS_GYM_ID_KEY = "gymId";
    private static final String APPLICATION_PREFS_GYMS_STRING_KEY = "gymsString";
    private static final String APPLICATION_PREFS_LOCATION_INFO_STRING_KEY = "locationInfoString";
    private static final String APPLICATION_PREFS_CLIENT_STRING_KEY = "clientString";
    private static final String APPLICATION_PREFS_MBO_TABS_KEY = "mbo_tabs";
    private static final String APPLICATION_PREFS_MBO_SETTINGS_KEY = "mbo_settings";
    private static final String APPLICATION_PREFS_LOCATIONS_KEY = "mbo_locations";
    private static final String APPLICATION_PREFS_MASTERLOCATIONID_KEY = "masterLocationId";
    private static final String APPLICATION_PREFS_FAVORITES_KEY = "app_favorite_locations";

    /**
     * Retrieve pref client data.
     */
    private synchronized void retrievePrefClientData() {
        SharedPreferences applicationPrefs = context.getSharedPreferences(APPLICATION_PREFS_NAME, Context.MODE_PRIVATE);
        final String clientString = applicationPrefs.getString(APPLICATION_PREFS_CLIENT_STRING_KEY, null);

        SharedPreferences fmaPrefs = new FMASecurePreferences(context);
        clientUsername = fmaPrefs.getString(APPLICATION_PREFS_USERNAME_KEY, null);
        clientPassword = fmaPrefs.getString(APPLICATION_PREFS_PASSWORD_KEY, null);

        if (clientString != null) {
            try {
                client = (Client) ObjectSerializer.deserialize(clientString);
            } catch (IOException | ClassNotFoundException e) {
                client = null;
                Timber.e(e, "Error while trying to load Client data from preferences");
            }
        }
    }

    /**
     * Store pref client data.
     */
    private void storePrefClientData() {
        SharedPreferences applicationPrefs = context.getSharedPreferences(APPLICATION_PREFS_NAME,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor mEditor = applicationPrefs.edit();

        String clientString = null;
        try {
            clientString = ObjectSerializer.serialize(client);
        } catch (IOException e) {
            Timber.e(e, "Error while trying to save Client data");
        }
        mEditor.putString(APPLICATION_PREFS_CLIENT_STRING_KEY, clientString);
        mEditor.apply();
    }

    /**
     * Gets the client username.
     *
     * @return the client username
     */
    public String getClientUsername() {
        return clientUsername;
    }

    /**
     * Sets the client username.
     *
     * @param clientUsername
     *            the new client username
     */
    public void setClientUsername(String clientUsername) {
        SharedPreferences fmaPrefs = new FMASecurePreferences(context);
        SharedPreferences.Editor mEditor = fmaPrefs.edit();
        mEditor.putString(APPLICATION_PREFS_USERNAME_KEY, clientUsername);
        mEditor.apply();
        this.clientUsername = clientUsername;
    }

    /**
     * Gets the client password.
     *
     * @return the client password
     */
    public String getClientPassword() {
        return clientPassword;
    }

    /**
     * Sets the client password.
     *
     * @param clientPassword
     *            the new client password
     */
    public void setClientPassword(String clientPassword) {
        // Same order as setClientUsername: the secure store is written first, then the cached
        // field.
        SharedPreferences fmaPrefs = new FMASecurePreferences(context);
        SharedPreferences.Editor mEditor = fmaPrefs.edit();
        mEditor.putString(APPLICATION_PREFS_PASSWORD_KEY, clientPassword);
        mEditor.apply();
        this.clientPassword = clientPassword;
    }

    /**
     * Null when no settings are held; otherwise the studio locale from those settings.
     */
    public String getLocaleCode() {
        return locationSettings != null ? locationSettings.getStudioLocale() : null;
    }

    public LocationMBOSettings getMBOSettings() {
        return locationSettings;
    }

    /**
     * Persists through storePrefLocaleCodeData, which saves the full settings object.
     */
    public void setMBOSettings(LocationMBOSettings locationSettings) {
        this.locationSettings = locationSettings;
        storePrefLocaleCodeData();
    }


    /**
     * Gets the client alerts.
     *
     * @return the client alerts
     */
    public ArrayList<ClientAlert> getClientAlerts() {
        return clientAlerts;
    }

    /**
     * Sets the client alerts.
     *
     * @param clientAlerts
     *            the new client alerts
     */
    public void setClientAlerts(ArrayList<ClientAlert> clientAlerts) {
        this.clientAlerts = clientAlerts;
    }

    /**
     * Checks if is billing information required, based on Client Alerts
     *
     * @return true, if is billing information required
     */
    public boolean isBillingInformationRequired() {
        // Stops at the first alert of type MISSING_BILLING_INFO; a null or empty alert list gives
        // false.
        boolean billingInfoRequired = false;
        if (clientAlerts != null) {
            for (ClientAlert clientAlert : clientAlerts) {
                if (clientAlert.getType() == ClientAlert.ClientAlertType.MISSING_BILLING_INFO) {
                    billingInfoRequired = true;
                    break;
                }
            }
        }
        return billingInfoRequired;
    }

    /**
     * Checks if is client credit card on file.
     *
     * @return true, if is client credit card on file
     */
    public boolean isClientCreditCardOnFile() {
        // Needs an MBAuth login, a client with a card, and non-empty last four digits, holder
        // name, expiry month and expiry year. For example, a card with holder "" gives false even
        // when every other field is filled.
        boolean isOnfile = false;

        if (!isAnonymousUser() && client != null && client.getClientCreditCard() != null) {
            ClientCreditCard cardOnFile = client.getClientCreditCard();
            boolean hasLastFour = cardOnFile.getLastFour() != null
                    && !cardOnFile.getLastFour().isEmpty();
            boolean hasName = cardOnFile.getCardHolder() != null
                    && !cardOnFile.getCardHolder().isEmpty();
            boolean hasExpDate = cardOnFile.getExpMonth() != null
                    && !cardOnFile.getExpMonth().isEmpty()
                    && cardOnFile.getExpYear() != null && !cardOnFile.getExpYear().isEmpty();
            isOnfile = hasLastFour && hasName && hasExpDate;
        }
        return isOnfile;
    }

    public synchronized ArrayList<MBOTab> getScheduleTabs() {
        return scheduleTabs;
    }

    /**
     * A null list leaves the current tabs in place but still rewrites them to preferences.
     */
    public void setScheduleTabs(List<MBOTab> tabs) {
        if (tabs != null) {
            scheduleTabs.clear();
            scheduleTabs.addAll(tabs);
        }
        storePrefScheduleTabsData();
    }

    public ArrayList<Location> getLocations() {
        return mLocations;
    }

    /**
     * Keeps the caller's list reference as given, so later changes to that list show through
     * getLocations without being persisted.
     */
    public void setLocations(ArrayList<Location> pLocations) {
        mLocations = pLocations;
        storePrefLocationsData();
    }

    /**
     * Defaults to true when there is no gym info or no settings; otherwise it is the inverse of
     * the server's disable-GPS-sign-in flag.
     */
    public synchronized boolean isGeofenceServerEnabled() {
        GymInfo gymInfo = getGymInfo();
        boolean isGeofenceServerEnabled = true;
        if (gymInfo != null && gymInfo.getSettings() != null) {
            isGeofenceServerEnabled = !gymInfo.getSettings().getDisableGPSSignIn();
        }
        return isGeofenceServerEnabled;
    }

    /**
     * The user preference defaults to true, so geofencing is on unless either the server or the
     * user turns it off.
     */
    public synchronized boolean isGeofenceEnabled() {
        final SharedPreferences preference = PreferenceManager
                .getDefaultSharedPreferences(context);
        final String prefGeofence = context.getString(R.string.preference_key_geofence);
        boolean geofenceEnabledPreference = preference.getBoolean(prefGeofence, true);
        return isGeofenceServerEnabled() && geofenceEnabledPreference;

    }

    /**
     * Both conditions must hold: with no gym settings and master location id 42 this returns true,
     * while a master location id of 0 gives false whatever the settings say.
     */
    public boolean areReviewsEnabled() {
        final boolean disabledInSettings = getGymSettings() != null && getGymSettings().getDisableReviewsTab();
        final boolean haveMasterLocationId = getMasterLocationId() != 0;
        return !disabledInSettings && haveMasterLocationId;
    }


    public synchronized boolean areReviewNotificationsEnabled() {
        // Check for settings turned off at the server level, then at the
        // user's individual level
        final SharedPreferences preference = PreferenceManager
                .getDefaultSharedPreferences(context);
        final String prefReviewNotifications = context
                .getString(R.string.preference_key_review_notification);
        final boolean reviewNotificationsEnabled = preference.getBoolean(
                prefReviewNotifications, true);
        return areReviewsEnabled() && reviewNotificationsEnabled;
    }

    public synchronized List<Gym> getGyms() {
        return gyms;
    }

    /**
     * The selected gym is cleared before favorites are applied when its id is absent from the new
     * list, e.g. selected "7" with new ids "3" and "5". Each gym's favorite flag is then set from
     * favoriteLocations before the list is persisted.
     */
    public void setGyms(ArrayList<Gym> gyms) {
        this.gyms = gyms;

        String gymId = getGymId();
        if (gymId != null && !containsGym(gyms, gymId)) {
            clearGym();
        }

        for (Gym location : gyms) {
            location.setFavorite(favoriteLocations.contains(location.getId()));
        }

        storePrefGymsData();
    }

    /**
     * Serializes the current gyms field, including the favorite flags set just before by setGyms.
     */
    private void storePrefGymsData() {
        SharedPreferences applicationPrefs = context.getSharedPreferences(APPLICATION_PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = applicationPrefs.edit();
        String gymsString = null;
        try {
            gymsString = ObjectSerializer.serialize(gyms);
        } catch (IOException e) {
        }
        mEditor.putString(APPLICATION_PREFS_GYMS_STRING_KEY, gymsString);
        mEditor.apply();
    }

    public int getMasterLocationId() {
        return masterLocationId;
    }

    /**
     * Updates the field first and then stores it as an int under its own key.
     */
    public void setMasterLocationId(int masterLocationId) {
        this.masterLocationId = masterLocationId;
        SharedPreferences applicationPrefs = context.getSharedPreferences(APPLICATION_PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = applicationPrefs.edit();
        mEditor.putInt(APPLICATION_PREFS_MASTERLOCATIONID_KEY, masterLocationId);
        mEditor.apply();
    }

    /**
     * Null when there is no gym info or the info has no settings.
     */
    public GymSettings getGymSettings() {
        return getGymInfo() != null ? getGymInfo().getSettings() : null;
    }

    /**
     * Adding an existing id or removing an absent one changes nothing and skips the write, so the
     * list holds each id at most once. The Gym objects' favorite flags are not touched here;
     * setGyms applies them on its next call.
     */
    public void updateFavorite(String gymID, boolean isFav) {
        boolean isChanged = false;
        if (isFav) {
            if (!favoriteLocations.contains(gymID)) {
                isChanged = true;
                favoriteLocations.add(gymID);
            }
        } else if (favoriteLocations.contains(gymID)) {
            favoriteLocations.remove(gymID);
            isChanged = true;
        }

        if (isChanged) {
            SharedPreferences applicationPrefs = context.getSharedPreferences(APPLICATION_PREFS_NAME,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor mEditor = applicationPrefs.edit();
            String favoriteString = null;
            try {
                favoriteString = ObjectSerializer.serialize(favoriteLocations);
            } catch (IOException e) {
            }
            mEditor.putString(APPLICATION_PREFS_FAVORITES_KEY, favoriteString);
            mEditor.apply();
        }
    }
}
