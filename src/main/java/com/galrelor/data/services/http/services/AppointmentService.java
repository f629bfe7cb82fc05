/*
 * Builds the appointment HTTP calls and hands each one to MbDataService to carry out. Every method
 * follows the same path. It gets a site id string, either from a Location or from the caller, and
 * asks ApiCallUtils for the endpoint URL and the token headers. It then passes the method, URL,
 * response class, headers and the two Volley listeners to mbDataService. Results reach the caller
 * only through those listeners, though a few methods also return the request object. Many URLs are
 * scoped to the signed-in user through MBAuth.getUser(), and its result is used without a null
 * check, so those methods need a user to be present.
 */
package com.galrelor.data.services.http.services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.weldaza.fma.Application;
import com.galrelor.android.util.api.request.MBRequest;
import com.galrelor.connect.utils.ApiCallUtils;
import com.galrelor.data.services.MBAuth;
import com.galrelor.data.services.http.GsonRequest;
import com.galrelor.domain.AppointmentBookabilityStatus;
import com.galrelor.domain.AppointmentStaffMember;
import com.galrelor.domain.AppointmentType;
import com.galrelor.domain.AppointmentTypeVisit;
import com.galrelor.domain.AppointmentVisit;
import com.galrelor.domain.Location;
import com.galrelor.domain.PricingOption;
import com.galrelor.domain.ProductIdToApptTypeIdsResponse;
import com.galrelor.domain.ServiceCategory;
import com.galrelor.domain.TimeRange;
import com.galrelor.domain.apiModels.AppointmentBookedResponse;
import com.galrelor.domain.apiModels.AppointmentPaymentOption;
import com.galrelor.domain.apiModels.AppointmentTypesResponse;
import com.galrelor.domain.apiModels.AvailableBookingTimesResponse;
import com.galrelor.domain.apiModels.BookAppointmentModel;
import com.galrelor.domain.apiModels.StaffForAppointmentResponse;
import com.galrelor.domain.apiModels.VisitCancelModel;

import java.util.Calendar;

public class AppointmentService {
    /**
     * Shared helper that builds and wraps every request in this class; it is set once by the
     * constructor and never reassigned.
     */
    private MbDataService mbDataService;
    /**
     * Application context captured at construction; only bookAppointment uses it, by passing it to
     * wrapRequest.
     */
    private Context _context;

    public AppointmentService(MbDataService mbDataService) {

        // The context comes from the application singleton rather than from a caller, so every
        // instance holds the same one.
        _context = Application.getInstance();
        this.mbDataService = mbDataService;
    }

    /**
     * Returns the request object from wrapAsRequest, unlike the void methods below; the site to
     * query is chosen only through the headers, since the URL carries no site.
     */
    public MBRequest<AppointmentTypesResponse> getAppointmentTypes(String siteID, final Response.Listener<AppointmentTypesResponse> callback, Response.ErrorListener failureCallback) {
        return mbDataService.wrapAsRequest(Request.Method.GET, ApiCallUtils.getAppointmentTypesUrl(), AppointmentTypesResponse.class,
                ApiCallUtils.getBaseHeadersWithToken(siteID), callback, failureCallback);
    }

    /**
     * The URL uses only the appointment type id, and the location only sets the header site. The
     * request is not returned, so callers learn the outcome only through callback or
     * failureCallback.
     */
    public void getStaffForAppointment(AppointmentType appointmentType, Location location, final Response.Listener<StaffForAppointmentResponse> callback, Response.ErrorListener failureCallback) {
        // String.valueOf turns the location's site id into the string that the header helper
        // takes; the same conversion recurs in the methods below.
        String siteID = String.valueOf(location.getSiteId());
        mbDataService.wrapAsRequest(Request.Method.GET, ApiCallUtils.getStaffForSpecificAppointment(appointmentType.getId()), StaffForAppointmentResponse.class,
                ApiCallUtils.getBaseHeadersWithToken(siteID), callback, failureCallback);
    }

    /**
     * Keyed by staff id and site location id, and parsed into the same StaffForAppointmentResponse
     * type as the staff lookups, so one listener type serves both directions.
     */
    public void getAppointmentTypesForStaff(AppointmentStaffMember staff, Location location, final Response.Listener<StaffForAppointmentResponse> callback, Response.ErrorListener failureCallback) {
        String siteID = String.valueOf(location.getSiteId());
        mbDataService.wrapAsRequest(Request.Method.GET, ApiCallUtils.getAppointmentTypesForStaff(staff.getId(), location.getSiteLocationId()), StaffForAppointmentResponse.class,
                ApiCallUtils.getBaseHeadersWithToken(siteID), callback, failureCallback);
    }

    /**
     * Multi-type form of getStaffForAppointment: it collects the ids into an int[] and uses the
     * array overload of getStaffForSpecificAppointment.
     */
    public void getStaffForAppointments(AppointmentType[] appointmentTypes, Location location, final Response.Listener<StaffForAppointmentResponse> callback, Response.ErrorListener failureCallback) {
        // Ids are copied position by position, so types with ids 5 and 9 give {5, 9}. An empty
        // array gives an empty id list, and a null array throws NullPointerException at .length.
        int[] ids = new int[appointmentTypes.length];
        for (int n = 0; n < appointmentTypes.length; n++)
            ids[n] = appointmentTypes[n].getId();
        String siteID = String.valueOf(location.getSiteId());
        mbDataService.wrapAsRequest(Request.Method.GET, ApiCallUtils.getStaffForSpecificAppointment(ids), StaffForAppointmentResponse.class,
                ApiCallUtils.getBaseHeadersWithToken(siteID), callback, failureCallback);
    }

    /**
     * Parses the response straight into a ServiceCategory[] array rather than into a wrapper
     * response, and returns the request.
     */
    public MBRequest<ServiceCategory[]> getServiceCategories(String siteID, final Response.Listener<ServiceCategory[]> callback, Response.ErrorListener failureCallback) {
        return mbDataService.wrapAsRequest(Request.Method.GET, ApiCallUtils.getServiceCategoryUrl(),
                ServiceCategory[].class, ApiCallUtils.getBaseHeadersWithToken(siteID), callback, failureCallback);
    }

    /**
     * Time ranges for one type at one site location between start and end, sent with the signed-in
     * user's id.
     */
    public void getAvailableBookingTimes(Location location, AppointmentType appointmentType, Calendar start,
                                         Calendar end, final Response.Listener<AvailableBookingTimesResponse>callback, Response.ErrorListener failureCallback) {
        String siteID = String.valueOf(location.getSiteId());
        mbDataService.wrapAsRequest(Request.Method.GET, ApiCallUtils.getBookableTimeRanges(location.getSiteLocationId(), appointmentType.getId(),
                start, end, MBAuth.getUser().getId()), AvailableBookingTimesResponse.class,
                ApiCallUtils.getBaseHeadersWithToken(siteID), callback, failureCallback);
    }

    /**
     * Same as the overload above, but it also hands staffIds to the URL builder, so both overloads
     * must change together when the endpoint changes.
     */
    public void getAvailableBookingTimes(Location location, AppointmentType appointmentType, Calendar start,
                                         Calendar end, int[] staffIds, final Response.Listener<AvailableBookingTimesResponse>callback, Response.ErrorListener failureCallback) {
        String siteID = String.valueOf(location.getSiteId());
        mbDataService.wrapAsRequest(Request.Method.GET, ApiCallUtils.getBookableTimeRanges(location.getSiteLocationId(), appointmentType.getId(),
                start, end, MBAuth.getUser().getId(), staffIds), AvailableBookingTimesResponse.class,
                ApiCallUtils.getBaseHeadersWithToken(siteID), callback, failureCallback);
    }

    /**
     * Posts the appointmentRequests array as the body to the site location's booking URL. The
     * request is built with buildRequest and then given to wrapRequest with _context. That split
     * leaves room to adjust req between the two calls, as ClassService does with setShouldCache,
     * but nothing is adjusted here.
     */
    public void bookAppointment(BookAppointmentModel[] appointmentRequests, Location location, final Response.Listener<AppointmentBookedResponse> callback, Response.ErrorListener failureCallback) {
        String siteID = String.valueOf(location.getSiteId());
        GsonRequest<AppointmentBookedResponse> req = mbDataService.buildRequest(Request.Method.POST,
                ApiCallUtils.getBookAppointmentUrl(location.getSiteLocationId()), AppointmentBookedResponse.class,
                ApiCallUtils.getBaseHeadersWithToken(siteID), appointmentRequests, callback, failureCallback);

        mbDataService.wrapRequest(req, _context);
    }

    /**
     * Count, sort direction and startDateTime go into the user-scoped URL. No site is given, so
     * the no-argument header helper is used.
     */
    public void getAppointmentTypeVisits(int count, boolean isAscending, Calendar startDateTime, final Response.Listener<AppointmentTypeVisit[]> callback, Response.ErrorListener failureCallback) {
        mbDataService.wrapAsRequest(Request.Method.GET, ApiCallUtils.getAppointmentVisits(MBAuth.getUser().getId(), count, isAscending, startDateTime), AppointmentTypeVisit[].class,
                ApiCallUtils.getBaseHeadersWithToken(), callback, failureCallback);
    }
    /**
     * Calls the same URL as getAppointmentTypeVisits and differs only in parsing the response into
     * AppointmentVisit[].
     */
    @Deprecated
    public void getAppointmentVisits(int count, boolean isAscending, Calendar startDateTime, final Response.Listener<AppointmentVisit[]>callback, Response.ErrorListener failureCallback) {
        mbDataService.wrapAsRequest(Request.Method.GET, ApiCallUtils.getAppointmentVisits(MBAuth.getUser().getId(), count, isAscending, startDateTime), AppointmentVisit[].class,
                ApiCallUtils.getBaseHeadersWithToken(), callback, failureCallback);
    }

    /**
     * The URL uses the appointment type id and the user id; the location contributes only the site
     * header.
     */
    public void getAppointmentBookabilityStatus(AppointmentType type, Location location, final Response.Listener<AppointmentBookabilityStatus> callback, Response.ErrorListener failureCallback) {
        String siteID = String.valueOf(location.getSiteId());
        mbDataService.wrapAsRequest(Request.Method.GET, ApiCallUtils.getAppointmentAvailabilityBookingStatusUrl(type.getId(), MBAuth.getUser().getId()), AppointmentBookabilityStatus.class,
                ApiCallUtils.getBaseHeadersWithToken(siteID), callback, failureCallback);
    }

    /**
     * Sends DELETE for visitId under the user's id. The listener is typed Void, so it signals
     * completion rather than carrying data.
     */
    public void cancelAnAppointment(long visitId, Location location, final Response.Listener<Void> callback, Response.ErrorListener failureCallback) {
        String siteID = String.valueOf(location.getSiteId());
        mbDataService.wrapAsRequest(Request.Method.DELETE, ApiCallUtils.getDeleteAppointmentUrl(MBAuth.getUser().getId(), visitId), Void.class,
                ApiCallUtils.getBaseHeadersWithToken(siteID), callback, failureCallback);
    }

    /**
     * Takes the site id as a string, so callers that hold a Location must convert it themselves,
     * as the other methods do with String.valueOf.
     */
    public void getPricingOptions(String siteId, int appointmentTypeId, final Response.Listener<PricingOption[]> callback, Response.ErrorListener failureCallback) {
        mbDataService.wrapAsRequest(Request.Method.GET,
                ApiCallUtils.getAppointmentPricingOptionsUrl(appointmentTypeId, MBAuth.getUser().getId()), PricingOption[].class,
                ApiCallUtils.getBaseHeadersWithToken(siteId), callback, failureCallback);
    }

    /**
     * The time range t is passed unchanged to the URL builder along with the site location and
     * type ids.
     */
    public void getPaymentOptions(Location location, AppointmentType appointmentType, TimeRange t, final Response.Listener<AppointmentPaymentOption> callback, Response.ErrorListener failureCallback) {
        String siteID = String.valueOf(location.getSiteId());
        mbDataService.wrapAsRequest(Request.Method.GET, ApiCallUtils.getAppointmentPaymentOptionsUrl(location.getSiteLocationId(), appointmentType.getId(), t),
                AppointmentPaymentOption.class, ApiCallUtils.getBaseHeadersWithToken(siteID), callback, failureCallback);
    }

    /**
     * maxResults is passed to the URL builder as given. The request is returned as a plain Volley
     * Request rather than as an MBRequest.
     */
    public Request<AppointmentType[]> getPopularServices(Location location, Integer maxResults, final Response.Listener<AppointmentType[]> callback, Response.ErrorListener failureCallback) {
        String siteID = String.valueOf(location.getSiteId());
        return mbDataService.wrapAsRequest(Request.Method.GET, ApiCallUtils.getMostPopularSessionTypes(location.getSiteLocationId(), maxResults),
                AppointmentType[].class, ApiCallUtils.getBaseHeadersWithToken(siteID), callback, failureCallback);
    }

    /**
     * Needs only the location: its site location id forms the URL and its site id forms the
     * header.
     */
    public void getStaffAvailableAppointmentTypesAtLocation(Location location, final Response.Listener<StaffForAppointmentResponse> callback, Response.ErrorListener failureCallback) {
        String siteID = String.valueOf(location.getSiteId());
        mbDataService.wrapAsRequest(Request.Method.GET,
                ApiCallUtils.getStaffAvailableAppointmentTypesAtLocation(location.getSiteLocationId()), StaffForAppointmentResponse.class,
                ApiCallUtils.getBaseHeadersWithToken(siteID), callback, failureCallback);
    }

    /**
     * Builds its URL with getAppointmentTypesForIntroOffer from sessionTypeId and parses the
     * result into the same AppointmentTypesResponse as getAppointmentTypes.
     */
    public void getAppointmentTypesById(String siteId, int sessionTypeId, final Response.Listener<AppointmentTypesResponse> callback, Response.ErrorListener failureCallback) {
        mbDataService.wrapAsRequest(Request.Method.GET,
                ApiCallUtils.getAppointmentTypesForIntroOffer(sessionTypeId),
                AppointmentTypesResponse.class,
                ApiCallUtils.getBaseHeadersWithToken(siteId), callback, failureCallback);
    }

    /**
     * The whole productIds array goes to the URL builder, and the answer is parsed into a
     * ProductIdToApptTypeIdsResponse.
     */
    public void getAppointmentTypesByCatalogItemIds(String siteID, int[] productIds,
                                                    final Response.Listener<ProductIdToApptTypeIdsResponse> callback,
                                                    Response.ErrorListener failureCallback) {
        mbDataService.wrapAsRequest(Request.Method.GET,
                ApiCallUtils.getAppointmentTypesByProductIds(productIds),
                ProductIdToApptTypeIdsResponse.class,
                ApiCallUtils.getBaseHeadersWithToken(siteID), callback, failureCallback);
    }

    /**
     * Returns the request; whether the visit can be cancelled arrives in the listener as a
     * VisitCancelModel.
     */
    public MBRequest<VisitCancelModel> isVisitCancelable(String siteID, long visitId,
                                                         final Response.Listener<VisitCancelModel> callback,
                                                         Response.ErrorListener failureCallback) {
        return mbDataService.wrapAsRequest(Request.Method.GET, ApiCallUtils.getVisitCancelStatusUrl(MBAuth.getUser().getId(),
                visitId), VisitCancelModel.class, ApiCallUtils.getBaseHeadersWithToken(siteID), callback, failureCallback);
    }
}
