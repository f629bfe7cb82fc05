/*
 * Builds enrollment queries, pricing lookups and sign-ups for the signed-in client and passes each
 * one to MbDataService.wrapAsRequest, with headers for the site id and URLs from ApiCallUtils.
 * Unlike the class and appointment services, it keeps no Context, and none of its calls use
 * wrapRequest.
 */
package com.galrelor.data.services.http.services;

import android.support.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.Response;
import com.galrelor.connect.utils.ApiCallUtils;
import com.galrelor.data.services.http.GsonRequest;
import com.galrelor.domain.Enrollment;
import com.galrelor.domain.Location;
import com.galrelor.domain.PricingOption;
import com.galrelor.domain.apiModels.AddClientToClassModel;

import java.util.Calendar;
import java.util.List;

public class EnrollmentService {
    private MbDataService mbDataService;

    public EnrollmentService(MbDataService mbDataService) {
        this.mbDataService = mbDataService;
    }

    /**
     * The optional filters are passed to the URL builder as they are, nulls included. siteId goes
     * only to the headers and siteLocationId only to the URL.
     */
    public GsonRequest<Enrollment[]> getSingleDayEnrollments(final String siteId, final int siteLocationId, @Nullable List<Integer> programIds, @Nullable Integer enrollmentId, @Nullable Calendar startDateTime, @Nullable Calendar endDateTime, @Nullable Integer limit, final Response.Listener<Enrollment[]> callback, Response.ErrorListener failureCallback) {
        return mbDataService.wrapAsRequest(
                Request.Method.GET,
                ApiCallUtils.getEnrollmentsUrl(MbDataService.getUser().getId(),
                        programIds, enrollmentId, startDateTime, endDateTime,
                        siteLocationId, limit), Enrollment[].class, ApiCallUtils
                        .getBaseHeadersWithToken(siteId),
                callback, failureCallback);
    }

    /**
     * The URL uses the enrollment id and the signed-in user's id; the location supplies only the
     * site header.
     */
    public void getPricingOptions(Enrollment enrollment, Location location, final Response.Listener<PricingOption[]> callback,
                                  Response.ErrorListener failureCallback) {
        String siteID = String.valueOf(location.getSiteId());
        mbDataService.wrapAsRequest(Request.Method.GET,
                ApiCallUtils.getPricingOptionsUrl(enrollment.getId(), MbDataService
                        .getUser().getId()), PricingOption[].class, ApiCallUtils
                        .getBaseHeadersWithToken(siteID),
                callback, failureCallback);
    }

    /**
     * Posts the caller's AddClientToClassModel to the user's add-to-class URL; the listener is
     * typed Void, so it only signals completion.
     */
    public void addClientToEnrollment(Location location, AddClientToClassModel data, final Response.Listener<Void> callback,
                                      Response.ErrorListener failureCallback) {
        String siteID = String.valueOf(location.getSiteId());
        mbDataService.wrapAsRequest(Request.Method.POST,
                ApiCallUtils.addClientToClassUrl(MbDataService.getUser()
                .getId()), Void.class, ApiCallUtils.getBaseHeadersWithToken(siteID),
                data, callback, failureCallback);
    }

    public GsonRequest<Enrollment[]> getEnrollmentsBasedOnProgramId(String siteID, Integer locationId,
                                                              Calendar startDate, Calendar endDate, int[] programIds, Integer actualLimit,
                                                              Integer[] productIds, Integer classInstanceId, final Response.Listener<Enrollment[]> callback,
                                                              Response.ErrorListener failureCallback) {
        // Uses user id 0 when no user is signed in, so this query can run signed out.
        int userId = MbDataService.getUser() != null? MbDataService.getUser().getId() : 0;
        // locationId, the limit, programIds, productIds and classInstanceId all go straight to
        // getQualifiedEnrollmentsUrl unchanged.
        return mbDataService.wrapAsRequest(
                Request.Method.GET,
                ApiCallUtils.getQualifiedEnrollmentsUrl(locationId, actualLimit, programIds, productIds, classInstanceId, startDate, endDate, userId),
                Enrollment[].class,
                ApiCallUtils.getBaseHeadersWithToken(siteID), callback, failureCallback);
    }
}
