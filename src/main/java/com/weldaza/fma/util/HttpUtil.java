package com.weldaza.fma.util;

import android.os.Build;

import com.weldaza.fma.Application;
import com.weldaza.fma.constants.ApplicationConstants;

import java.net.HttpURLConnection;
import java.util.Locale;

import timber.log.Timber;

public class HttpUtil {

    public final static int HTTP_OK = HttpURLConnection.HTTP_OK;
    private static final int MAX_LENGTH = 4000; // The Android Console can only handle 4000 chars
    public static String USER_AGENT;
    public final static String UTF_8 = "UTF-8";

    public final static String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Uses the device manufacturer and model to identify the device name.
     * This is necessary because some manufactures have use non-standard device names.
     *
     * @return The user-friendly device name
     * @see android.os.Build
     */
    public static String getDeviceName() {
        final String manufacturer = Build.MANUFACTURER;
        final String model = Build.MODEL;

        // We want to build this String: "Manufacturer Model"

        // Keep model if it already includes manufacturer's name.
        if (model.startsWith(manufacturer)) {
            return StringUtil.capitalize(model);
        } else {
            return StringUtil.capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Android has a limit of 4K for each individual log call. This method divides the value to log into 4K chunks so
     * that it can be debugged.
     *
     * @param string The String to log
     */
    public static void logBigString(String string) {

        if (string != null) {
            // Logs full 4000-char chunks, and the final call logs the rest. For example, 9,000
            // chars are logged as 4,000, 4,000 and 1,000.
            while (string.length() > MAX_LENGTH) {
                Timber.d(string.substring(0, MAX_LENGTH));
                string = string.substring(MAX_LENGTH);
            }
        }

        Timber.d(string);

    }

    /**
     * @return The User-Agent to identify the app, built as
     * "OwnerId/Version Build Number (Linux; Android Release; Locale; Device) Mobile Engage"
     */
    public static String getUserAgent() {
        // Built on the first call and reused, so later locale or version changes are not
        // reflected.
        if (USER_AGENT == null) {
            String ownerID = ApplicationConstants.OWNER_ID;
            // Locale.US keeps the build number in ASCII digits whatever the device locale.
            String appVersion = String.format(Locale.US, "%1$s Build %2$d", Application.APP_VERSION, Application.APP_VERSION_NUMBER);
            String androidVersion = Build.VERSION.RELEASE;
            String userLang = Application.LOCALE;
            String deviceModel = getDeviceName();

            String USER_AGENT_TEMPLATE = "%s/%s (Linux; Android %s; %s; %s) Mobile Engage";

            USER_AGENT = String.format(USER_AGENT_TEMPLATE, ownerID, appVersion, androidVersion, userLang, deviceModel);
        }

        return USER_AGENT;
    }

}
