/*
 * Builds the request URLs, token request bodies and HTTP header maps that the app's network code
 * uses to reach several backend services. One mutable static endpoint, production by default,
 * supplies the base strings (auth, connectServer, api, connect, payment) and a basic-auth value.
 * Every builder reads that endpoint when it is called, so setEndpoint changes only URLs and
 * headers built afterwards. Most methods format ids, dates (through the shared ISO date-time
 * formatter) and flags into a path and query string, and a few add a search id taken from the data
 * service. The header helpers layer User-Agent, authorization, site id and a development-only
 * header into a new map on each call.
 */
package com.galrelor.connect.utils;

import android.net.Uri;

import com.weldaza.fma.util.HttpUtil;
import com.weldaza.fma.util.StringUtil;
import com.galrelor.connect.utils.time.DateFormatUtils;
import com.galrelor.connect.utils.time.FastDateFormat;
import com.galrelor.data.services.MBAuth;
import com.galrelor.data.services.http.services.MbDataService;
import com.galrelor.domain.Location;
import com.galrelor.domain.SubscriberTokenModel;
import com.galrelor.domain.TimeRange;
import com.galrelor.domain.Token;
import com.galrelor.domain.TokenModel;
import com.galrelor.domain.apiModels.FacebookTokenModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

public class ApiCallUtils
{
    // Generic authorization values
    public static final String DEFAULT_SCOPE = "urn:mboframeworkapi";
    /**
     * Grant type used by both user models and both shared models below; the social-login model
     * uses the grant type on the next line instead.
     */
    public static final String DEFAULT_GRANT_TYPE = "password";
	public static final String FACEBOOK_GRANT_TYPE = "facebooktoken";
    /**
     * Shared static instances created once at class load, so every caller that sends
     * GENERIC_TOKEN_MODEL or ENGAGE_TOKEN_MODEL sends the same object with the same scope and
     * password grant.
     */
    public static final TokenModel GENERIC_TOKEN_MODEL = new TokenModel("api_user", "YOUR_API_USER_PASSWORD", DEFAULT_SCOPE, DEFAULT_GRANT_TYPE);
	public static final TokenModel ENGAGE_TOKEN_MODEL = new TokenModel("engage_user", "YOUR_ENGAGE_USER_PASSWORD", DEFAULT_SCOPE, DEFAULT_GRANT_TYPE);

    /**
     * Base for every URL and header built here. It starts as PRODUCTION, and setEndpoint never
     * stores null, so reads of endpoint.* in this class never see a null endpoint.
     */
    private static Endpoint endpoint = Endpoint.PRODUCTION;

    public static void setEndpoint(Endpoint value) {
        // A null argument is ignored and the previous endpoint is kept, rather than clearing it.
        if (value != null) {
            endpoint = value;
        }
    }

    public static Endpoint getEndpoint() {
        return endpoint;
    }

    @Deprecated
    public static void setUseDevelopment(boolean value) {
        // true maps to DEVELOPMENT and false to PRODUCTION, so any other Endpoint constant cannot
        // be selected through this method.
        setEndpoint(value ? Endpoint.DEVELOPMENT : Endpoint.PRODUCTION);
    }

    @Deprecated
    public static boolean getIsDevelopment() {
        // Reports false for any endpoint other than DEVELOPMENT, including PRODUCTION and any
        // other constant set through setEndpoint.
        return endpoint == Endpoint.DEVELOPMENT;
    }

	/**
	 * Utility method used to retrieve the tokenGet URL on the fly.
	 *
	 * @return URL Path to use to get the access token
	 */
	public static String getGenerateTokenURL()
	{
        // Uses the separate auth base rather than connectServer. The path is appended directly, so
        // the base string must already end with the separator the path needs, and the same holds
        // for every concatenation below.
        return endpoint.auth + "issue/oauth2/token";
	}

	public static String getCreateEngageUserURL()
    {
        return endpoint.connectServer + "rest/engage/create";
    }

    public static String getCreateUserURL()
    {
        return endpoint.connectServer + "rest/user";
    }

    public static String getGetUserDataURL()
    {
        return endpoint.connectServer + "rest/user";
    }

    public static String resendUserVerificationEmailURL(long mindbodyUserId)
    {
        // Locale.US keeps %d as plain ASCII digits whatever the device locale is, so the id is
        // written as the server expects. Every other format call in this class relies on this.
        return String.format(Locale.US, "%srest/user/%d/verify", endpoint.connectServer, mindbodyUserId);
    }

    public static String updateUserDataURL(long mindbodyUserId)
    {
        return String.format(Locale.US, "%srest/user/%d", endpoint.connectServer, mindbodyUserId);
    }

    public static String getSyncUserURL(long mindbodyUserId)
    {
        return String.format(Locale.US, "%srest/user/%d/sync", endpoint.connectServer, mindbodyUserId);
    }

    public static String getSyncProfileURL()
    {
        return String.format(Locale.US, "%srest/user/SyncProfile", endpoint.connectServer);
    }

    /**
     * Helper method to generate the json that needs to be sent up to get a token.
     *
     * @return a TokenModel that is almost ready to be serialized to JSON
     */
    public static TokenModel getUserTokenModel(String username, String password) {
        // Resource-owner password request: the caller's credentials are paired with the fixed
        // scope and the password grant.
        return new TokenModel(username, password, DEFAULT_SCOPE, DEFAULT_GRANT_TYPE);
    }
    /**
     * Helper method to generate the json that needs to be sent up to get a token.
     *
     * @return a TokenModel that is almost ready to be serialized to JSON
     */
    public static TokenModel getUserSubscriberTokenModel(String username, String password, String subscriberID) {
        // Same scope and grant as getUserTokenModel, but the subscriber-aware subclass also
        // carries the subscriber id. It is returned through the base type so callers can treat
        // both models alike.
        return new SubscriberTokenModel(username, password, DEFAULT_SCOPE, DEFAULT_GRANT_TYPE, subscriberID);
    }

    /**
     * Helper method to generate the json that needs to be sent up to get a token via a Facebook authToken.
	 * @return a FacebookTokenModel that is almost ready to be serialized to JSON
	 */
	public static FacebookTokenModel getFacebookTokenModel(String facebookToken) {
		// No username or password here: the external token alone is sent with the fixed scope and
		// the facebooktoken grant type.
		return new FacebookTokenModel(facebookToken, DEFAULT_SCOPE, FACEBOOK_GRANT_TYPE);
	}

    public static String getFavoriteBusinessesUrl(int userId) {
        // includeOptedOut=true is fixed in the query, so the list always asks the server to
        // include opted-out locations.
        return String.format(Locale.US, endpoint.connectServer + "rest/user/%d/favoritelocations?includeOptedOut=true", userId);
    }

    public static String getVisitCancelStatusUrl(int userId, long visitId){
        return String.format(Locale.US, endpoint.connectServer + "rest/user/%d/isvisitcancellable/%d", userId, visitId);
    }

    public static String getBusinessClassesUrl(int mindbodyBusinessId, int mindbodyUserId, Calendar startDate, Calendar endDate, int count) {
        // startDate is formatted in both branches and must be set, while endDate is optional. With
        // endDate null the endRange parameter is left out entirely instead of being sent empty.
        if (endDate != null) {
            return String.format(Locale.US, endpoint.connectServer + "rest/class?startRange=%s&endRange=%s&locationId=%d&userid=%d&count=%d",
                    (DateFormatUtils.ISO_DATETIME_FORMAT.format(startDate)),
                    (DateFormatUtils.ISO_DATETIME_FORMAT.format(endDate)), mindbodyBusinessId, mindbodyUserId, count);
        } else {
            return String.format(Locale.US, endpoint.connectServer + "rest/class?startRange=%s&locationId=%d&userid=%d&count=%d",
                    (DateFormatUtils.ISO_DATETIME_FORMAT.format(startDate)), mindbodyBusinessId, mindbodyUserId, count);
        }

    }

    /**
     * Same as the overload above, but with the page size fixed at 1000.
     */
    public static String getBusinessClassesUrl(int mindbodyBusinessId, int mindbodyUserId, Calendar startDate, Calendar endDate) {
        if (endDate != null) {
            return String.format(Locale.US, endpoint.connectServer + "rest/class?startRange=%s&endRange=%s&locationId=%d&userid=%d&count=1000",
                    (DateFormatUtils.ISO_DATETIME_FORMAT.format(startDate)),
                    (DateFormatUtils.ISO_DATETIME_FORMAT.format(endDate)), mindbodyBusinessId, mindbodyUserId);
        } else {
            return String.format(Locale.US, endpoint.connectServer + "rest/class?startRange=%s&locationId=%d&userid=%d&count=1000",
                    (DateFormatUtils.ISO_DATETIME_FORMAT.format(startDate)), mindbodyBusinessId, mindbodyUserId);
        }

    }

    public static String getClassInformationUrl(int classInstanceId, int userId) {
        return String.format(Locale.US, endpoint.connectServer + "rest/class/%d?userid=%d", classInstanceId, userId);
    }
    public static String removeFavoriteLocationUrl(int userId, int locationId) {
        return String.format(Locale.US, endpoint.connectServer + "rest/user/%d/favoritelocations/%d", userId, locationId);
    }
    public static String addFavoriteLocationUrl(int userId) {
        return String.format(Locale.US, endpoint.connectServer + "rest/user/%d/favoritelocations", userId);
    }

    public static String getLocationFromIdUrl(int locationId) {
        return String.format(Locale.US, endpoint.connectServer + "rest/Location/%d", locationId);
    }

    public static String getSearchUrl(String location, int radius, String searchString) {
		try {
            StringBuilder search = new StringBuilder();
            // The address is URL-encoded as UTF-8, so spaces and commas in a typed address cannot
            // split the query, while radius goes in as a plain integer.
            search.append(String.format(Locale.US, endpoint.connectServer + "rest/Location?address=%s&radius=%d", URLEncoder.encode(location, "UTF-8"), radius));
            // Blank or whitespace-only search text adds no parameter. Otherwise the trimmed text
            // is encoded, for example "  yoga " becomes &searchText=yoga.
            if (searchString != null && searchString.trim().length() != 0) {
                search.append(String.format(Locale.US, "&searchText=%s", URLEncoder.encode(searchString.trim(), "UTF-8")));
            }
            return search.toString();
        } catch (UnsupportedEncodingException e) {
            Timber.e(e, "Encoder exception occurred = %s", e.getMessage());
        }
        return null;
    }

    public static String getSearchUrl(String location, double latitude, double longitude, int distance, String searchString) {
        try {
            StringBuilder search = new StringBuilder();
            // With Locale.US, %f always uses a dot and six decimals, for example latitude 47.6 is
            // written as 47.600000. A locale with comma decimals could otherwise produce
            // 47,600000.
            search.append(String.format(Locale.US, endpoint.connectServer + "rest/Location?latitude=%f&longitude=%f&radius=%d", latitude, longitude, distance));
            if (searchString != null && searchString.trim().length() != 0) {
                search.append(String.format(Locale.US, "&searchText=%s", URLEncoder.encode(searchString.trim(), "UTF-8")));
            }
            // The address is only an optional extra here, after the search text, since coordinates
            // already fix the search point. The blank check trims, but the untrimmed value is what
            // gets encoded.
            if(location != null && location.trim().length() != 0){
                search.append(String.format(Locale.US, "&address=%s", URLEncoder.encode(location, "UTF-8")));
            }
            return search.toString();
        } catch (UnsupportedEncodingException e) {
            Timber.e(e, "Encoder exception occurred = %s", e.getMessage());
        }
        return null;
    }

    public static String getBillingInfoUrl(long userId){
        return String.format(Locale.US, endpoint.connectServer + "rest/user/%d/billinginfo", userId);
    }

    public static String removeBillingInfoUrl(long userId, long cardId){
        return String.format(Locale.US, endpoint.connectServer + "rest/user/%d/billinginfo/%d", userId, cardId);
    }

    public static String getPricingOptionsUrl(int classInstanceId, long userId){
        return String.format(Locale.US, endpoint.connectServer + "rest/series?classid=%d&userid=%d", classInstanceId, userId);
    }
    public static String addClientToClassUrl(long userId){
        int searchId = MbDataService.getSearchId();
        // The search id is appended only when the data service reports it active and it is not the
        // -1 sentinel. For example, id 42 gives .../visits?searchId=42, and otherwise the URL ends
        // at /visits.
        return String.format(Locale.US, endpoint.connectServer + "rest/user/%d/visits", userId) + (MbDataService.isSearchIdActive() && searchId != -1 ? ("?searchId=" + searchId) : "");
    }

    public static String removeClientFromClassUrl(long userId, long classVisitId){
        return String.format(Locale.US, endpoint.connectServer + "rest/user/%d/visits/%d", userId, classVisitId);
    }
    public static String addClientToWaitlistUrl(long userid){
        return String.format(Locale.US, endpoint.connectServer + "rest/user/%d/waitlist", userid);
    }
    public static String removeClientFromWaitlistUrl(long userId, long waitlistId){
        return String.format(Locale.US, endpoint.connectServer + "rest/user/%d/waitlist/%d" , userId, waitlistId);
    }

    public static String getStudioPaymentMethods(){
        return String.format(Locale.US, "%srest/site/paymentmethods", endpoint.connectServer);
    }

    public static String checkoutUrl(){
        return endpoint.connectServer + "rest/sale/Checkout";
    }
    public static String splitCheckoutUrl(){
        return endpoint.connectServer + "rest/sale/seriescheckout";
    }

    public static String getProfileImageUrl(long userId) {
        return String.format(Locale.US, "%srest/user/%d/profileimage", endpoint.connectServer, userId);
    }

    public static String getScheduleUrl(long userId, Calendar startRangeDate, Calendar endRangeDate){
        FastDateFormat sdf = DateFormatUtils.ISO_DATETIME_FORMAT;

        // Chooses the query from which range ends are present: both give startrange and endrange,
        // only a start gives startrange, and only an end gives endrange.
        if(endRangeDate != null && startRangeDate != null){
            return String.format(Locale.US, endpoint.connectServer + "rest/user/%d/visits?startrange=%s&endrange=%s", userId, sdf.format(startRangeDate), sdf.format(endRangeDate));
        }
        else if (endRangeDate == null && startRangeDate != null){
            return String.format(Locale.US, endpoint.connectServer + "rest/user/%d/visits?startrange=%s", userId, sdf.format(startRangeDate));
        }
        else if(endRangeDate != null){
            return String.format(Locale.US, endpoint.connectServer + "rest/user/%d/visits?endrange=%s", userId, sdf.format(endRangeDate));
        }

        // With neither date given, no URL is built and an empty string is returned, so callers
        // must check for it before requesting.
        return "";
    }

    public static String requestPasswordChange(long userId) {
        // Uses the api base with the user id in the path, while the V2 method below uses the
        // connect base and no id.
        return String.format(Locale.US, endpoint.api + "users/%d/RequestPasswordChange", userId);
    }

    public static String requestPasswordChangeV2() {
        return endpoint.connect + "Users/ChangeRequest/Password";
    }

    public static String doesUserExistUrl(String email){
		String url = null;
		try {
			// The email is encoded so that characters such as '+' and '@' survive in the query.
			// The method returns null only if the UTF-8 encoder is reported unsupported.
			url = String.format(Locale.US, endpoint.api + "users?email=%s", URLEncoder.encode(email, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
            Timber.e(e, e.getMessage());
		}
		return url;
	}

    public static String getReviewsBySpecificIdUrl(long reviewId) {
        return String.format(Locale.US, endpoint.connectServer + "rest/reviews/%d", reviewId);
    }

    public static String getReviewByLocationSetUrl(int locationId, int pageIndex, int pageSize) {
        // pageIndex and pageSize are passed through unchanged. The page size goes into the count
        // parameter, and no paging rules are applied here.
        return String.format(Locale.US, endpoint.connectServer + "rest/reviews?masterlocationid=%d&pageindex=%d&count=%d", locationId, pageIndex, pageSize);
    }

    public static String addReviewUrl() {
        return endpoint.connectServer + "rest/reviews";
    }

    public static String upvoteSpecificReviewUrl(long reviewId) {
        return String.format(Locale.US, endpoint.connectServer + "rest/reviews/%d/upvote", reviewId);
    }

    public static String downvoteSpecificReviewUrl(long reviewId) {
        return String.format(Locale.US, endpoint.connectServer + "rest/reviews/%d/downvote", reviewId);
    }

    public static String deleteReviewUrl(long mindbodyReviewId) {
        return String.format(Locale.US, endpoint.connectServer + "rest/reviews/%d", mindbodyReviewId);
    }

    public static String getUsersRelationToReviewUrl(long mindbodyReviewId) {
        return String.format(Locale.US, endpoint.connectServer + "rest/reviews/%d/status", mindbodyReviewId);
    }

    public static String getAggregateHeartRatingForLocationUrl(long locationId) {
        return String.format(Locale.US, endpoint.connectServer + "rest/location/%d/reviewratings", locationId);
    }

    public static String getMyReviewBasedOffVisitIdUrl(long userId, long visitId) {
        return String.format(Locale.US, endpoint.connectServer + "rest/user/%d/reviews/?visitid=%d", userId, visitId);
    }

    public static String getAllMyReviewsUrl(long userId) {
        return String.format(Locale.US, endpoint.connectServer + "rest/user/%d/reviews", userId);
    }

    public static String signClientIntoClassUrl(long userId) {
        return String.format(Locale.US, endpoint.connectServer + "rest/user/%d/visits/signin", userId);
    }

    public static String signUpClientIntoClassUrl(long userId) {
        // Same visits path as addClientToClassUrl, but with checkVerified=true and without the
        // search-id suffix.
        return String.format(Locale.US, endpoint.connectServer + "rest/user/%d/visits?checkVerified=true", userId);
    }

    /**
     * @return The URL to retrieve all available appointment types.
     */
    public static String getAppointmentTypesUrl() {
        return endpoint.api + "Consumer/Schedules/Appointments/AppointmentTypes";
    }

    public static String getAppointmentsForStaffMemberUrl(int staffId) {
        return String.format(Locale.US, endpoint.api + "Consumer/Users/Staff/%d/StaffAvailableAppointmentTypes", staffId);
    }
    public static String getAppointmentTypesByProductIds(int[] productIds) {

        //Creating URL.
        Uri baseUri = Uri.parse(String.format(Locale.US, "%srest/appointmenttype/products", endpoint.connectServer));
        Uri.Builder uriBuilder = baseUri.buildUpon();

        //Appending Product IDs.
        if(productIds != null && productIds.length > 0){
            for(Integer productId : productIds){
                uriBuilder.appendQueryParameter("productIds", String.valueOf(productId));
            }
        }

        return uriBuilder.build().toString();
    }

    public static String getStaffForSpecificAppointment(int appointmentId) {
        return String.format(Locale.US, endpoint.api + "Consumer/Users/Staff/StaffAvailableAppointmentTypes?appointmentTypeId=%d", appointmentId);
    }

    public static String getStaffForSpecificAppointment(int[] appointmentIds) {
        // Joins the ids into one comma-separated value, adding a comma after every element but the
        // last. For example, {3, 7, 9} becomes appointmentTypeId=3,7,9. An empty array gives an
        // empty value, and a null array throws at the length read.
        StringBuilder appointmentIdsCsv = new StringBuilder();
        for(int i=0; i < appointmentIds.length; i++) {
            appointmentIdsCsv.append(String.valueOf(appointmentIds[i]));
            if(i < appointmentIds.length - 1) {
                appointmentIdsCsv.append(",");
            }
        }
        return String.format(Locale.US, endpoint.api + "Consumer/Users/Staff/StaffAvailableAppointmentTypes?appointmentTypeId=%s", appointmentIdsCsv.toString());
    }

    public static String getServiceCategoryUrl() {
        return endpoint.connectServer + "rest/servicecategory/fetchactive";
    }

    public static String getBookableTimeRanges(int locationId, int appointmentTypeId, Calendar start, Calendar end, int userId) {
        FastDateFormat toDateTimeFormat = DateFormatUtils.ISO_DATETIME_FORMAT;
        // The start and end dates are both formatted without null checks, so both are required.
        // The userId argument is not placed in this URL.
        return String.format(Locale.US, endpoint.api + "Consumer/Schedules/Location/%d/Appointments/StaffBookableTimeRanges?appointmentTypeId=%d&start=%s&end=%s", locationId, appointmentTypeId, toDateTimeFormat.format(start), toDateTimeFormat.format(end));
    }

    public static String getBookableTimeRanges(int locationId, int appointmentTypeId, Calendar start, Calendar end, int userId, int[] staffIds) {
        FastDateFormat toDateTimeFormat = DateFormatUtils.ISO_DATETIME_FORMAT;
        StringBuilder staffString = new StringBuilder();
        // Each staff id adds its own &staffId= pair, so {5, 8} gives &staffId=5&staffId=8. The
        // result fills the trailing %s after end. An empty array adds nothing.
        for(int id : staffIds) {
            staffString.append("&staffId=");
            staffString.append(String.valueOf(id));
        }
        return String.format(Locale.US, endpoint.api + "Consumer/Schedules/Location/%d/Appointments/StaffBookableTimeRanges?appointmentTypeId=%d&start=%s&end=%s%s", locationId, appointmentTypeId, toDateTimeFormat.format(start), toDateTimeFormat.format(end), staffString.toString());
    }

    public static String getBookAppointmentUrl(int locationId) {
        int searchId = MbDataService.getSearchId();
        // Same search-id rule as addClientToClassUrl: the id is appended only when it is active
        // and not -1.
        return String.format(Locale.US, endpoint.api + "Consumer/Schedules/Location/%d/Appointments", locationId) + (MbDataService.isSearchIdActive() && searchId != -1 ? ("?searchId=" + searchId) : "");
    }


    public static String getAppointmentVisits(int userId, int count, boolean isAscending, Calendar startDate) {
        FastDateFormat toDateTimeFormat = DateFormatUtils.ISO_DATETIME_FORMAT;
        // %b writes the booleans as the literals true or false, and startDate is required because
        // it is formatted unconditionally.
        return String.format(Locale.US, "%srest/user/%d/appointmentVisits?count=%d&isAscending=%b&startDateTime=%s", endpoint.connectServer, userId, count, isAscending, toDateTimeFormat.format(startDate));
    }

    public static String getClassVisits(int userId, int count, boolean isAscending, Calendar startDate, boolean includeWaitlisted, boolean includeEnrollments ) {
        FastDateFormat toDateTimeFormat = DateFormatUtils.ISO_DATETIME_FORMAT;
        return String.format(Locale.US, "%srest/user/%d/classVisits?count=%d&isAscending=%b&startDateTime=%s&includeWaitlisted=%b&includeEnrollments=%b", endpoint.connectServer, userId, count, isAscending, toDateTimeFormat.format(startDate), includeWaitlisted, includeEnrollments);
    }

    /**
     * Get the remaining client series of a user
     *
     * @param clientId The id of the user
     * @return The URL
     */
    public static String getRemainingClientSeriesUrl(int clientId) {

        return String.format(Locale.US, endpoint.api + "Users/ClientSeries?clientId=%d", clientId);
    }

    /**
     * Get the session type series (not item series like class)
     *
     */
    public static String getAppointmentPricingOptionsUrl(int appointmentTypeId, int userId) {
        return String.format(Locale.US, "%srest/series/appointment?sessiontypeid=%d&userId=%d", endpoint.connectServer, appointmentTypeId, userId);
    }

    public static String getAppointmentAvailabilityBookingStatusUrl(int appointmentTypeId, int userId) {
        return String.format(Locale.US, "%srest/appointmenttype/%d/BookabilityStatus?userId=%d", endpoint.connectServer, appointmentTypeId, userId);
    }

    public static String getUserSitesUrl(int userId)
    {
        return String.format(Locale.US, "%srest/user/%d/sites", endpoint.connectServer, userId);
    }

    public static String getClassPaymentStatusUrl(int classId, int userId)
    {
        return String.format(Locale.US, "%srest/class/%d/PaymentStatus/?userid=%d", endpoint.connectServer, classId, userId);
    }

    public static String getAppointmentPaymentOptionsUrl(int locationId,
                                                         int appointmentTypeId,
                                                         TimeRange range)
    {
        return String.format(Locale.US,
                endpoint.api + "consumer/sales/user/location/%d/servicepaymentoptions?appointmentTypeId=%d&start=%s&end=%s",
                locationId, appointmentTypeId, range.getStart(), range.getEnd());
    }

    public static String getCountryList()
    {
        return String.format(Locale.US, "%srest/worldregions/country", endpoint.connectServer);
    }

    public static String getProvinces(int countryCode)
    {
        return String.format(Locale.US,"%srest/worldregions/country/%d/province", endpoint.connectServer, countryCode);
    }

    public static String getDeleteAppointmentUrl(int userId, long appointmentVisitId){
        return String.format(Locale.US, "%srest/user/%d/CancelAppointmentVisit/%d/", endpoint.connectServer, userId, appointmentVisitId);
    }

    public static String getIntroOffersBasedOnLocationIdUrl(int locationId, Integer count){
        StringBuilder url = new StringBuilder();
        url.append(String.format(Locale.US, "%srest/Series/IntroOffers?locationId=%d", endpoint.connectServer, locationId));
        // A null count leaves out the parameter, so the server's default applies. %d accepts the
        // boxed Integer directly.
        if (count != null) {
            url.append(String.format(Locale.US, "&count=%d", count));
        }

        return url.toString();
    }

    public static String getMostPopularSessionTypes(int locationId, Integer count){
        StringBuilder url = new StringBuilder();
        url.append(String.format(Locale.US, "%srest/AppointmentType/MostPopular?locationId=%d", endpoint.connectServer, locationId));
        if(count != null) {
            url.append(String.format(Locale.US, "&count=%d", count));
        }

        return url.toString();
    }

    public static String getQualifiedClassesUrl(String locationId,
                                                Integer count,
                                                Integer pageIndex,
                                                int[] programIds,
                                                Integer classId,
                                                Calendar fromDate,
                                                Calendar toDate,
                                                int userId,
                                                Boolean includeRelatedPrograms) {
        // Builds the query by hand. appendAmp records whether anything has been written after the
        // '?', so the first parameter gets no '&' and every later one does. If every filter is
        // absent, the URL ends with a bare '?'.
        StringBuilder url = new StringBuilder();
        url.append(String.format(Locale.US, "%srest/class?", endpoint.connectServer));

        boolean appendAmp = false;

        // locationId is a string here. Both an empty value and the literal "0" mean no location
        // filter.
        if (!StringUtil.isEmpty(locationId) && !locationId.equals("0")) {
            url.append(String.format(Locale.US, "locationId=%s", locationId));
            appendAmp = true;
        }

        if (userId > 0) {
            if (appendAmp) {
                url.append("&");
            }

            url.append(String.format(Locale.US, "userid=%d", userId));
            appendAmp = true;
        }

        // A zero or negative count is treated like null and leaves the parameter out.
        if (count != null && count > 0) {
            if (appendAmp) {
                url.append("&");
            }

            url.append(String.format(Locale.US, "count=%d", count));
            appendAmp = true;
        }

        // Each program id is written as a repeated parameter. For example, locationId "12", userId
        // 0, count 5 and ids {3, 4} give
        // rest/class?locationId=12&count=5&ProgramIds=3&ProgramIds=4.
        if (programIds != null && programIds.length > 0) {
            for (int id : programIds) {
                if (appendAmp) {
                    url.append("&");
                }

                url.append(String.format(Locale.US, "ProgramIds=%d", id));
                appendAmp = true;
            }
        }

        if (classId != null) {
            if (appendAmp) {
                url.append("&");
            }

            url.append(String.format(Locale.US, "Id=%d", classId));
            appendAmp = true;
        }

        if (fromDate != null) {
            if (appendAmp) {
                url.append("&");
            }

            url.append("startRange=").append(DateFormatUtils.ISO_DATETIME_FORMAT.format(fromDate));
            appendAmp = true;
        }

        if (toDate != null) {
            if (appendAmp) {
                url.append("&");
            }

            url.append("endRange=").append(DateFormatUtils.ISO_DATETIME_FORMAT.format(toDate));
            appendAmp = true;
        }

        // This is the last parameter, so appendAmp is not updated after it. pageIndex is not
        // written anywhere in this URL.
        if (includeRelatedPrograms != null) {
            if (appendAmp) {
                url.append("&");
            }

            url.append("includeRelatedPrograms=").append(includeRelatedPrograms);
        }

        return url.toString();
    }

    public static String getQualifiedEnrollmentsUrl(int locationId,
                                                    Integer count,
                                                    int[] programIds,
                                                    Integer[] productIds,
                                                    Integer classId,
                                                    Calendar fromDate,
                                                    Calendar toDate,
                                                    int userId) {
        StringBuilder url = new StringBuilder();
        url.append(String.format(Locale.US, "%srest/enrollment?", endpoint.connectServer));

        boolean appendAmp = false;

        // Unlike getQualifiedClassesUrl, the location is an int, and only positive values are
        // written.
        if (locationId > 0) {
            url.append(String.format(Locale.US, "locationId=%d", locationId));
            appendAmp = true;
        }

        if (userId > 0) {
            if (appendAmp) {
                url.append("&");
            }

            url.append(String.format(Locale.US, "userid=%d", userId));
            appendAmp = true;
        }

        if (count != null && count > 0) {
            if (appendAmp) {
                url.append("&");
            }

            url.append(String.format(Locale.US, "count=%d", count));
            appendAmp = true;
        }

        if (programIds != null && programIds.length > 0) {
            for (int id : programIds) {
                if (appendAmp) {
                    url.append("&");
                }

                url.append("ProgramIds=").append(id);
                appendAmp = true;
            }
        }

        if (productIds != null && productIds.length > 0) {
            // The boxed product ids are unboxed into int by the loop, so a null element in the
            // array would throw a NullPointerException.
            for (int id : productIds) {
                if (appendAmp) {
                    url.append("&");
                }

                url.append("ProductIds=").append(id);
                appendAmp = true;
            }
        }

        if (classId != null) {
            if (appendAmp) {
                url.append("&");
            }

            url.append("Id=").append(classId);
            appendAmp = true;
        }

        if (fromDate != null) {
            if (appendAmp) {
                url.append("&");
            }

            url.append("startRange=").append(DateFormatUtils.ISO_DATETIME_FORMAT.format(fromDate));
            appendAmp = true;
        }

        if (toDate != null) {
            if (appendAmp) {
                url.append("&");
            }

            // endRange is always the last parameter, so the flag is not updated after it.
            url.append("endRange=").append(DateFormatUtils.ISO_DATETIME_FORMAT.format(toDate));
        }

        return url.toString();
    }

    public static String getAppointmentTypesForStaff(int staffId, int siteId) {
        return String.format(Locale.US, endpoint.api + "Consumer/Users/Staff/StaffAvailableAppointmentTypes?staffid=%d&locationId=%d", staffId, siteId);
    }

    public static String getAppointmentTypesForIntroOffer(int introOfferId) {
        return String.format(Locale.US, endpoint.api + "Consumer/Schedules/Appointments/AppointmentTypes/%d", introOfferId);
    }

    /**
     * @param siteId id of location to get appointments available for
     * @return a URL to get a list of appointment types at a location
     */
    public static String getStaffAvailableAppointmentTypesAtLocation(int siteId) {
        return String.format(Locale.US, endpoint.api + "Consumer/Users/Staff/StaffAvailableAppointmentTypes/?locationId=%d", siteId);
    }

    public static String getAllLocationsForStudio(){
        return String.format(Locale.US, "%srest/Location/", endpoint.connectServer);
    }

    public static String getEnrollmentsUrl(int userId, List<Integer> programIds, Integer id, Calendar startRange, Calendar endRange, Integer locationId, Integer count){
        StringBuilder stringBuilder = new StringBuilder();
        // userId is always the first parameter, whatever its value, so every optional parameter
        // after it can start with '&' without a flag.
        stringBuilder.append(String.format(Locale.US, "%srest/enrollment?userId=%d", endpoint.connectServer, userId));

        // Null or empty lists add nothing. Otherwise, for example, [2, 6] appends
        // &ProgramIds=2&ProgramIds=6.
        if(programIds != null && programIds.size() > 0){
            for(int programId : programIds){
                stringBuilder.append(String.format(Locale.US, "&ProgramIds=%d", programId));
            }
        }

        if(id != null){
            stringBuilder.append(String.format(Locale.US, "&id=%d", id));
        }

        if(startRange != null){
            stringBuilder.append(String.format(Locale.US, "&startRange=%s", DateFormatUtils.ISO_DATETIME_FORMAT.format(startRange)));
        }

        if(endRange != null){
            stringBuilder.append(String.format(Locale.US, "&endRange=%s",  DateFormatUtils.ISO_DATETIME_FORMAT.format(endRange)));
        }

        if(locationId != null){
            stringBuilder.append(String.format(Locale.US, "&locationId=%d", locationId));
        }

        if (count != null){
            stringBuilder.append(String.format(Locale.US, "&count=%d", count));
        }

        return  stringBuilder.toString();
    }
    public static String getCreateUserViaThirdPartyProviderUrl(){
        return endpoint.connectServer + "rest/ThirdPartyProviderLink/SignUp";
    }
    public static String getLinkUserViaThirdPartyProviderUrl(){
        return endpoint.connectServer + "rest/ThirdPartyProviderLink";
    }

    public static String getLiabilityReleaseUrl(){
        return endpoint.api + "Settings/LiabilityRelease";
    }

    public static String getUploadLiabilityUrl(){
        return endpoint.api + "Documents/LiabilityRelease";
    }

    public static String getGiftCardBalanceUrl(String giftCardNumber){
        String url = "";
        // The card number is inserted as given, with no URL encoding, so it must already be safe
        // to use in a query.
        url += String.format(Locale.US, "%srest/giftcard/Balance?giftCardExternalID=%s", endpoint.connectServer, giftCardNumber);
        return url;
    }

    public static String getCreateSearchGiftcardAndDealsCatalogUrl(int siteID, int[] giftCardIDs) {
        Uri baseUri = Uri.parse(String.format(Locale.US, "%sSales/%d/Catalog/Search", endpoint.connect, siteID));
        // The filter always starts with the gift-card item type, and each id adds an OR clause.
        // For example, {11, 12} gives "ItemType eq 'GiftCard' or ItemId eq 11 or ItemId eq 12".
        // With no ids, only the type clause is sent.
        StringBuilder ids = new StringBuilder("ItemType eq 'GiftCard'");
        if (giftCardIDs != null && giftCardIDs.length > 0) {
            for (int giftCardID : giftCardIDs) {
                ids.append(" or ItemId eq ").append(giftCardID);
            }
        }

        // appendQueryParameter percent-encodes the spaces and quotes in the filter expression, and
        // $count=true is always added.
        return baseUri.buildUpon()
                .appendQueryParameter("$filter", ids.toString())
                .appendQueryParameter("$count", "true")
                .build()
                .toString();
    }

    public static String getCreateSearchServiceCategoryCatalogUrl(int siteID, int[] serviceCategoryID) {
        Uri baseUri = Uri.parse(String.format(Locale.US, "%sSales/%d/Catalog/Search", endpoint.connect, siteID));
        Uri.Builder uriBuilder = baseUri.buildUpon();

        if (serviceCategoryID != null && serviceCategoryID.length > 0) {
            StringBuilder ids = new StringBuilder();
            // The first id is written without "or" and each later one with it. For example, {2, 5}
            // gives "ServiceCategoryId eq 2 or ServiceCategoryId eq 5". With null or an empty
            // array, no $filter is added.
            ids.append("ServiceCategoryId eq ").append(serviceCategoryID[0]);
            for (int i = 1; i < serviceCategoryID.length; i++) {
                ids.append(" or ServiceCategoryId eq ").append(serviceCategoryID[i]);
            }
             uriBuilder.appendQueryParameter("$filter", ids.toString());
        }

        // $count=true is added whether or not a filter was set.
        return uriBuilder.appendQueryParameter("$count", "true")
                .build()
                .toString();
    }

    public static String getCreateSearchAppointmentTypeCatalogUrl(int siteID, int[] appointmentTypeID) {
        Uri baseUri = Uri.parse(String.format(Locale.US, "%sSales/%d/Catalog/Search", endpoint.connect, siteID));
        Uri.Builder uriBuilder = baseUri.buildUpon();

        if (appointmentTypeID != null && appointmentTypeID.length > 0) {
            StringBuilder ids = new StringBuilder();
            // Same OR-joined filter as the service-category builder. For example, {7} gives just
            // "AppointmentTypeId eq 7".
            ids.append("AppointmentTypeId eq ").append(appointmentTypeID[0]);
            for (int i = 1; i < appointmentTypeID.length; i++) {
                ids.append(" or AppointmentTypeId eq ").append(appointmentTypeID[i]);
            }
            uriBuilder.appendQueryParameter("$filter", ids.toString());
        }

        return uriBuilder.appendQueryParameter("$count", "true")
                .build()
                .toString();
    }

    public static String getCreateSearchCatalogUrl(int siteID, String programType, int instanceID) {
        // programType is inserted into the path as given, so the caller must supply a path-safe
        // value.
        Uri baseUri = Uri.parse(String.format(Locale.US, "%sSales/%d/Catalog/Search/Services/%s/%d/PaymentMethods", endpoint.connect, siteID, programType, instanceID));
        return baseUri.buildUpon().appendQueryParameter("$count", "true").build().toString();
    }

    public static String getCreateSearchApptCatalogUrl(int siteID) {
        Uri baseUri = Uri.parse(String.format(Locale.US, "%sSales/%d/Catalog/Search/Services/Appointments/PaymentMethods", endpoint.connect, siteID));
        return baseUri.buildUpon().appendQueryParameter("$count", "true").build().toString();
    }

    public static String getCatalogRetrievalUrl(int siteID, String itemRequestID) {
        // The paging is fixed at the first 40 results. The query is written into the format
        // string, and Uri.parse keeps it as written without re-encoding.
        Uri baseUri = Uri.parse(String.format(Locale.US, "%sSales/%d/Catalog/Search/%s?$skip=0&$top=40", endpoint.connect, siteID, itemRequestID));
        return baseUri.toString();
    }

    public static String getServiceCatalogRetrievalUrl(int siteID, String itemRequestID) {
        Uri baseUri = Uri.parse(String.format(Locale.US, "%sSales/%d/Catalog/Search/Services/%s?$skip=0&$top=40", endpoint.connect, siteID, itemRequestID));
        return baseUri.toString();
    }

    public static String getCatalogItemByIdUrl(int siteID, int productId) {
        Uri baseUri = Uri.parse(String.format(Locale.US, "%sSales/%d/Catalog/CatalogItem/%d", endpoint.connect, siteID, productId));
        return baseUri.toString();
    }

    public static String getAddCartItemUrl(int siteID) {
        return String.format(Locale.US, "%sSales/%d/Carts/Items", endpoint.connect, siteID);
    }

    public static String getCartItemModificationUrl(int siteID, String itemId) {
        return String.format(Locale.US, "%sSales/%d/Carts/Items/%s", endpoint.connect, siteID, itemId);
    }

    public static String getAddPaymentToCartUrl(int siteID) {
        return String.format(Locale.US, "%sSales/%d/Carts/Payments", endpoint.connect, siteID);
    }

    public static String getRemovePaymentFromCartUrl(String paymentId, int siteID) {
        return String.format(Locale.US, "%sSales/%d/Carts/Payments/%s", endpoint.connect, siteID, paymentId);
    }

    public static String getDeleteCartUrl(int siteID) {
        return String.format(Locale.US, "%sSales/%d/Carts", endpoint.connect, siteID);
    }

    public static String getCheckoutUrl(int siteID) {
        return String.format(Locale.US, "%sSales/%d/Carts/Checkout", endpoint.connect, siteID);
    }

    public static String getAllPosPaymentMethods() {
        // Payment URLs use their own payment base, separate from connect and connectServer.
        return String.format(Locale.US, "%sConnect/PaymentMethods/Stored", endpoint.payment);
    }
    public static String getPosPaymentMethods(int siteID) {
        return String.format(Locale.US, "%sConnect/%d/PaymentMethods", endpoint.payment, siteID);
    }
    public static String getTemporaryStoreUrl(int siteId) {
        return String.format(Locale.US, "%sConnect/%d/SecurePayments/CreditCards/TemporaryStore", endpoint.payment, siteId);
    }
    public static String getGiftCardPaymentMethodUrl(String giftCardId, String siteId) {
        // siteId and giftCardId are strings here, inserted into the path in that order even though
        // the parameters are declared the other way round.
        return String.format(Locale.US, "%sConnect/%s/PaymentMethods/GiftCard/%s", endpoint.payment, siteId, giftCardId);
    }

    public static String connectEventURL(){
        return String.format(Locale.US, "%srest/connectevent", endpoint.connectServer);
    }

    public static String getUserActionLinkUrl(String userActionGuid) {
        return String.format(Locale.US, "%srest/UserActionLink/%s/Fetch", endpoint.connectServer, userActionGuid);
    }

    public static String postUserSiteUrl(String userActionGuid) {
        return String.format(Locale.US, "%srest/UserActionLink/%s/CreateUserSiteLink", endpoint.connectServer, userActionGuid);
    }

    public static String getMobileAppVersionsUrl() {
        // The product and platform values are fixed in the query.
        return endpoint.api + "mobileappversions/?product=connect&platform=android";
    }

    public static String getUserAgent() {
        return HttpUtil.getUserAgent();
    }

    public static HashMap<String, String> getHeaders() {
        // A new map on each call, so callers can add entries without affecting other requests.
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", getUserAgent());
        return headers;
    }

    public static HashMap<String, String> getBaseHeaders() {
        HashMap<String, String> headers =  getHeaders();
        // Basic authorization uses the current endpoint's stored value, so switching endpoints
        // also switches these credentials. The development header is added only for DEVELOPMENT.
        headers.put("Authorization", "Basic " + getEndpoint().baseHeader);
        attachExternalAllowanceHeader(headers);

        return headers;
    }

    public static HashMap<String, String> getBaseHeaders(Token token) {
        HashMap<String, String> headers =  getHeaders();
        // The token must not be null, because its access token is read directly to form the Bearer
        // value.
        String authorization = "Bearer " + token.getAccessToken();
        headers.put("Authorization", authorization);
        attachExternalAllowanceHeader(headers);

        return headers;
    }

    public static HashMap<String, String> getBaseHeaders(Token token, String siteID) {
        // Starts from the Bearer headers above, so the result carries User-Agent, Authorization,
        // the development header where it applies, and then SiteId.
        HashMap<String, String> headers =  getBaseHeaders(token);
        headers.put("SiteId", siteID);

        return headers;
    }

    public static void attachExternalAllowanceHeader(Map<String, String> headers) {
        // The extra header is added only when the current endpoint is DEVELOPMENT. Other endpoints
        // leave the map unchanged.
        if (getEndpoint().equals(Endpoint.DEVELOPMENT)) {
            headers.put("connect-string", "Y29ubmVjdA==");
        }
    }

    public static HashMap<String, String> getBaseHeadersWithToken() {
        // Unlike getHeaders, this map gets no User-Agent. When no user token is stored it stays
        // empty, and the development header is skipped as well.
        HashMap<String, String> headers = new HashMap<String, String>();
        Token token = MBAuth.getUserToken();
        if (token != null) {
            String authorization = "Bearer " + token.getAccessToken();
            headers.put("Authorization", authorization);
            attachExternalAllowanceHeader(headers);
        }
        return headers;
    }

    public static HashMap<String, String> getBaseHeadersWithToken(String subscriberID) {
        HashMap<String, String> headers = getBaseHeadersWithToken();
        // SiteId is added even when no token was found, so the map can hold only the site id.
        headers.put("SiteId", subscriberID);
        return headers;
    }

    public static HashMap<String, String> getSiteIdHeaders(Location location) {
        // Each site-id overload converts its argument and passes it down, and all of them end in
        // the String version below.
        return getSiteIdHeaders(location.getSiteId());
    }

    public static HashMap<String, String> getSiteIdHeaders(int siteId) {
        return getSiteIdHeaders(String.valueOf(siteId));
    }

    public static HashMap<String, String> getSiteIdHeaders(String siteId) {
        // Uses the stored-token headers, so the SiteId header comes with Bearer authorization only
        // when a user token exists.
        HashMap<String, String> headers =  getBaseHeadersWithToken();
        headers.put("SiteId", siteId);
        return headers;
    }
}
