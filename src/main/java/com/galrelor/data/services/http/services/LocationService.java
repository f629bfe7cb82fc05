/*
 * Builds the API calls for studio locations, for the classes at one location and for a studio's
 * liability release, and uploads a signed waiver file. Each GET method hands its URL, headers and
 * response type to MbDataService.wrapAsRequest. That method builds a GsonRequest, attaches the
 * user's bearer token (refreshing it first if needed) and sends it. The request is then returned
 * so the caller can cancel it by URL. The upload builds a multipart request itself and passes it
 * to MbDataService.wrapRequest, which applies the same token handling but gives the caller no
 * request handle.
 */
package com.galrelor.data.services.http.services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.weldaza.fma.Application;
import com.weldaza.fma.util.FileUtil;
import com.galrelor.android.util.api.request.multipart.MultipartFormRequest;
import com.galrelor.connect.utils.ApiCallUtils;
import com.galrelor.data.services.MBAuth;
import com.galrelor.data.services.http.GsonRequest;
import com.galrelor.data.services.http.services.listeners.VolleyErrorListener;
import com.galrelor.domain.FavoriteClass;
import com.galrelor.domain.LiabilityRelease;
import com.galrelor.domain.Location;

import java.io.File;
import java.util.Calendar;

public class LocationService {
    public static final String SITE_ID_HEADER_KEY = "SiteID";

    /**
     * Context from Application.getInstance(), passed to the upload's error listener and to
     * wrapRequest.
     */
    private Context _context = Application.getInstance();

    /**
     * Shared service that owns the request queue and the token handling; every method here sends
     * through it.
     */
    private MbDataService mbDataService;

    public LocationService(MbDataService mbDataService) {
        this.mbDataService = mbDataService;
    }

    public GsonRequest<Location[]> getLocationBasedOnId(int id,
                                                        Response.Listener<Location[]> callback,
                                                        Response.ErrorListener failureCallback) {
        // The JSON body is parsed as an array of Location.
        return mbDataService.wrapAsRequest(com.android.volley.Request.Method.GET,
                ApiCallUtils.getLocationFromIdUrl(id), Location[].class, ApiCallUtils.getBaseHeadersWithToken(), callback, failureCallback);
    }

    public GsonRequest<FavoriteClass[]> getClassesForSpecificLocation(int siteId,
                                                                      int siteLocationId, int pageSize, Calendar startRange, Calendar endRange,
                                                                      Response.Listener<FavoriteClass[]> callback, Response.ErrorListener failureCallback) {
        // The site id goes only into the request headers. The URL carries the site location id,
        // the signed-in user's id, the date range and the page size. getUser returns an empty User
        // when nobody is signed in, so the id lookup does not throw here.
        return mbDataService.wrapAsRequest(
                Request.Method.GET,
                ApiCallUtils.getBusinessClassesUrl(siteLocationId,
                        MbDataService.getUser().getId(), startRange, endRange, pageSize), FavoriteClass[].class,
                ApiCallUtils.getSiteIdHeaders(siteId), callback, failureCallback);
    }

    public GsonRequest<FavoriteClass[]> getClassesForSpecificLocation(int siteId,
                                                                      int siteLocationId, Calendar startRange, Calendar endRange,
                                                                      Response.Listener<FavoriteClass[]> callback, Response.ErrorListener failureCallback) {
        // Same request as the paged overload, but the URL is built without a page size.
        return mbDataService.wrapAsRequest(
                Request.Method.GET,
                ApiCallUtils.getBusinessClassesUrl(siteLocationId,
                        MbDataService.getUser().getId(), startRange, endRange), FavoriteClass[].class,
                ApiCallUtils.getSiteIdHeaders(siteId), callback, failureCallback);
    }

    public GsonRequest<Location[]> getAllLocationsForStudio(int siteId,
                                                            Response.Listener<Location[]> callback,
                                                            Response.ErrorListener failureCallback) {
        // The URL names no site; the studio is chosen only by the site id header.
        return mbDataService.wrapAsRequest(com.android.volley.Request.Method.GET,
                ApiCallUtils.getAllLocationsForStudio(), Location[].class, ApiCallUtils.getSiteIdHeaders(siteId), callback, failureCallback);
    }

    public GsonRequest<LiabilityRelease> getLiabilityReleaseForStudio(int siteId,
                                                                      Response.Listener<LiabilityRelease> callback,
                                                                      Response.ErrorListener failureCallback) {
        // Expects one LiabilityRelease object rather than an array.
        return mbDataService.wrapAsRequest(com.android.volley.Request.Method.GET,
                ApiCallUtils.getLiabilityReleaseUrl(), LiabilityRelease.class,
                ApiCallUtils.getSiteIdHeaders(siteId), callback, failureCallback);
    }

    public void uploadLiabilityWaiver(File liability, int siteID, Response.Listener<String> callback, Response.ErrorListener failureCallback) {

        VolleyErrorListener<String> errorListener = new VolleyErrorListener<>(_context, failureCallback);
        // The whole file is read into memory as one byte array before the request is built.
        byte[] imageBytes = FileUtil.convertFileToByteArray(liability);

        // Sends one multipart part named "Data" whose file name is the local file's name. The
        // headers come from getBaseHeaders with the current user token and site id, not from the
        // header helpers used by the GET methods.
        MultipartFormRequest<String> request = new MultipartFormRequest<>(Request.Method.POST, ApiCallUtils.getUploadLiabilityUrl(),
                String.class,
                ApiCallUtils.getBaseHeaders(MBAuth.getUserToken(), String.valueOf(siteID)),
                callback,
                errorListener,
                new String[]{"Data"},
                new String[]{liability.getName()},
                new byte[][]{imageBytes});

        // Tagging with the current activity lets MbDataService.cancelRequests(activity) cancel
        // this upload by tag identity.
        request.setTag(MbDataService.getCurrentActivity());
        // The listener is created before the request it reports on, so its link back to the
        // request can only be set here, after construction.
        errorListener.setRequest(request);

        // wrapRequest fails the request with a 401 when there is no token, parks it while a
        // refresh runs, or sends it once it has a valid token.
        mbDataService.wrapRequest(request, _context);
    }
}
