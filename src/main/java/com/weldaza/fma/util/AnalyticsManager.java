/*
 * Process-wide hub that starts New Relic, Flurry, Google Analytics and Amplitude, then forwards
 * each tracked event to the last three. The single instance is built when the class is first
 * loaded, using Application.getInstance(), so the application object must exist by then.
 * trackEvent merges base parameters with the caller's map. Flurry gets the map as it is, Google
 * Analytics gets category, action, label and a user-id value, and Amplitude gets JSON properties.
 * The tracking entry points are synchronized on the instance.
 */
package com.weldaza.fma.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.amplitude.api.Amplitude;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.model.Contact;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galrelor.data.services.MBAuth;
import com.galrelor.dexus.util.util.SafeGson;
import com.newrelic.agent.android.NewRelic;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class AnalyticsManager {
    /**
     * These three keys, when present in a trackEvent parameter map, are read by the Google
     * Analytics path as action, label and numeric user id.
     */
    public static final String ANALYTICS_ACTION_TRACKER_NAME = "Action";
    public static final String ANALYTICS_LABEL_TRACKER_NAME = "Label";
    public static final String ANALYTICS_USER_ID_TRACKER_NAME = "UserID";

    /**
     * Sets the id for Amplitude only. Flurry gets its user id on each tracked event, and Google
     * Analytics gets it as the event value.
     */
    public synchronized void setUserID(long lUserID) {
        Amplitude.getInstance().setUserId(String.valueOf(lUserID));
    }

    /**
     * Cache so that each TrackerName gets one Google Analytics tracker, created on first request.
     */
    private java.util.HashMap<TrackerName, Tracker> mTrackers = new java.util.HashMap<>();

    private static final AnalyticsManager instance = new AnalyticsManager(Application.getInstance());

    public static AnalyticsManager getInstance() {
        return instance;
    }

    /**
     * There is only one tracker.
     */
    public enum TrackerName {
        GLOBAL_TRACKER
    }


    private Application application;

    private AnalyticsManager(Application application) {
        this.application = application;
        startTrackers();
    }


    private void startTrackers() {
        Timber.d("Starting Trackers");

        startNewRelicTracker();
        startFlurryTracker();
        // Creates the Google Analytics tracker eagerly; later getGlobalTracker calls reuse the
        // cached one.
        getTracker(AnalyticsManager.TrackerName.GLOBAL_TRACKER);
        startAmplitudeTracker();

    }

    /**
     * The tracker used on Google Analytics
     */
    private Tracker getTracker(TrackerName trackerId) {
        Timber.d("Starting Google Analytics Tracker (%1$s)", trackerId.name());

        // Both switch branches load R.xml.global_tracker, so every name maps to the same
        // configuration, though each name still gets its own tracker object.
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(application);
            Tracker t;
            switch (trackerId) {
                case GLOBAL_TRACKER:
                    t = analytics.newTracker(R.xml.global_tracker);
                    break;
                default:
                    t = analytics.newTracker(R.xml.global_tracker);
                    break;
            }
            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }


    public synchronized Tracker getGlobalTracker() {
        return getTracker(AnalyticsManager.TrackerName.GLOBAL_TRACKER);
    }

    private void sendGAEvent(String sCategory, String sAction, String sLabel, long lValue) {

        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory(sCategory)
                .setAction(sAction);

        if (sLabel != null) {
            builder.setLabel(sLabel);
        }
        // A zero value is left unset, so events with no known user carry no value rather than 0.
        if (lValue != 0) {
            builder.setValue(lValue);
        }

        getGlobalTracker().send(builder.build());
    }


    private void startNewRelicTracker() {
        String newRelickAppToken = application.getString(R.string.newrelic_application_token);
        NewRelic.withApplicationToken(newRelickAppToken).start(application);
    }

    private void startAmplitudeTracker() {
        String userID = null;
        String apiKey = application.getString(R.string.amplitude_key);
        Timber.d("Starting Amplitude Tracker (%1$s)", apiKey);

        // Amplitude starts with a null user id when nobody is signed in; setUserID can set it
        // later.
        if (MBAuth.isLoggedIn()) {
            if (MBAuth.getUser() != null) {
                userID = String.valueOf(MBAuth.getUser().getId());
            }

        }

        Amplitude.getInstance().initialize(application, apiKey,
                userID)
                .enableForegroundTracking(application);
        Amplitude.getInstance().trackSessionEvents(true);

    }

    private void startFlurryTracker() {
        FlurryAgent.setVersionName(Application.APP_VERSION);
        String apiKey = ApplicationConstants.FLURRY_API_KEY;
        Timber.d("Starting Flurry Tracker (%1$s)", apiKey);

        // Flurry's own crash capture and logging are turned off. Each time Flurry starts a
        // session, the listener logs ApplicationLaunched through trackEvent, so the event also
        // reaches Google Analytics and Amplitude.
        new FlurryAgent.Builder()
                .withCaptureUncaughtExceptions(false)
                .withLogEnabled(false)
                .withListener(new FlurryAgentListener() {
                    @Override
                    public void onSessionStarted() {
                        trackEvent("ApplicationLaunched");

                    }
                })
                .build(application, apiKey);
    }

    /**
     * Builds a fresh mutable map on each call, so trackEvent can add the caller's entries to it.
     * ClientID falls back to "Anonymous" when there is no client or its id is null. As a side
     * effect, this sets Flurry's user id when a user is signed in.
     */
    private synchronized Map<String, String> getFlurryParameters() {

        CredentialsManager credentialsManager = application.getCredentialsManager();
        Contact contact = application.getGymContact();
        Map<String, String> returnParameters = new HashMap<>();

        returnParameters.put("Package", Application.PACKAGE_NAME);
        returnParameters.put("AppName", application.getString(R.string.app_name));

        if (contact != null) {
            returnParameters.put("SiteID", contact.getSiteid());
            returnParameters.put("LocationID", contact.getLocationid());
        }

        String clientId = null;
        if (credentialsManager.getClient() != null) {
            clientId = credentialsManager.getClient().getId();
        }

        if (clientId != null) {
            returnParameters.put("ClientID", clientId);
        } else {
            returnParameters.put("ClientID", "Anonymous");
        }

        if (MBAuth.getUser() != null) {
            FlurryAgent.setUserId(String.valueOf(MBAuth.getUser().getId()));
        }
        return returnParameters;
    }

    public synchronized void trackEvent(String eventName) {
        trackEvent(eventName, null);
    }

    public synchronized void trackEvent(String eventName, @Nullable Map<String, String> parameters) {
        // Caller entries are added after the base ones, so a caller key such as ClientID overrides
        // the default.
        Map<String, String> finalParameters = getFlurryParameters();
        if (parameters != null) {
            finalParameters.putAll(parameters);
        }
        Timber.d("TrackEvent (%1$s): %2$s", eventName, SafeGson.toJson(finalParameters));

        trackFlurry(eventName, finalParameters);
        trackGoogleAnalytics(eventName, finalParameters);
        trackAmplitude(eventName, finalParameters);
    }

    private void trackFlurry(String eventName, @NonNull Map<String, String> finalParameters) {
        FlurryAgent.logEvent(eventName, finalParameters);

    }

    private void trackGoogleAnalytics(String eventName, Map<String, String> finalParameters) {
        long userID = 0;
        // Example: {UserID: "42"} sends 42 as the value. With "abc" or a null value, Long.valueOf
        // throws NumberFormatException and the signed-in user's id is used instead. With no user
        // either, 0 remains and sendGAEvent omits the value.
        if (finalParameters.containsKey(AnalyticsManager.ANALYTICS_USER_ID_TRACKER_NAME)) {

            // If flurry has user id, then send it for google analytics
            try {
                userID = Long.valueOf(finalParameters.get(AnalyticsManager.ANALYTICS_USER_ID_TRACKER_NAME));
            } catch (NumberFormatException nfe) {
                if (MBAuth.getUser() != null) {
                    userID = MBAuth.getUser().getId();
                }
            }

        } else {
            // Fall back to the signed-in user
            if (MBAuth.getUser() != null) {
                userID = MBAuth.getUser().getId();
            }

        }
        // The event name becomes the category. Action and Label are null when absent, and a null
        // label is skipped.
        sendGAEvent(eventName, finalParameters.get(AnalyticsManager.ANALYTICS_ACTION_TRACKER_NAME),
                finalParameters.get(AnalyticsManager.ANALYTICS_LABEL_TRACKER_NAME), userID);
    }

    private void trackAmplitude(String eventName, Map<String, ?> parameters) {
        JSONObject props;
        // When called from trackEvent, the map always holds Package, AppName and ClientID, so the
        // properties branch is taken.
        if (parameters == null || parameters.isEmpty()) {
            Amplitude.getInstance().logEvent(eventName);
        } else {
            props = toJsonObject(parameters);
            Amplitude.getInstance().logEvent(eventName, props);
        }
    }

    /**
     * Converts all metadata to json properties objects for Amplitude
     *
     * @param metadata List of properties to be sent to analytics.
     */
    private static JSONObject toJsonObject(Map<String, ?> metadata) {
        JSONObject obj = new JSONObject();
        try {
            // A JSONException ends the loop, so the returned object keeps only the keys added
            // before the failing one.
            for (String key : metadata.keySet()) {
                obj.put(key, metadata.get(key));
            }
        } catch (JSONException jse) {
            // Do nothing, unable to create JSONObject.
        }
        return obj;
    }


}
