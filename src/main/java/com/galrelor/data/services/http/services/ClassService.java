/*
 * Builds the class, waitlist, schedule and checkout calls for the signed-in client and passes them
 * to MbDataService. Most methods make a single wrapAsRequest call with a URL from ApiCallUtils,
 * token headers for a site id and the Volley listeners, sometimes with a request model as the
 * body. The two checkout methods instead build the request, turn off caching and only then wrap it
 * with the stored context, and that order must be kept. User ids come from the static
 * MbDataService.getUser(), and of the methods that use one, only getClassesByProgramId checks it
 * for null.
 */
package com.galrelor.data.services.http.services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.weldaza.fma.Application;
import com.galrelor.connect.utils.ApiCallUtils;
import com.galrelor.data.services.http.GsonRequest;
import com.galrelor.domain.ClassPaymentStatus;
import com.galrelor.domain.ClassTypeObject;
import com.galrelor.domain.ClassTypeVisit;
import com.galrelor.domain.FavoriteClass;
import com.galrelor.domain.Location;
import com.galrelor.domain.PricingOption;
import com.galrelor.domain.Visit;
import com.galrelor.domain.apiModels.AddClientToClassModel;
import com.galrelor.domain.apiModels.CheckoutModel;
import com.galrelor.domain.checkout.SplitCheckoutModel;

import java.util.Calendar;

public class ClassService {

    private MbDataService mbDataService;
    /**
     * Application context captured at construction and passed to wrapRequest by checkout and
     * splitCheckout.
     */
    private Context _context;

    public ClassService(MbDataService mbDataService) {

        _context = Application.getInstance();
        this.mbDataService = mbDataService;
    }

    /**
     * Wraps ClassId in an AddClientToClassModel and posts it as the body to the user's waitlist
     * URL, then returns the request.
     */
    public GsonRequest<Void> addClientToWaitlist(String siteID, long ClassId, final Response.Listener<Void> callback, Response.ErrorListener failureCallback) {
        AddClientToClassModel requestModel = new AddClientToClassModel(ClassId);

        return mbDataService.wrapAsRequest(Request.Method.POST, ApiCallUtils.addClientToWaitlistUrl(MbDataService.getUser().getId()), Void.class,
                ApiCallUtils.getBaseHeadersWithToken(siteID), requestModel, callback, failureCallback);
    }

    /**
     * The waitlist id comes before siteID here, the reverse of most methods in this class, so
     * positional callers must not swap them.
     */
    public GsonRequest<Void> removeClientFromWaitlist(int classWaitlistId, String siteID, final Response.Listener<Void> callback, Response.ErrorListener failureCallback) {
        return mbDataService.wrapAsRequest(Request.Method.DELETE, ApiCallUtils.removeClientFromWaitlistUrl(MbDataService.getUser().getId(),
                classWaitlistId), Void.class, ApiCallUtils.getBaseHeadersWithToken(siteID), callback, failureCallback);
    }

    /**
     * Posts data as the body to the checkout URL, using the caller's site id for the headers.
     */
    public void checkout(String siteId, CheckoutModel data, final Response.Listener<Void> callback, Response.ErrorListener failureCallback) {
        GsonRequest<Void> req = mbDataService.buildRequest(
                Request.Method.POST, ApiCallUtils.checkoutUrl(), Void.class, ApiCallUtils.getBaseHeadersWithToken(siteId), data, callback, failureCallback);
        // Turns off Volley's response cache for this request. The flag lives on req, so it has to
        // be set before wrapRequest receives the request.
        req.setShouldCache(false);

        mbDataService.wrapRequest(req, _context);
    }

    /**
     * Same flow as checkout, with a SplitCheckoutModel body and the split checkout URL, including
     * caching turned off before wrapping.
     */
    public void splitCheckout(String siteId, SplitCheckoutModel data, final Response.Listener<Void> callback, Response.ErrorListener failureCallback) {
        GsonRequest<Void> req = mbDataService.buildRequest(
                Request.Method.POST, ApiCallUtils.splitCheckoutUrl(), Void.class, ApiCallUtils.getBaseHeadersWithToken(siteId), data, callback, failureCallback);
        req.setShouldCache(false);

        mbDataService.wrapRequest(req, _context);
    }

    /**
     * Schedule for the signed-in user between the two dates. No site is given, so the no-argument
     * header helper is used.
     */
    public void getClientSchedule(Calendar startDateTime, Calendar endDateTime, final Response.Listener<Visit[]> callback, Response.ErrorListener failureCallback) {
        mbDataService.wrapAsRequest(Request.Method.GET, ApiCallUtils.getScheduleUrl(MbDataService.getUser().getId(), startDateTime, endDateTime),
                Visit[].class, ApiCallUtils.getBaseHeadersWithToken(), callback, failureCallback);
    }

    /**
     * Count, sort order, start time and the waitlist and enrollment flags all go to the URL
     * builder unchanged.
     */
    public void getClassTypeVisits(int count, boolean isAscending, Calendar startDateTime,
                                   boolean includeWaitlist, boolean includeEnrollments, final Response.Listener<ClassTypeVisit[]> callback, Response.ErrorListener failureCallback) {
        mbDataService.wrapAsRequest(Request.Method.GET, ApiCallUtils.getClassVisits(MbDataService.getUser().getId(), count,
                isAscending, startDateTime, includeWaitlist, includeEnrollments), ClassTypeVisit[].class, ApiCallUtils.getBaseHeadersWithToken(), callback, failureCallback);
    }

    /**
     * Uses the same URL as getClassTypeVisits and differs only in parsing the response into
     * Visit[].
     */
    @Deprecated
    public void getClassVisits(int count, boolean isAscending, Calendar startDateTime,
                               boolean includeWaitlist, boolean includeEnrollments, final Response.Listener<Visit[]> callback, Response.ErrorListener failureCallback) {
        mbDataService.wrapAsRequest(Request.Method.GET, ApiCallUtils.getClassVisits(MbDataService.getUser().getId(), count,
                isAscending, startDateTime, includeWaitlist, includeEnrollments), Visit[].class, ApiCallUtils.getBaseHeadersWithToken(), callback, failureCallback);
    }

    /**
     * Uses the same body model as addClientToWaitlist but posts it to the sign-up URL.
     */
    public GsonRequest<Void> addClientToClass(String siteId, long ClassId, final Response.Listener<Void> callback, Response.ErrorListener failureCallback) {
        AddClientToClassModel requestModel = new AddClientToClassModel(ClassId);

        return mbDataService.wrapAsRequest(Request.Method.POST, ApiCallUtils.signUpClientIntoClassUrl(MbDataService.getUser().getId()), Void.class,
                ApiCallUtils.getBaseHeadersWithToken(siteId), requestModel, callback, failureCallback);
    }

    public GsonRequest<ClassPaymentStatus> getPaymentStatus(ClassTypeObject classTypeObject, final Response.Listener<ClassPaymentStatus> callback,
                                                            Response.ErrorListener failureCallback) {
        // The header site comes from the class object's own location, so
        // classTypeObject.getLocation() must not be null.
        String siteID = String.valueOf(classTypeObject.getLocation().getSiteId());
        return mbDataService.wrapAsRequest(Request.Method.GET, ApiCallUtils.getClassPaymentStatusUrl(
                classTypeObject.getId(), MbDataService.getUser().getId()), ClassPaymentStatus.class,
                ApiCallUtils.getBaseHeadersWithToken(siteID), callback, failureCallback);
    }

    /**
     * The site location id and maxResults go into the URL, and the result is parsed into
     * PricingOption[].
     */
    public void getIntroOffersBasedOnLocationId(Location location, Integer maxResults, final Response.Listener<PricingOption[]> callback,
                                                Response.ErrorListener failureCallback) {
        String siteID = String.valueOf(location.getSiteId());
        mbDataService.wrapAsRequest(Request.Method.GET, ApiCallUtils.getIntroOffersBasedOnLocationIdUrl(
                location.getSiteLocationId(), maxResults), PricingOption[].class, ApiCallUtils.getBaseHeadersWithToken(siteID), callback, failureCallback);
    }

    public GsonRequest<FavoriteClass[]> getClassesByProgramId(String siteID, String locationId,
                                                              Calendar startDate, Calendar endDate, int[] programId, Integer actualLimit,
                                                              Integer offset, final Response.Listener<FavoriteClass[]> callback, Response.ErrorListener failureCallback) {
        // Falls back to user id 0 when no user is signed in, so this query can run signed out.
        // getUser() is called twice, once for the check and once for the id.
        int userId = MbDataService.getUser() != null? MbDataService.getUser().getId() : 0;
        // Passes null for the class instance id and false for the last argument; getClassesById
        // uses the same builder with the opposite set of filters filled in.
        return mbDataService.wrapAsRequest(
                Request.Method.GET,
                ApiCallUtils.getQualifiedClassesUrl(locationId, actualLimit, offset, programId, null, startDate, endDate, userId, false),
                FavoriteClass[].class,
                ApiCallUtils.getBaseHeadersWithToken(siteID), callback, failureCallback);
    }

    public GsonRequest<FavoriteClass[]> getClassesById(String siteID, int classInstanceId, final Response.Listener<FavoriteClass[]> callback,
                                                       Response.ErrorListener failureCallback) {
        // Every filter is null except classInstanceId and the user id. Unlike
        // getClassesByProgramId, there is no fallback here for a missing user.
        return mbDataService.wrapAsRequest(
                Request.Method.GET,
                ApiCallUtils.getQualifiedClassesUrl(null, null, null,
                        null, classInstanceId, null, null, MbDataService.getUser().getId(), null),
                FavoriteClass[].class,
                ApiCallUtils.getBaseHeadersWithToken(siteID), callback, failureCallback);
    }

    public GsonRequest<Void> removeClientFromClasses(String siteID, long classVisitId, final Response.Listener<Void> callback,
                                                     Response.ErrorListener failureCallback) {
        // Sends DELETE for one class visit id under the user's id and returns the request.
        return mbDataService.wrapAsRequest(Request.Method.DELETE, ApiCallUtils.removeClientFromClassUrl(MbDataService.getUser().getId(),
                classVisitId), Void.class, ApiCallUtils.getBaseHeadersWithToken(siteID), callback, failureCallback);
    }
}
