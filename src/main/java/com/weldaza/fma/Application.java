/*
 * Sets up process-wide state when the app starts. It records the package name, device locale and
 * version in static fields, then starts auth, credentials, analytics, Facebook, Crashlytics and
 * Iconify, and applies the saved language. The gym helpers read the gym list held by
 * CredentialsManager and compare it against the selected gym id. Several of them use the
 * credentialsManager field directly, so they depend on onCreate having filled it. The tutorial
 * flag lives in a private preferences file, where it starts true and is cleared once.
 */
package com.weldaza.fma;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.Contact;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.util.AnalyticsManager;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.galrelor.data.services.MBAuth;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class Application extends android.app.Application {
    public static final String APPLICATION_PREFS_NAME = "FMAPref";
    public static final String APPLICATION_SHOW_TUTORIAL_KEY = "com.weldaza.fma.APPLICATION_SHOW_TUTORIAL_KEY";

    /**
     * Assigned in onCreate, so getInstance returns null before then.
     */
    private static Application instance;

    /**
     * The version fields stay null and 0 if the package lookup fails, because that exception is
     * swallowed.
     */
    public static String APP_VERSION;
    public static int APP_VERSION_NUMBER;
    public static String PACKAGE_NAME;
    public static String LOCALE;

    private CredentialsManager credentialsManager;

    public static Application getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set in attachBaseContext, earlier than any other static here; MultiDex.install belongs
        // in this step so secondary dex classes load before onCreate.
        PACKAGE_NAME = getPackageName();
        MultiDex.install(this);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first, so any tree planted there receives the log calls made during the rest of
        // startup.
        setupLogs();
        instance = this;

        // Captured before setApplicationLanguage, so it holds the device locale, not the saved app
        // language.
        LOCALE = getResources().getConfiguration().locale.toString();
        MBAuth.init(this);
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            APP_VERSION = pInfo.versionName;
            APP_VERSION_NUMBER = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {}

        // Called for its side effect of filling the field that the gym helpers dereference
        // directly.
        getCredentialsManager();

        setApplicationLanguage();
        AnalyticsManager.getInstance();

        //Facebook sdk
        FacebookSdk.sdkInitialize(getInstance().getApplicationContext());
        AppEventsLogger.activateApp(this);
        //Fabric sdk includes Crashlytics

        Fabric.with(this, new Crashlytics());

        Iconify.with(new FontAwesomeModule());

    }

    protected void setupLogs() {
        // nothing to do here - Timber shouldn't plant a tree in this build (but release build should)
    }

    public void setApplicationLanguage() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // An empty default means no saved choice, which updateLanguage maps to the system locale.
        String lang = prefs.getString(getString(R.string.preference_key_language), "");

        Timber.d("Language selected: %s", lang);
        updateLanguage(lang);
    }

    public CredentialsManager getCredentialsManager() {
        // Created lazily on first use and then reused.
        if (credentialsManager == null) {
            credentialsManager = CredentialsManager.getInstance(getApplicationContext());
        }
        return credentialsManager;
    }

    /**
     * Collects distinct studio IDs; for gyms with IDs 5, 5 and 7 the list becomes [5, 7] and the
     * result is true.
     */
    public boolean hasManyStudiosWithDifferentStudioID() {
        List<Gym> gyms = credentialsManager.getGyms();
        List<Integer> studioIDList = new ArrayList<>();
        for (Gym gym : gyms) {
            if (!studioIDList.contains(gym.getStudioID()))
                studioIDList.add(gym.getStudioID());
        }
        if (studioIDList.size() > 1) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Returns an empty list when no gym is selected; otherwise the selected gym itself is
     * included.
     */
    public List<Gym> getGymsWithSameStudioID() {
        List<Gym> gyms = credentialsManager.getGyms();
        List<Gym> sameStudioIDList = new ArrayList<>();
        Gym selectedGym = getSelectedGym();
        if (selectedGym == null)
            return sameStudioIDList;
        for (Gym gym : gyms) {
            if (gym.getStudioID().equals(selectedGym.getStudioID()))
                sameStudioIDList.add(gym);
        }
        return sameStudioIDList;
    }

    /**
     * The complement of getGymsWithSameStudioID, which excludes the selected gym.
     */
    public List<Gym> getGymsWithDifferentStudioID() {
        List<Gym> gyms = credentialsManager.getGyms();
        List<Gym> differentStudioIDList = new ArrayList<>();
        Gym selectedGym = getSelectedGym();
        if (selectedGym == null)
            return differentStudioIDList;
        for (Gym gym : gyms) {
            if (!gym.getStudioID().equals(selectedGym.getStudioID()))
                differentStudioIDList.add(gym);
        }
        return differentStudioIDList;
    }

    /**
     * False when the list is null or holds zero or several gyms.
     */
    public boolean hasOneGym() {
        boolean has = false;
        List<Gym> gyms = credentialsManager.getGyms();
        if (gyms != null && gyms.size() == 1) {
            has = true;
        }
        return has;
    }

    /**
     * Scans for the gym whose id equals the stored gym id; returns null when there is no list, no
     * id or no match.
     */
    public Gym getSelectedGym() {
        Gym selectedGym = null;
        List<Gym> gyms = credentialsManager.getGyms();

        if (gyms != null && getCredentialsManager().getGymId() != null) {
            for (Gym gym : gyms) {
                if (getCredentialsManager().getGymId().equals(gym.getId())) {
                    selectedGym = gym;
                    break;
                }
            }
        }

        return selectedGym;
    }

    /**
     * False when gym info or its settings are missing.
     */
    public boolean isWebPaymentsEnabledForSelectedGym() {
        final GymInfo gymInfo = getCredentialsManager().getGymInfo();
        final GymSettings settings = gymInfo != null ? gymInfo.getSettings() : null;
        return settings != null ? settings.getForceWebPayments() : false;
    }

    public Contact getGymContact() {
        return getCredentialsManager().getGymInfo() != null ? getCredentialsManager().getGymInfo().getContact() : null;
    }

    /**
     * The flag defaults to true, so the tutorial opens on every call until setTutorialViewed
     * stores false.
     */
    public void showTutorialScreen() {
        SharedPreferences preferences = getSharedPreferences(APPLICATION_PREFS_NAME, MODE_PRIVATE);
        boolean shouldShow = preferences.getBoolean(APPLICATION_SHOW_TUTORIAL_KEY, true);
        if (shouldShow) {
            NavigationActivityHelper.startTutorialActivity(this);
        }
    }

    /**
     * Writes only when the flag is still true; commit() saves synchronously.
     */
    public void setTutorialViewed() {
        SharedPreferences preferences = getSharedPreferences(APPLICATION_PREFS_NAME, MODE_PRIVATE);
        boolean shouldShow = preferences.getBoolean(APPLICATION_SHOW_TUTORIAL_KEY, true);
        if (shouldShow) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(APPLICATION_SHOW_TUTORIAL_KEY, false);
            editor.commit();
        }
    }

    /**
     * Sets the process default locale and pushes it into this app's resources through a fresh
     * Configuration that carries only the locale.
     */
    private void updateAppLocale(Locale locale) {
        Timber.d("Locale selected: %s", locale);
        Locale.setDefault(locale);

        final Configuration config = new Configuration();
        config.locale = locale;

        final Resources res = getResources();
        res.updateConfiguration(config,
                res.getDisplayMetrics());
    }

    /**
     * Maps a few region codes to full locales, matching pt_br without regard to case, and uses any
     * other string whole as a language code. For example, "es" becomes new Locale("es"). A null or
     * empty value falls back to the system locale.
     */
    public void updateLanguage(String language) {
        Locale locale;
        if (language != null && !"".equals(language)) {
            if (language.equals("zh_CN")) {
                // for chinese language
                locale = Locale.SIMPLIFIED_CHINESE;
            } else if (language.equals("zh_TW")) {
                // for chinese language
                locale = Locale.TRADITIONAL_CHINESE;
            } else if (language.equals("fr_CA")) {
                // for french language
                locale = Locale.CANADA_FRENCH;
            } else if (language.equals("de_CH")) {
                // for german language
                locale = new Locale("de", "CH");
              } else if (language.equalsIgnoreCase("pt_br")) {
                // for portuguese language
                locale = new Locale("pt", "BR");
             } else {

                locale = new Locale(language);
            }
            updateAppLocale(locale);
        } else {
            locale = Resources.getSystem().getConfiguration().locale;
            updateAppLocale(locale);
        }
    }
}
