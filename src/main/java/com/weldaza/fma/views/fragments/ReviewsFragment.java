/*
 * Lists the studio's reviews in pages of PAGE_SIZE, fetched by the master location id. A refresh
 * resets to page 0 and replaces the list, while loadMoreResults advances the page and appends to
 * it. page and hasMorePages are shared between the paging calls and the response handler, which
 * reads page when the answer arrives. A refresh also reloads the signed-in user's own reviews into
 * the ratings cache. A tapped review opens the rating dialog only when that cache holds a rating
 * for its visit, so the user's own reviews become editable once that load has finished.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.views.fragments.adapters.ReviewAdapter;
import com.weldaza.fma.views.fragments.dialogs.RateReviewDialog;
import com.galrelor.contracts.interfaces.TaskCallback;
import com.galrelor.data.services.MBAuth;
import com.galrelor.data.services.http.services.MBCacheService;
import com.galrelor.data.services.http.services.MbDataService;
import com.galrelor.domain.Rating;

/**
 * The studio's reviews, newest first, a page at a time; the user's own review (one of the user's reviews, which the
 * ratings cache holds) opens to be changed.
 */
public class ReviewsFragment extends EngageRecyclerViewFragment {

    /**
     * A full page of this many results is taken as the sign that another page may follow.
     */
    private static final int PAGE_SIZE = 20;

    private CredentialsManager credentialsManager;
    private ReviewAdapter reviewAdapter;
    /**
     * Zero-based page index sent with the next request; reset by onRefresh and incremented by
     * loadMoreResults.
     */
    private int page;
    /**
     * Stays false after any short page, so 45 reviews load as pages of 20, 20 and 5 and then stop.
     */
    private boolean hasMorePages;

    public static boolean shouldShowFragment(CredentialsManager credentialsManager) {
        return credentialsManager.areReviewsEnabled();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        credentialsManager = getFMAApplication().getCredentialsManager();
        reviewAdapter = new ReviewAdapter(getContext(), credentialsManager.getGymSettings());
        reviewAdapter.setItemOnClickListener(new TaskCallback<Rating>() {
            @Override
            public void onTaskComplete(final Rating rating) {
                // Only the user's own reviews are in the cache, so taps on other reviews are
                // ignored.
                if (MBCacheService.getInstance().getRating(rating.getVisitId()) == null) {
                    return;
                }
                // The dialog takes a Visit, and only its id is known here, taken from the rating.
                Visit visit = new Visit();
                visit.setId(rating.getVisitId());
                RateReviewDialog.newInstance(visit, rating, new TaskCallback<Rating>() {
                    @Override
                    public void onTaskComplete(Rating saved) {
                        // The Rating object held by the adapter is changed in place before the
                        // adapter is told to redraw it.
                        rating.setRating(saved.getRating());
                        rating.setReviewText(saved.getReviewText());
                        reviewAdapter.updateReview(rating);
                    }
                }).show(getActivity().getSupportFragmentManager(), "RateReviewDialog");
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.menu_reviews);
        return inflater.inflate(R.layout.fragment_reviews, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setRecyclerViewAdapter(reviewAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when the cached list has aged out, so returning to the screen quickly keeps
        // the list shown.
        if (isCachedListExpired()) {
            setRefreshLayoutRefreshing(true);
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        page = 0;
        loadPage();
        // Own reviews exist only for a signed-in user; this request runs alongside the page load,
        // and its result only feeds the cache read by the item click.
        if (MBAuth.getUser() != null) {
            MbDataService.getServiceInstance().loadReviewsService().getAllMyReviews(new Response.Listener<Rating[]>() {
                @Override
                public void onResponse(Rating[] response) {
                    MBCacheService.getInstance().setAllRatings(response);
                }
            }, null);
        }
    }

    @Override
    protected void loadMoreResults() {
        page++;
        loadPage();
    }

    @Override
    protected boolean shouldLoadMore() {
        return hasMorePages;
    }

    @Override
    public void setLoadingMore(boolean state) {
        super.setLoadingMore(state);
        reviewAdapter.setLoadingMore(state);
    }

    private void loadPage() {
        MbDataService.getServiceInstance().loadReviewsService().getReviewByLocationSet(
                credentialsManager.getMasterLocationId(), page, PAGE_SIZE, new Response.Listener<Rating[]>() {
                    @Override
                    public void onResponse(Rating[] response) {
                        setLoadingMore(false);
                        // Page 0 replaces the list, so a refresh drops stale reviews; later pages
                        // are appended.
                        if (page == 0) {
                            reviewAdapter.setRatings(response);
                        } else {
                            reviewAdapter.addRatings(response);
                        }
                        // A final page of exactly 20 leads to one more request, which returns
                        // fewer results and ends the paging.
                        hasMorePages = response.length == PAGE_SIZE;
                        updateCurrentTimeStamp();
                        setRefreshLayoutRefreshing(false);
                        updateEmptyView();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        setLoadingMore(false);
                        setRefreshLayoutRefreshing(false);
                        // The error dialog needs an attached activity, so it is skipped if the
                        // fragment was detached before the answer came back.
                        if (isAdded()) {
                            getDialogHelper().showConnectionErrorDialog();
                        }
                    }
                });
    }
}
