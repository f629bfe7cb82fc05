package com.weldaza.fma.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.server.api.json.GcmUnRegisterDeviceRequest;

import java.sql.Timestamp;

import timber.log.Timber;

/**
 * FMA Google push notification helper to manage registration with server.
 */
public class GCMHelper {

	// Shared preference identifiers related to GCM Registration
    public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";

    private static final String PROPERTY_ON_SERVER_EXPIRATION_TIME = "onServerExpirationTimeMs";
    // Registration should be valid for 1 week
    public static final long REGISTRATION_EXPIRY_TIME_MS = 1000 * 3600 * 24 * 7;

	public static final String EXTRA_MESSAGE = "com.weldaza.fma.GCM.EXTRA_MESSAGE";

    /**
     * Stored in the default preferences, not in the GCM preference file.
     */
    public static final String CONFIG_NOTIFICATION_BUBBLE = "GCMHelper.CONFIG_NOTIFICATION_BUBBLE";

	/**
	 * Registers the application with GCM servers asynchronously when
	 * notifications are enabled or the registration is forced.
	 */
	public static void registerDevice(Activity context, String clientID, boolean forced) {
		// With readAgain false, the XML defaults are applied only once. The fallback true below
		// covers a key that is still unset.
		PreferenceManager.setDefaultValues(context, R.xml.activity_settings, false);
		SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		boolean isNotificationEnabled = appPreferences.getBoolean(context.getString(R.string.preference_key_notification), true);
		Timber.d("RegisterDevice: [ %1$s : %2$s, %3$s, notificationEnabled=%4$s ]", 
				context.getClass().getSimpleName(), clientID, String.valueOf(forced), String.valueOf(isNotificationEnabled));
		// forced registers even when the user has turned notifications off.
		if (isNotificationEnabled || forced) {
			registerBackground(context, clientID);
		}
    }

    public static void unregisterDevice(final Context context) {
		PreferenceManager.setDefaultValues(context, R.xml.activity_settings, false);
		SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		boolean isNotificationEnabled = appPreferences.getBoolean(context.getString(R.string.preference_key_notification), true);
		// With notifications off, no server call is made and the stored ID stays as it is.
		if (isNotificationEnabled){
			String gymId = context.getSharedPreferences(
					"FitnessPref", Context.MODE_PRIVATE).getString("gymId", "");
			// The ID sent is empty when the stored one is missing, expired or from another app
			// version.
			GcmUnRegisterDeviceRequest req = new GcmUnRegisterDeviceRequest(gymId, getRegistrationId(context),
					new Response.Listener<Boolean>() {
						@Override
						public void onResponse(Boolean response) {
							AnalyticsManager.getInstance().trackEvent("UserUnRegisteredOnGCM");
							Timber.d("Server unregistration complete: %1$s", response);
							// Stores an empty ID, which getRegistrationId reports as unregistered.
							// This happens only on a server success.
							setRegistrationId(context, "");
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Timber.d("Server unregistration fail: %1$s", error.getMessage());
						}
					});
			req.execute();
		}
	}

	/**
	 * Gets the current app version.
	 * 
	 * @return versionCode
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Should never happen
        	throw new RuntimeException("Could not get package name: %1$s", e);
		}
	}

    /**
     * Checks if the current timestamp is after the expiration date of the
     * registration.
     * @return True if the registration has expired, otherwise false
     */
    private static boolean isRegistrationExpired(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        // checks if the information is not stale
        long expirationTime = prefs.getLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, -1);
        // The -1 default makes a missing expiry count as expired.
        return System.currentTimeMillis() > expirationTime;
    }

	/**
	 * {@link Context#getSharedPreferences(String, int)}
	 * Remember to call {@link SharedPreferences.Editor#commit()} after editing the returned data
	 * @param context used to access content resolver
	 * @return SharedPreferences from shared preference file
	 */
	private static SharedPreferences getGCMPreferences(Context context) {
		// A separate "FMAPref" file, distinct from the default preferences and "FitnessPref".
		return context.getSharedPreferences(
        		"FMAPref", Context.MODE_PRIVATE);
	}

	
	/**
	 * Registers the device in the background.
	 */
	private static void registerBackground(Context context, String clientID) {
		RegisterTask task = new RegisterTask(context, clientID);
		task.execute(new Void[]{null, null, null});
	}

	/**
	 * Gets the registration ID from shared preferences. If there is none, the app
	 * version changed or the registration expired, an empty string is returned.
	 */
	public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.length() == 0) {
			Timber.d("Registration not found.");
			registrationId = "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		else {
            // MIN_VALUE matches no real versionCode, so an ID saved without a version is treated
            // as stale.
            final int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
            final int currentVersion = getAppVersion(context);
			// A stale ID is only reported as empty; it stays stored until overwritten.
			if (registeredVersion != currentVersion || isRegistrationExpired(context)) {
                Timber.v("App version changed or registration expired.");
                registrationId = "";
			}
		}
		return registrationId;
    }

	/**
	 * Stores the registration ID and app versionCode in the application's
	 * {@code SharedPreferences}.
	 */
	static void setRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		Timber.d("Saving regId on app version %1$s", appVersion);
		AnalyticsManager.getInstance().trackEvent("DeviceRegisteredGCM");
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);

        // Every save restarts the week, e.g. saved at t it expires at t + 604,800,000.
        final long expirationTime =  System.currentTimeMillis() + REGISTRATION_EXPIRY_TIME_MS;

        Timber.d("Setting registration expiry time to %1$s",
                new Timestamp(expirationTime));
        editor.putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, expirationTime);
        // commit writes synchronously on the calling thread.
        editor.commit();
	}

    public static void setNotificationBubble(boolean show)
    {
        // Uses the Application instance, so no caller context is needed. apply writes
        // asynchronously.
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(Application.getInstance());
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean(CONFIG_NOTIFICATION_BUBBLE, show);
        editor.apply();
    }

    public static boolean getNotificationBubble()
    {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(Application.getInstance());
        return preference.getBoolean(CONFIG_NOTIFICATION_BUBBLE, false);
    }

	// Dismisses the app's notifications.
	public static void dismissNotifications(Context context)
	{
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Cancels only a notification posted with the id R.string.app_name and no tag.
		notificationManager.cancel(R.string.app_name);
	}

}
