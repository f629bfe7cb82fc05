/*
 * Wraps the review endpoints of the HTTP API: each public method builds a URL through ApiCallUtils
 * and passes the HTTP verb, that URL, the expected response class, the token-bearing base headers
 * and the caller's listeners to the shared MbDataService.wrapAsRequest. Overloads that take a
 * Rating or Location only read its id and delegate to the id-based form, so both paths reach the
 * same URL. Results and failures reach the caller only through the Volley listeners, and no method
 * here returns a value.
 */
package com.galrelor.data.services.http.services;

import android.content.Context;
import android.support.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.Response;
import com.weldaza.fma.Application;
import com.galrelor.connect.utils.ApiCallUtils;
import com.galrelor.data.services.MBAuth;
import com.galrelor.domain.AggregateHeartRatings;
import com.galrelor.domain.Location;
import com.galrelor.domain.Rating;
import com.galrelor.domain.UserRelationToReview;
import com.galrelor.domain.apiModels.VisitReview;

public class ReviewsService {

    /**
     * Shared request helper given at construction; every call in this class goes through it.
     */
    private MbDataService mbDataService;
    private Context _context;

    public void getSpecificReviewById(Rating rating, Response.Listener<Rating> success, final Response.ErrorListener error) {
        this.getSpecificReviewById(rating.getId(), success, error);
    }

    public void getSpecificReviewById(final long reviewId, Response.Listener<Rating> success, final Response.ErrorListener error) {
        mbDataService.wrapAsRequest(Request.Method.GET, ApiCallUtils.getReviewsBySpecificIdUrl(reviewId), Rating.class,
                ApiCallUtils.getBaseHeadersWithToken(), success, error);
    }

    public void getReviewByLocationSet(@NonNull Location location, int page, int pageSize, Response.Listener<Rating[]> success, final Response.ErrorListener error) {
        this.getReviewByLocationSet(location.getId(), page, pageSize, success, error);
    }

    /**
     * page and pageSize go straight into the URL with no range check here, so any paging limits
     * are whatever the server applies; the reply is parsed as an array of Rating.
     */
    public void getReviewByLocationSet(int siteId, int page, int pageSize, Response.Listener<Rating[]> success, final Response.ErrorListener error) {
        mbDataService.wrapAsRequest(Request.Method.GET, ApiCallUtils.getReviewByLocationSetUrl(siteId, page, pageSize), Rating[].class,
                ApiCallUtils.getBaseHeadersWithToken(), success, error);
    }

    public void addReview(@NonNull VisitReview body, Response.Listener<Void> success, final Response.ErrorListener error) {
        // Unlike the GET calls, this uses the overload that also takes a body, so the VisitReview
        // is sent as the POST payload; the success listener is typed Void.
        mbDataService.wrapAsRequest(Request.Method.POST, ApiCallUtils.addReviewUrl(), Void.class,
                ApiCallUtils.getBaseHeadersWithToken(), body, success, error);
    }

    public void upvoteSpecificReview(@NonNull Rating rating, Response.Listener<Void> success, final Response.ErrorListener error) {
        // Votes POST to a URL that carries the rating id, using the body-taking overload with an
        // empty string as payload; downvote below has the same shape.
        mbDataService.wrapAsRequest(Request.Method.POST, ApiCallUtils.upvoteSpecificReviewUrl(rating.getId()), Void.class,
                ApiCallUtils.getBaseHeadersWithToken(), "", success, error);
    }

    public void downvoteSpecificReview(@NonNull Rating rating, Response.Listener<Void> success, final Response.ErrorListener error) {
        mbDataService.wrapAsRequest(Request.Method.POST, ApiCallUtils.downvoteSpecificReviewUrl(rating.getId()), Void.class,
                ApiCallUtils.getBaseHeadersWithToken(), "", success, error);
    }

    public void deleteReview(long reviewId, Response.Listener<Void> success, final Response.ErrorListener error) {
        mbDataService.wrapAsRequest(Request.Method.DELETE, ApiCallUtils.deleteReviewUrl(reviewId), Void.class,
                ApiCallUtils.getBaseHeadersWithToken(), success, error);
    }

    public void getUsersRelationToReview(@NonNull Rating rating, Response.Listener<UserRelationToReview> success, final Response.ErrorListener error) {
        mbDataService.wrapAsRequest(Request.Method.GET, ApiCallUtils.getUsersRelationToReviewUrl(rating.getId()), UserRelationToReview.class,
                ApiCallUtils.getBaseHeadersWithToken(), success, error);
    }

    public void getAggregateHeartRatingForLocation(@NonNull Location location, Response.Listener<AggregateHeartRatings> success, final Response.ErrorListener error) {
        mbDataService.wrapAsRequest(Request.Method.GET, ApiCallUtils.getAggregateHeartRatingForLocationUrl(location.getId()), AggregateHeartRatings.class,
                ApiCallUtils.getBaseHeadersWithToken(), success, error);
    }

    public void getAllMyReviews(Response.Listener<Rating[]> success, final Response.ErrorListener error) {
        // With no signed-in user the id falls back to 0, so the request is still sent, with 0 in
        // the URL.
        int userId = MBAuth.getUser() != null ? MBAuth.getUser().getId() : 0;
        mbDataService.wrapAsRequest(Request.Method.GET, ApiCallUtils.getAllMyReviewsUrl(userId), Rating[].class,
                ApiCallUtils.getBaseHeadersWithToken(), success, error);

    }


    /**
     * Stores the application context from Application.getInstance() alongside the injected data
     * service.
     */
    public ReviewsService(MbDataService mbDataService) {
        _context = Application.getInstance();
        this.mbDataService = mbDataService;
    }
}
