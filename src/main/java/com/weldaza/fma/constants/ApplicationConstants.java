package com.weldaza.fma.constants;

/**
 * The settings this build of the app is made with (one build per studio owner). The production
 * values are not known here: the keys are empty and the customisations keep the app's defaults.
 */
public final class ApplicationConstants {

    /** Names the app's owner in the User-Agent */
    public static final String OWNER_ID = "";

    /** A placeholder: each studio's build has its own Flurry key, and Flurry refuses an empty one */
    public static final String FLURRY_API_KEY = "flurry-api-key";

    /** Google Cloud Messaging project the device registers with for push notifications */
    public static final String GCM_SENDER_ID = "";

    /** Base of the Perkville API, from the system property fma.perkville.url */
    public static final String PKV_API_URI = System.getProperty("fma.perkville.url", "");

    public static final String MINDBODY_LOGIN_TOS_URL = "";

    /** Lower-case parts of service names hidden from "Buy services" */
    public static final String[] CUSTOMIZATION_BUY_SERVICES_FILTER = new String[0];

    /** Program ids whose classes are not shown */
    public static final String[] CUSTOMIZATION_EXCLUDE_PROGRAM_IDS = new String[0];

    /** Program ids whose enrollments are not shown */
    public static final String[] CUSTOMIZATION_EXCLUDE_PROGRAM_IDS_ON_ENROLLMENT_TAB = new String[0];

    /** Brightness kept by the schedule time boxes' background (their border keeps 0.8 of it) */
    public static final float CUSTOMIZATIONS_SCHEDULE_TIME_BOX_DARKENING = 0.85f;

    public static final boolean CUSTOMIZATIONS_DISABLE_CHECKOUT = false;
    public static final boolean CUSTOMIZATIONS_DISABLE_PHONE_FORMATTING = false;
    public static final boolean CUSTOMIZATIONS_HIDE_CALENDAR_ADDRESS = false;
    public static final boolean CUSTOMIZATIONS_HOME_LOCATION_REQUIRED = false;
    public static final boolean CUSTOMIZATIONS_SHOW_SESSION_TYPE_NAME_IN_SCHEDULE = false;
    public static final boolean CUSTOMIZATIONS_SHOW_UNAVAILABLE_ENROLLMENTS = false;

    private ApplicationConstants() {
    }
}
