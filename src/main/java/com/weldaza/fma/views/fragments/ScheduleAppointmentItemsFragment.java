/*
 * Lists the bookable appointment times for the session type passed in the arguments, over the next
 * DAYS_SHOWN days. A refresh makes two requests in a chain: first the bookable items, then, from
 * inside that answer, the active session times for the same date range. Only when both have
 * arrived are the items split into slots, sorted by date then staff name, and shown in a new
 * adapter. Both requests are kept in fields so onPause can cancel whichever one is running.
 * Tapping a slot pushes the appointment detail screen onto the main activity's stack.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.GetActiveSessionTimesResponse;
import com.weldaza.fma.model.GetBookableItemsResponse;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.model.SessionType;
import com.weldaza.fma.model.Time;
import com.weldaza.fma.model.helpers.ScheduleItemHelper;
import com.weldaza.fma.server.api.xml.AsyncGetActiveSessionTimesRequest;
import com.weldaza.fma.server.api.xml.AsyncGetBookableItemsRequest;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.fragments.adapters.BookableItemsArrayAdapter;
import com.weldaza.fma.views.fragments.adapters.SectionArrayAdapter;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The times an appointment of a session type can be booked in the coming days, by day; a time opens the booking.
 */
public class ScheduleAppointmentItemsFragment extends EngageRecyclerViewFragment
        implements SectionArrayAdapter.SectionArrayAdapterListener {

    /**
     * Argument key for the Serializable SessionType; onCreateView reads it without a null check,
     * so the fragment must be created with it.
     */
    public static final String ARGS_SESSION_TYPE = "ScheduleAppointmentItemsFragment.ARGS_SESSION_TYPE";
    /**
     * Length of the window, in days from now, asked of both requests.
     */
    private static final int DAYS_SHOWN = 7;

    private CredentialsManager credentialsManager;
    private SessionType sessionType;
    private AsyncGetBookableItemsRequest bookableItemsRequest;
    private AsyncGetActiveSessionTimesRequest activeSessionTimesRequest;

    /**
     * Shared by both requests, so a failure at either step clears the modal and refresh indicators
     * the same way.
     */
    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            getDialogHelper().hideModalProgressDialog();
            setRefreshLayoutRefreshing(false);
            getDialogHelper().showConnectionErrorDialog();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        credentialsManager = getFMAApplication().getCredentialsManager();
        sessionType = (SessionType) getArguments().getSerializable(ARGS_SESSION_TYPE);
        getActivity().setTitle(sessionType.getName());
        return inflater.inflate(R.layout.fragment_appointment_items, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isCachedListExpired()) {
            // The modal progress covers this load; showItems and errorListener both hide it again.
            getDialogHelper().showModalProgressDialog();
            onRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Either request may not exist yet, because the session times request is only made once
        // the items have arrived.
        if (bookableItemsRequest != null) {
            bookableItemsRequest.cancel();
        }
        if (activeSessionTimesRequest != null) {
            activeSessionTimesRequest.cancel();
        }
        // Hides the modal dialog opened in onResume so it does not stay up while the screen is
        // paused.
        getDialogHelper().hideModalProgressDialog();
    }

    @Override
    public void onRefresh() {
        // Start is now and end is now plus DAYS_SHOWN days, so a refresh at 10:00 on day 3 asks up
        // to 10:00 on day 10. Both requests use these same two dates, so their ranges match.
        final Date startDate = new Date();
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_YEAR, DAYS_SHOWN);
        final Date endDate = end.getTime();

        bookableItemsRequest = new AsyncGetBookableItemsRequest(sessionType.getId(), null, startDate, endDate, errorListener,
                new Response.Listener<GetBookableItemsResponse>() {
                    @Override
                    public void onResponse(final GetBookableItemsResponse items) {
                        // The business hours limit the times within each item
                        activeSessionTimesRequest = new AsyncGetActiveSessionTimesRequest(sessionType.getId(), startDate,
                                endDate, errorListener, new Response.Listener<GetActiveSessionTimesResponse>() {
                            @Override
                            public void onResponse(GetActiveSessionTimesResponse times) {
                                showItems(items.getScheduleItems(), times.getTimes());
                            }
                        });
                        activeSessionTimesRequest.execute();
                    }
                });
        bookableItemsRequest.execute();
    }

    private void showItems(List<ScheduleItem> items, List<Time> activeTimes) {
        LocationMBOSettings settings = credentialsManager.getMBOSettings();
        // Missing settings and a null flag both count as false.
        boolean startByBookTime = settings != null && Boolean.TRUE.equals(settings.getApptStartByBookTime());
        // The items are cut into bookable slots limited by the active session times before
        // sorting.
        List<ScheduleItem> bookableItems = ScheduleItemHelper.splitScheduleItemsByTimeLength(items, activeTimes, startByBookTime);
        Collections.sort(bookableItems, GetBookableItemsResponse.getItemComparatorByDateThenStaffName());

        // A new adapter is built each time, so a refresh replaces the whole list rather than
        // merging into it.
        BookableItemsArrayAdapter adapter = new BookableItemsArrayAdapter(getContext(), bookableItems,
                credentialsManager.getGymSettings());
        adapter.setSectionListener(this);
        setRecyclerViewAdapter(adapter);
        updateCurrentTimeStamp();
        getDialogHelper().hideModalProgressDialog();
        setRefreshLayoutRefreshing(false);
    }

    @Override
    public void onItemClick(Object item) {
        ((MainNavigationActivity) getActivity()).addFragmentToStack(
                NavigationActivityHelper.getAppointmentDetailFragment((ScheduleItem) item));
    }

    @Override
    public boolean onHeaderClick(String section) {
        // Returning false leaves header taps to the adapter, which collapses a section only when
        // it is collapsible.
        return false;
    }
}
