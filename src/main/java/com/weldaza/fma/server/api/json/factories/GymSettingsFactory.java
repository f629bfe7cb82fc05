/*
 * Converts a settings JSON object into a GymSettings by checking each known key and calling the
 * matching setter only when that key is present and not JSON null. Anything missing keeps whatever
 * value a new GymSettings starts with. Flags go through JsonUtil.optBoolean, counts and ids
 * through optInt, texts through optString and enum settings through optEnum. The two array
 * settings go through JsonUtil's array readers, with toList boxing the int array. The factory
 * keeps nothing between calls: each create builds and returns a fresh object, or null when given
 * null.
 */
package com.weldaza.fma.server.api.json.factories;

import com.google.zxing.BarcodeFormat;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.enums.DefaultScreenEnum;
import com.weldaza.fma.model.enums.GetServicesSortOrder;
import com.weldaza.fma.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * Builds a studio's {@link GymSettings} from the "settings" object of its info. Flags may come as
 * booleans, numbers or strings; enum settings come as the constant's name.
 */
public class GymSettingsFactory implements ModelFactory<GymSettings> {

    /**
     * org.json matches key names exactly and case-sensitively, so each constant must equal the key
     * the server sends. A key renamed on either side leaves that setting at its default without
     * any error, because create only acts on keys it finds.
     */
    private static final String ALLOW_APPOINTMENTS_SIGN_UP_JSON_FIELD = "allow_appointments_sign_up";
    private static final String ALLOW_EDIT_PROFILE_JSON_FIELD = "allow_edit_profile";
    private static final String APPOINTMENTS_DESCRIPTION_LINES_JSON_FIELD = "appointments_description_lines";
    private static final String BARCODE_TYPE_JSON_FIELD = "barcode_type";
    private static final String DEFAULT_SCREEN_JSON_FIELD = "default_screen";
    private static final String DISABLE_ADD_TO_CALENDAR_JSON_FIELD = "disable_add_to_calendar";
    private static final String DISABLE_CC_PAYMENTS_JSON_FIELD = "disable_cc_payments";
    private static final String DISABLE_FORGOT_PASSWORD_JSON_FIELD = "disable_forgot_password";
    private static final String DISABLE_GPS_SIGN_IN_JSON_FIELD = "disable_gps_sign_in";
    private static final String DISABLE_MBO_TABS_APPOINTMENTS_JSON_FIELD = "disable_mbo_tabs_appointments";
    private static final String DISABLE_MBO_TABS_CLASSES_JSON_FIELD = "disable_mbo_tabs_classes";
    private static final String DISABLE_MBO_TABS_MANAGEMENT_JSON_FIELD = "disable_mbo_tabs_management";
    private static final String DISABLE_MBO_TABS_WORKSHOPS_JSON_FIELD = "disable_mbo_tabs_workshops";
    private static final String DISABLE_REVIEWS_TAB_JSON_FIELD = "disable_reviews_tab";
    private static final String ENABLE_APPOINTMENTS_JSON_FIELD = "enable_appointments";
    private static final String ENABLE_BUY_SERVICES_TAB_JSON_FIELD = "enable_buy_services_tab";
    private static final String ENABLE_CLASSES_JSON_FIELD = "enable_classes";
    private static final String ENABLE_CREATE_ACCOUNT_JSON_FIELD = "enable_create_account";
    private static final String ENABLE_LIVE_EDIT_JSON_FIELD = "enable_live_edit";
    private static final String ENABLE_MY_INFO_APPOINTMENTS_JSON_FIELD = "enable_my_info_appointments";
    private static final String ENABLE_WHATSHOT_TAB_JSON_FIELD = "enable_whatshot_tab";
    private static final String ENABLE_WORKSHOPS_JSON_FIELD = "enable_workshops";
    private static final String FORCE_WEB_PAYMENTS_JSON_FIELD = "force_web_payments";
    private static final String GET_SERVICES_SORT_ORDER_JSON_FIELD = "get_services_sort_order";
    private static final String HIDE_APPOINTMENT_LENGTH_JSON_FIELD = "hide_appointment_length";
    private static final String HIDE_CANCELED_CLASSES_JSON_FIELD = "hide_canceled_classes";
    private static final String HIDE_CLASS_ROOM_INFORMATION_JSON_FIELD = "hide_class_room_information";
    private static final String HIDE_FACEBOOK_LOGIN_JSON_FIELD = "hide_facebook_login";
    private static final String HIDE_ID_CARD_JSON_FIELD = "hide_id_card";
    private static final String HIDE_LOGIN_JSON_FIELD = "hide_login";
    private static final String HIDE_MAP_JSON_FIELD = "hide_map";
    private static final String HIDE_MEMBERSHIP_PROFILE_INFO_JSON_FIELD = "hide_membership_profile_info";
    private static final String HIDE_MY_ACCOUNT_JSON_FIELD = "hide_my_account";
    private static final String HIDE_MY_ATTENDANCE_JSON_FIELD = "hide_my_attendance";
    private static final String HIDE_MY_PROFILE_JSON_FIELD = "hide_my_profile";
    private static final String HIDE_MY_PURCHASES_JSON_FIELD = "hide_my_purchases";
    private static final String HIDE_MY_WAITLISTS_JSON_FIELD = "hide_my_waitlists";
    private static final String HIDE_SCHEDULE_FILTER_JSON_FIELD = "hide_schedule_filter";
    private static final String HIDE_USER_PHOTO_JSON_FIELD = "hide_user_photo";
    private static final String HIDE_WAITLIST_CONFIRM_INFO_JSON_FIELD = "hide_waitlist_confirm_info";
    private static final String MBO_TABS_BLACKLIST_JSON_FIELD = "mbo_tabs_blacklist";
    private static final String PERKVILLE_BUSINESS_ID_JSON_FIELD = "perkville_business_id";
    private static final String PERKVILLE_PASSWORD_JSON_FIELD = "perkville_password";
    private static final String PERKVILLE_USERNAME_JSON_FIELD = "perkville_username";
    private static final String SELF_CHECKIN_ALARM_MIN_JSON_FIELD = "self_checkin_alarm_min";
    private static final String SELF_CHECKIN_RADIUS_JSON_FIELD = "self_checkin_radius";
    private static final String SEND_LOCATION_ID_ON_CHECKOUT_JSON_FIELD = "send_location_id_on_checkout";
    private static final String SERVICE_CATEGORIES_IDS_FILTER_JSON_FIELD = "service_categories_ids_filter";
    private static final String SHOW_CLASS_TYPE_IN_DETAIL_JSON_FIELD = "show_class_type_in_detail";
    private static final String SHOW_QUICK_PICKER_JSON_FIELD = "show_quick_picker";
    private static final String SHOW_WORKSHOPS_IN_CLASSES_TAB_JSON_FIELD = "show_workshops_in_classes_tab";
    private static final String ALLOW_MOBILE_SIGNUP_JSON_FIELD = "allow_mobile_signup";
    private static final String ALLOW_WORKSHOPS_SIGN_UP_JSON_FIELD = "allow_workshops_sign_up";
    private static final String CLASS_DURATION_AVAILABLE_JSON_FIELD = "class_duration_available";
    private static final String INSTRUCTOR_NAME_AVAILABLE_JSON_FIELD = "instructor_name_available";
    private static final String RECURRING_RESERVATIONS_JSON_FIELD = "recurring_reservations";
    private static final String SPACE_IN_CLASS_AVAILABLE_JSON_FIELD = "space_in_class_available";

    /**
     * One eagerly built instance, shared by all callers through getFactory. Sharing it works
     * because create keeps nothing in fields.
     */
    private static GymSettingsFactory factory = new GymSettingsFactory();

    public static GymSettingsFactory getFactory() {
        return factory;
    }

    /**
     * Returns null for a null object and otherwise always a new GymSettings, even when the object
     * is empty. An empty object yields one with every setting at its default.
     */
    @Override
    public GymSettings create(JSONObject jsonObject) {
        GymSettings settings = null;
        // Keys the object has but this method never asks for are ignored; nothing is thrown for
        // them.
        if (jsonObject != null) {
            // Created before any key is read so that each optEnum call can take the object's
            // current default as its fallback.
            settings = new GymSettings();
            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // skips the setter. A value that is present but unreadable still reaches the setter,
            // carrying whatever the reader returns for it.
            if (!jsonObject.isNull(ALLOW_APPOINTMENTS_SIGN_UP_JSON_FIELD)) {
                // JsonUtil.optBoolean gets the object and the key rather than the raw value, so
                // how a flag's text or number is read is decided there; every flag below uses it
                // the same way.
                settings.setAllowAppointmentsSignUp(JsonUtil.optBoolean(jsonObject, ALLOW_APPOINTMENTS_SIGN_UP_JSON_FIELD));
            }
            if (!jsonObject.isNull(ALLOW_EDIT_PROFILE_JSON_FIELD)) {
                settings.setAllowEditProfile(JsonUtil.optBoolean(jsonObject, ALLOW_EDIT_PROFILE_JSON_FIELD));
            }
            if (!jsonObject.isNull(APPOINTMENTS_DESCRIPTION_LINES_JSON_FIELD)) {
                // optInt converts a numeric string such as "3" to 3 and returns 0 for anything it
                // cannot read as a number. A present but malformed value therefore sets 0 instead
                // of keeping the default.
                settings.setAppointmentsDescriptionLines(jsonObject.optInt(APPOINTMENTS_DESCRIPTION_LINES_JSON_FIELD));
            }
            if (!jsonObject.isNull(BARCODE_TYPE_JSON_FIELD)) {
                // The fallback is read from the same object just before, which is the default a
                // new GymSettings carries. So "QR_CODE" becomes BarcodeFormat.QR_CODE, while
                // "qr_code" matches nothing, is logged, and leaves the default in place.
                settings.setBarcodeType(optEnum(jsonObject, BARCODE_TYPE_JSON_FIELD, BarcodeFormat.class, settings.getBarcodeType()));
            }
            if (!jsonObject.isNull(DEFAULT_SCREEN_JSON_FIELD)) {
                // The default screen follows the same rule: the value must be the exact
                // DefaultScreenEnum constant name, otherwise the mismatch is logged and the
                // current default is kept.
                settings.setDefaultScreen(optEnum(jsonObject, DEFAULT_SCREEN_JSON_FIELD, DefaultScreenEnum.class, settings.getDefaultScreen()));
            }
            if (!jsonObject.isNull(DISABLE_ADD_TO_CALENDAR_JSON_FIELD)) {
                settings.setDisableAddToCalendar(JsonUtil.optBoolean(jsonObject, DISABLE_ADD_TO_CALENDAR_JSON_FIELD));
            }
            if (!jsonObject.isNull(DISABLE_CC_PAYMENTS_JSON_FIELD)) {
                settings.setDisableCCPayments(JsonUtil.optBoolean(jsonObject, DISABLE_CC_PAYMENTS_JSON_FIELD));
            }
            if (!jsonObject.isNull(DISABLE_FORGOT_PASSWORD_JSON_FIELD)) {
                settings.setDisableForgotPassword(JsonUtil.optBoolean(jsonObject, DISABLE_FORGOT_PASSWORD_JSON_FIELD));
            }
            if (!jsonObject.isNull(DISABLE_GPS_SIGN_IN_JSON_FIELD)) {
                settings.setDisableGPSSignIn(JsonUtil.optBoolean(jsonObject, DISABLE_GPS_SIGN_IN_JSON_FIELD));
            }
            if (!jsonObject.isNull(DISABLE_MBO_TABS_APPOINTMENTS_JSON_FIELD)) {
                settings.setDisableMBOTabsAppointments(JsonUtil.optBoolean(jsonObject, DISABLE_MBO_TABS_APPOINTMENTS_JSON_FIELD));
            }
            if (!jsonObject.isNull(DISABLE_MBO_TABS_CLASSES_JSON_FIELD)) {
                settings.setDisableMBOTabsClasses(JsonUtil.optBoolean(jsonObject, DISABLE_MBO_TABS_CLASSES_JSON_FIELD));
            }
            if (!jsonObject.isNull(DISABLE_MBO_TABS_MANAGEMENT_JSON_FIELD)) {
                settings.setDisableMBOTabsManagement(JsonUtil.optBoolean(jsonObject, DISABLE_MBO_TABS_MANAGEMENT_JSON_FIELD));
            }
            if (!jsonObject.isNull(DISABLE_MBO_TABS_WORKSHOPS_JSON_FIELD)) {
                settings.setDisableMBOTabsWorkshops(JsonUtil.optBoolean(jsonObject, DISABLE_MBO_TABS_WORKSHOPS_JSON_FIELD));
            }
            if (!jsonObject.isNull(DISABLE_REVIEWS_TAB_JSON_FIELD)) {
                settings.setDisableReviewsTab(JsonUtil.optBoolean(jsonObject, DISABLE_REVIEWS_TAB_JSON_FIELD));
            }
            if (!jsonObject.isNull(ENABLE_APPOINTMENTS_JSON_FIELD)) {
                settings.setEnableAppointments(JsonUtil.optBoolean(jsonObject, ENABLE_APPOINTMENTS_JSON_FIELD));
            }
            if (!jsonObject.isNull(ENABLE_BUY_SERVICES_TAB_JSON_FIELD)) {
                settings.setEnableBuyServicesTab(JsonUtil.optBoolean(jsonObject, ENABLE_BUY_SERVICES_TAB_JSON_FIELD));
            }
            if (!jsonObject.isNull(ENABLE_CLASSES_JSON_FIELD)) {
                settings.setEnableClasses(JsonUtil.optBoolean(jsonObject, ENABLE_CLASSES_JSON_FIELD));
            }
            if (!jsonObject.isNull(ENABLE_CREATE_ACCOUNT_JSON_FIELD)) {
                settings.setEnableCreateAccount(JsonUtil.optBoolean(jsonObject, ENABLE_CREATE_ACCOUNT_JSON_FIELD));
            }
            if (!jsonObject.isNull(ENABLE_LIVE_EDIT_JSON_FIELD)) {
                settings.setEnableLiveEdit(JsonUtil.optBoolean(jsonObject, ENABLE_LIVE_EDIT_JSON_FIELD));
            }
            if (!jsonObject.isNull(ENABLE_MY_INFO_APPOINTMENTS_JSON_FIELD)) {
                settings.setEnableMyInfoAppointments(JsonUtil.optBoolean(jsonObject, ENABLE_MY_INFO_APPOINTMENTS_JSON_FIELD));
            }
            if (!jsonObject.isNull(ENABLE_WHATSHOT_TAB_JSON_FIELD)) {
                settings.setEnableWhatshotTab(JsonUtil.optBoolean(jsonObject, ENABLE_WHATSHOT_TAB_JSON_FIELD));
            }
            if (!jsonObject.isNull(ENABLE_WORKSHOPS_JSON_FIELD)) {
                settings.setEnableWorkshops(JsonUtil.optBoolean(jsonObject, ENABLE_WORKSHOPS_JSON_FIELD));
            }
            if (!jsonObject.isNull(FORCE_WEB_PAYMENTS_JSON_FIELD)) {
                settings.setForceWebPayments(JsonUtil.optBoolean(jsonObject, FORCE_WEB_PAYMENTS_JSON_FIELD));
            }
            if (!jsonObject.isNull(GET_SERVICES_SORT_ORDER_JSON_FIELD)) {
                // A numeric sort order such as 2 reaches optEnum as the text "2". Java constant
                // names cannot start with a digit, so it never matches and the default is kept.
                settings.setGetServicesSortOrder(optEnum(jsonObject, GET_SERVICES_SORT_ORDER_JSON_FIELD, GetServicesSortOrder.class, settings.getGetServicesSortOrder()));
            }
            if (!jsonObject.isNull(HIDE_APPOINTMENT_LENGTH_JSON_FIELD)) {
                settings.setHideAppointmentLength(JsonUtil.optBoolean(jsonObject, HIDE_APPOINTMENT_LENGTH_JSON_FIELD));
            }
            if (!jsonObject.isNull(HIDE_CANCELED_CLASSES_JSON_FIELD)) {
                settings.setHideCanceledClasses(JsonUtil.optBoolean(jsonObject, HIDE_CANCELED_CLASSES_JSON_FIELD));
            }
            if (!jsonObject.isNull(HIDE_CLASS_ROOM_INFORMATION_JSON_FIELD)) {
                settings.setHideClassRoomInformation(JsonUtil.optBoolean(jsonObject, HIDE_CLASS_ROOM_INFORMATION_JSON_FIELD));
            }
            if (!jsonObject.isNull(HIDE_FACEBOOK_LOGIN_JSON_FIELD)) {
                settings.setHideFacebookLogin(JsonUtil.optBoolean(jsonObject, HIDE_FACEBOOK_LOGIN_JSON_FIELD));
            }
            if (!jsonObject.isNull(HIDE_ID_CARD_JSON_FIELD)) {
                settings.setHideIdCard(JsonUtil.optBoolean(jsonObject, HIDE_ID_CARD_JSON_FIELD));
            }
            if (!jsonObject.isNull(HIDE_LOGIN_JSON_FIELD)) {
                settings.setHideLogin(JsonUtil.optBoolean(jsonObject, HIDE_LOGIN_JSON_FIELD));
            }
            if (!jsonObject.isNull(HIDE_MAP_JSON_FIELD)) {
                settings.setHideMap(JsonUtil.optBoolean(jsonObject, HIDE_MAP_JSON_FIELD));
            }
            if (!jsonObject.isNull(HIDE_MEMBERSHIP_PROFILE_INFO_JSON_FIELD)) {
                settings.setHideMembershipProfileInfo(JsonUtil.optBoolean(jsonObject, HIDE_MEMBERSHIP_PROFILE_INFO_JSON_FIELD));
            }
            if (!jsonObject.isNull(HIDE_MY_ACCOUNT_JSON_FIELD)) {
                settings.setHideMyAccount(JsonUtil.optBoolean(jsonObject, HIDE_MY_ACCOUNT_JSON_FIELD));
            }
            if (!jsonObject.isNull(HIDE_MY_ATTENDANCE_JSON_FIELD)) {
                settings.setHideMyAttendance(JsonUtil.optBoolean(jsonObject, HIDE_MY_ATTENDANCE_JSON_FIELD));
            }
            if (!jsonObject.isNull(HIDE_MY_PROFILE_JSON_FIELD)) {
                settings.setHideMyProfile(JsonUtil.optBoolean(jsonObject, HIDE_MY_PROFILE_JSON_FIELD));
            }
            if (!jsonObject.isNull(HIDE_MY_PURCHASES_JSON_FIELD)) {
                settings.setHideMyPurchases(JsonUtil.optBoolean(jsonObject, HIDE_MY_PURCHASES_JSON_FIELD));
            }
            if (!jsonObject.isNull(HIDE_MY_WAITLISTS_JSON_FIELD)) {
                settings.setHideMyWaitlists(JsonUtil.optBoolean(jsonObject, HIDE_MY_WAITLISTS_JSON_FIELD));
            }
            if (!jsonObject.isNull(HIDE_SCHEDULE_FILTER_JSON_FIELD)) {
                settings.setHideScheduleFilter(JsonUtil.optBoolean(jsonObject, HIDE_SCHEDULE_FILTER_JSON_FIELD));
            }
            if (!jsonObject.isNull(HIDE_USER_PHOTO_JSON_FIELD)) {
                settings.setHideUserPhoto(JsonUtil.optBoolean(jsonObject, HIDE_USER_PHOTO_JSON_FIELD));
            }
            if (!jsonObject.isNull(HIDE_WAITLIST_CONFIRM_INFO_JSON_FIELD)) {
                settings.setHideWaitlistConfirmInfo(JsonUtil.optBoolean(jsonObject, HIDE_WAITLIST_CONFIRM_INFO_JSON_FIELD));
            }
            if (!jsonObject.isNull(MBO_TABS_BLACKLIST_JSON_FIELD)) {
                // The raw value goes to JsonUtil.optIntArray, and toList boxes the resulting int
                // array into a new ArrayList before the setter receives it.
                settings.setMboTabsBlacklist(toList(JsonUtil.optIntArray(jsonObject.opt(MBO_TABS_BLACKLIST_JSON_FIELD))));
            }
            if (!jsonObject.isNull(PERKVILLE_BUSINESS_ID_JSON_FIELD)) {
                // A stored id of 0 cannot be told apart from an unreadable value, since optInt
                // returns 0 for both.
                settings.setPerkvilleBusinessID(jsonObject.optInt(PERKVILLE_BUSINESS_ID_JSON_FIELD));
            }
            if (!jsonObject.isNull(PERKVILLE_PASSWORD_JSON_FIELD)) {
                // optString turns a non-string value into its text; for example, a number 1234
                // becomes "1234". Only absent or null keys leave the field unset.
                settings.setPerkvillePassword(jsonObject.optString(PERKVILLE_PASSWORD_JSON_FIELD));
            }
            if (!jsonObject.isNull(PERKVILLE_USERNAME_JSON_FIELD)) {
                settings.setPerkvilleUsername(jsonObject.optString(PERKVILLE_USERNAME_JSON_FIELD));
            }
            if (!jsonObject.isNull(SELF_CHECKIN_ALARM_MIN_JSON_FIELD)) {
                // The alarm minutes and the radius below are stored as ints with no range check,
                // so zero and negative values pass through unchanged.
                settings.setSelfCheckinAlarmMin(jsonObject.optInt(SELF_CHECKIN_ALARM_MIN_JSON_FIELD));
            }
            if (!jsonObject.isNull(SELF_CHECKIN_RADIUS_JSON_FIELD)) {
                // A decimal radius such as 150.7 is cut to 150 by optInt.
                settings.setSelfCheckinRadius(jsonObject.optInt(SELF_CHECKIN_RADIUS_JSON_FIELD));
            }
            if (!jsonObject.isNull(SEND_LOCATION_ID_ON_CHECKOUT_JSON_FIELD)) {
                settings.setSendLocationIDOnCheckout(JsonUtil.optBoolean(jsonObject, SEND_LOCATION_ID_ON_CHECKOUT_JSON_FIELD));
            }
            if (!jsonObject.isNull(SERVICE_CATEGORIES_IDS_FILTER_JSON_FIELD)) {
                // The string array from JsonUtil.optStringArray goes to the setter as it is,
                // without the list conversion used for the int array above.
                settings.setServiceCategoriesIdsFilter(JsonUtil.optStringArray(jsonObject.opt(SERVICE_CATEGORIES_IDS_FILTER_JSON_FIELD)));
            }
            if (!jsonObject.isNull(SHOW_CLASS_TYPE_IN_DETAIL_JSON_FIELD)) {
                settings.setShowClassTypeInDetail(JsonUtil.optBoolean(jsonObject, SHOW_CLASS_TYPE_IN_DETAIL_JSON_FIELD));
            }
            if (!jsonObject.isNull(SHOW_QUICK_PICKER_JSON_FIELD)) {
                settings.setShowQuickPicker(JsonUtil.optBoolean(jsonObject, SHOW_QUICK_PICKER_JSON_FIELD));
            }
            if (!jsonObject.isNull(SHOW_WORKSHOPS_IN_CLASSES_TAB_JSON_FIELD)) {
                settings.setShowWorkshopsInClassesTab(JsonUtil.optBoolean(jsonObject, SHOW_WORKSHOPS_IN_CLASSES_TAB_JSON_FIELD));
            }
            if (!jsonObject.isNull(ALLOW_MOBILE_SIGNUP_JSON_FIELD)) {
                settings.setAllowMobileSignup(JsonUtil.optBoolean(jsonObject, ALLOW_MOBILE_SIGNUP_JSON_FIELD));
            }
            if (!jsonObject.isNull(ALLOW_WORKSHOPS_SIGN_UP_JSON_FIELD)) {
                settings.setAllowWorkshopsSignUp(JsonUtil.optBoolean(jsonObject, ALLOW_WORKSHOPS_SIGN_UP_JSON_FIELD));
            }
            if (!jsonObject.isNull(CLASS_DURATION_AVAILABLE_JSON_FIELD)) {
                settings.setClassDurationAvailable(JsonUtil.optBoolean(jsonObject, CLASS_DURATION_AVAILABLE_JSON_FIELD));
            }
            if (!jsonObject.isNull(INSTRUCTOR_NAME_AVAILABLE_JSON_FIELD)) {
                settings.setInstructorNameAvailable(JsonUtil.optBoolean(jsonObject, INSTRUCTOR_NAME_AVAILABLE_JSON_FIELD));
            }
            if (!jsonObject.isNull(RECURRING_RESERVATIONS_JSON_FIELD)) {
                settings.setRecurringReservations(JsonUtil.optBoolean(jsonObject, RECURRING_RESERVATIONS_JSON_FIELD));
            }
            if (!jsonObject.isNull(SPACE_IN_CLASS_AVAILABLE_JSON_FIELD)) {
                settings.setSpaceInClassAvailable(JsonUtil.optBoolean(jsonObject, SPACE_IN_CLASS_AVAILABLE_JSON_FIELD));
            }
        }
        return settings;
    }

    /**
     * Boxes each int, in order, into a new ArrayList; duplicates are kept, and an empty array
     * gives an empty list.
     */
    private static List<Integer> toList(int[] values) {
        List<Integer> list = new ArrayList<>();
        for (int value : values) {
            list.add(value);
        }
        return list;
    }

    /**
     * @return the constant named by the key's value, or the fallback if the app knows no such constant
     */
    private static <E extends Enum<E>> E optEnum(JSONObject jsonObject, String key, Class<E> type, E fallback) {
        try {
            // The caller has already checked the key, so optString yields the value's text and
            // never null. Enum.valueOf then needs the exact constant name, case included, and
            // throws IllegalArgumentException for anything else.
            return Enum.valueOf(type, jsonObject.optString(key));
        } catch (IllegalArgumentException e) {
            // Logs the key and the raw text at error level together with the exception, then
            // returns the fallback so one bad value does not fail the whole settings parse.
            Timber.e(e, "Unknown %1$s: %2$s", key, jsonObject.optString(key));
            return fallback;
        }
    }
}
