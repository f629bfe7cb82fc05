/*
 * Shows the signed-in client's past visits from the last six months and can open a rating dialog
 * for one of them. Two loads run side by side: the client schedule and all of the user's reviews.
 * The apiCallsPending counter starts at NUM_API_CALLS, and the load that brings it to zero builds
 * the adapter. A ReviewEvent passed in the arguments opens RateReviewDialog for the matching ended
 * visit once the adapter exists. A saved flag stops that dialog from reopening after recreation.
 */
package com.weldaza.fma.views.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.views.ReviewEvent;
import com.weldaza.fma.server.api.xml.AsyncGetClientScheduleRequest;
import com.weldaza.fma.server.api.xml.helpers.VisitsFilter;
import com.weldaza.fma.views.fragments.adapters.ProfileMyAttendanceAdapter;
import com.weldaza.fma.views.fragments.dialogs.RateReviewDialog;
import com.galrelor.connect.utils.ApiCallUtils;
import com.galrelor.contracts.interfaces.TaskCallback;
import com.galrelor.data.services.MBAuth;
import com.galrelor.data.services.http.services.MBCacheService;
import com.galrelor.data.services.http.services.MbDataService;
import com.galrelor.dexus.util.util.SafeGson;
import com.galrelor.domain.Rating;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import timber.log.Timber;

public class ProfileMyAttendanceFragment extends ProfileAbstractRecyclerViewFragment {
    /**
     * Number of loads (schedule and reviews) that must report back before initListAdapter runs.
     */
    private static final int NUM_API_CALLS = 2;
    /**
     * Counts down from NUM_API_CALLS. Only the decrementAndGet call that returns exactly zero
     * builds the adapter.
     */
    private AtomicInteger apiCallsPending = new AtomicInteger();
    /**
     * Filtered and sorted visits. The adapter receives this same list, and each successful
     * schedule response clears and refills it.
     */
    private List<Visit> visits = new ArrayList<>();
    /**
     * The request in flight. It is set to null on response, on error and in onPause, so a later
     * cancel only reaches a live request.
     */
    private AsyncGetClientScheduleRequest asyncGetVisitsRequest;
    private static final String REVIEW_DIALOG_DISPLAYED_STATE = "reviewDialogDisplayedState";
    private CredentialsManager credentialsManager;
    private ReviewEvent reviewEvent;
    /**
     * Becomes true when the rating dialog is dismissed. It is saved in onSaveInstanceState so a
     * recreated fragment does not show the dialog again.
     */
    private boolean reviewDialogDisplayed = false;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        credentialsManager = getFMAApplication().getCredentialsManager();
        if (savedInstanceState != null) {
            reviewDialogDisplayed = savedInstanceState.getBoolean(REVIEW_DIALOG_DISPLAYED_STATE);
        }
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_myclasses, container, false);
        Bundle bundle = getArguments();

        // Once the dialog has been shown, reviewEvent is left null. That alone keeps
        // displayPendingRateDialog from running.
        if (bundle != null && !reviewDialogDisplayed) {
            String reviewString = bundle.getString("ReviewEvent");
            reviewEvent = SafeGson.fromJson(reviewString, ReviewEvent.class);
        }
        return view;
    }

	@Override
    protected void initialSetup() {
        // The counter is reset before both loads start. Passing false lets a still-fresh ratings
        // cache skip the reviews request.
        apiCallsPending.set(NUM_API_CALLS);
        getAsyncGetClientsRequest();
        getAllUserReviews(false);
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    protected void refreshData() {
        // Pull-to-refresh passes true, so reviews are always fetched again.
        apiCallsPending.set(NUM_API_CALLS);
        getAsyncGetClientsRequest();
        getAllUserReviews(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (asyncGetVisitsRequest != null) {
            asyncGetVisitsRequest.cancel();
            asyncGetVisitsRequest = null;
        }
        // The reviews request is cancelled by its URL. With no user, id 0L is used to build it.
        MbDataService.getServiceInstance().cancelRequest(ApiCallUtils.getAllMyReviewsUrl(
                MBAuth.getUser() != null ? MBAuth.getUser().getId() : 0L));
        setRefreshLayoutRefreshing(false);
        getDialogHelper().hideModalProgressDialog();
    }

	private void getAsyncGetClientsRequest() {
        // Cancelling the previous request keeps an older response from overwriting visits.
        if (asyncGetVisitsRequest != null) {
            asyncGetVisitsRequest.cancel();
        }
        // Users who are not subscribers get no schedule request; only the spinner is stopped.
        if(!credentialsManager.isSubscriberUser()) {
            setRefreshLayoutRefreshing(false);
            return;
        }
        // The modal dialog is shown only when the pull-to-refresh spinner is not already showing
        // progress.
        if (!isRefreshLayoutRefreshing()) {
			getDialogHelper().showModalProgressDialog();
		}
        // The window runs from six months ago to now. Calendar.add clamps the day, so a start on
        // day 31 lands on the last day of the shorter month.
        Calendar c = new GregorianCalendar();
        // get six months back
        c.add(Calendar.MONTH, -6);
        Date fromDate = c.getTime();
        Date toDate = Calendar.getInstance().getTime();

        asyncGetVisitsRequest = new AsyncGetClientScheduleRequest(fromDate, toDate,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        asyncGetVisitsRequest = null;
                        getDialogHelper().hideModalProgressDialog();
                        getDialogHelper().showConnectionErrorDialog();
                        setRefreshLayoutRefreshing(false);
                    }
                }, new Response.Listener<GetVisitsResponse>() {
                    @Override
                    public void onResponse(GetVisitsResponse response) {
                        asyncGetVisitsRequest = null;
                        // The list from the response is filtered in place before it is copied into
                        // visits.
                        if (response.isSuccess()) {
                            visits.clear();
                            // get visits and do filtering here
                            List<Visit> filteredList = response.getVisits();

                            filterList(filteredList);

                            visits.addAll(filteredList);
                            // Sorting and then reversing lists visits in the opposite of the
                            // comparator's date order.
                            Collections.sort(visits, GetVisitsResponse.getVisitComparatorByDate());
                            Collections.reverse(visits);
                            if (apiCallsPending.decrementAndGet() == 0) {
                                initListAdapter();
                            }
                        } else {
                            getDialogHelper().showConnectionErrorDialog();
                            if (apiCallsPending.decrementAndGet() == 0) {
                                initListAdapter();
                            }
                        }
                        getDialogHelper().hideModalProgressDialog();
                        setRefreshLayoutRefreshing(false);
                    }
                });
        asyncGetVisitsRequest.execute();
    }

    private void initListAdapter() {
        boolean isInstructorAvailable = credentialsManager.getGymInfo() != null &&
                credentialsManager.getGymInfo().getSettings()
                .isInstructorNameAvailable();

        boolean reviewsDisabled = !credentialsManager.areReviewsEnabled();

        // The activity can be gone when a late callback arrives. Building the adapter is skipped
        // then.
        if (getActivity() != null) {
            final ProfileMyAttendanceAdapter profileMyAttendanceAdapter = new ProfileMyAttendanceAdapter(getActivity(), visits,
                    isInstructorAvailable, reviewsDisabled);

            setRecyclerViewAdapter(profileMyAttendanceAdapter);

            // The dialog waits until the adapter exists, because the dialog's completion callback
            // refreshes this adapter.
            if (reviewEvent != null && !reviewDialogDisplayed) {

                displayPendingRateDialog(profileMyAttendanceAdapter);
            }
        }
    }

    /**
     * The event id is looked up as a class id or an appointment id, depending on its type. Any
     * other type leaves reviewVisit null, so no dialog appears.
     */
    private void displayPendingRateDialog(final ProfileMyAttendanceAdapter profileMyAttendanceAdapter) {
        final ReviewEvent.ReviewEventType type = reviewEvent.getType();
        int eventId = reviewEvent.getEventId();
        Visit reviewVisit = null;

        if (type == ReviewEvent.ReviewEventType.CLASS) {
            reviewVisit = getVisitByClassId(eventId);
        } else if (type == ReviewEvent.ReviewEventType.APPOINTMENT) {
            reviewVisit = getVisitByAppointmentId(eventId);
        }

        // A visit whose id is 0 counts as not reviewable.
        final boolean hasReviewableClass = reviewVisit != null && reviewVisit.getId() != 0;

        boolean isVisitBeforeNow = false;
        // A visit without an end time counts as not yet ended, so no dialog is shown for it. An
        // end time even one millisecond before now qualifies.
        if (reviewVisit != null && reviewVisit.getEndDateTime() != null) {
            long classEndTime = reviewVisit.getEndDateTime().getTime();
            long currentTime = System.currentTimeMillis();
            isVisitBeforeNow = classEndTime < currentTime;
        }

        if (hasReviewableClass && isVisitBeforeNow) {
            // The dialog starts from the cached rating for this visit's id. Finishing it refreshes
            // the rows, and dismissing it records that it was shown.
            RateReviewDialog.newInstance(reviewVisit, MBCacheService.getInstance().getRating(reviewVisit.getId()),
                    new TaskCallback<Rating>() {
                        @Override
                        public void onTaskComplete(Rating result) {
                            profileMyAttendanceAdapter.notifyDataSetChanged();
                        }
                    }, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            reviewDialogDisplayed = true;
                        }
                    }, true).show(getActivity().getSupportFragmentManager(), "RateReviewDialog");
        }
    }

    /**
     * Linear search that returns the first visit whose appointment id matches. Visits with a null
     * id are skipped, and null is returned when nothing matches.
     */
    private Visit getVisitByAppointmentId(int appointmentID) {
        for(Visit visit : visits) {
            if (visit.getAppointmentID() != null && visit.getAppointmentID().intValue() == appointmentID) {
                return visit;
            }
        }
        return null;
    }

    /**
     * Same search as above, matching on class id instead.
     */
    private Visit getVisitByClassId(int classId) {
        for (Visit visit : visits) {
            if(visit.getClassID() != null && visit.getClassID().intValue() == classId) {
                return visit;
            }
        }
        return null;
    }

	/**
     * Get all reviews for the current user. This updates the "my rated" value for the ratings
     * cache.
     *
     * @param ignoreCache true to ignore the cache contents and reload regardless.
     */
    protected void getAllUserReviews(boolean ignoreCache) {
        // Because && binds tighter than ||, this reads: reviews disabled, or (cache not forced and
        // not expired). Either case skips the request but still counts down.
        if (!credentialsManager.areReviewsEnabled() || !ignoreCache
                && !MBCacheService.getInstance().isRatingCacheExpired()) {
            if (apiCallsPending.decrementAndGet() == 0) {
                initListAdapter();
            }
            return;
        }

        MbDataService.getServiceInstance().loadReviewsService().getAllMyReviews(
                new Response.Listener<Rating[]>() {
                    @Override
                    public void onResponse(Rating[] response) {
                        // Fills the ratings cache that the rating dialog reads from.
                        MBCacheService.getInstance().setAllRatings(response);
                        if (apiCallsPending.decrementAndGet() == 0) {
                            initListAdapter();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failure is only logged. The schedule load can still build the adapter
                        // without fresh ratings.
                        Timber.e(error, "Get all ratings failed");
                        if(apiCallsPending.decrementAndGet() == 0) {
                            initListAdapter();
                        }
                    }
                });
    }

    @Override
    protected int getEmptyMessage() {
        return R.string.profile_myclasses_empty_list;
    }

	/**
	 * Changes the passed list in place and is protected so subclasses can swap in their own rule.
	 */
	protected void filterList(List<Visit> list) {
		Iterator<Visit> iterator = list.iterator();
        Visit visitData;
		while (iterator.hasNext()) {
            visitData = iterator.next();
            // Remove all classes that are after now or late cancel
			if (VisitsFilter.isAfterNow(visitData) || VisitsFilter.isLateCancel(visitData)) {
				iterator.remove();
			}
		}
		
	}


    /**
     * The flag is written before super.onSaveInstanceState is called, so it is in the bundle that
     * onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(REVIEW_DIALOG_DISPLAYED_STATE, reviewDialogDisplayed);
        super.onSaveInstanceState(outState);
    }
}
