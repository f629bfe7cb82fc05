/*
 * Shows the signed-in client's upcoming classes or waitlist entries in a recycler list, and opens
 * a tapped item's class detail. A refresh fetches the client's schedule from now to three months
 * ahead and keeps only future class visits, sorted by date. It then chains a waitlist fetch, and
 * only that step picks the adapter, using selectedMenuButtonID. Waitlist entries at position 0 are
 * removed from the waitlist, and their confirmed flag is copied onto the visit of the same class.
 * Both lists are saved with the instance state and restored only while the gym id is unchanged.
 * Each pending request is held in a field, cancelled in onPause and cleared by its own callbacks.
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
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.model.GetWaitlistEntriesResponse;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.WaitlistEntry;
import com.weldaza.fma.server.api.xml.AsyncGetClientScheduleRequest;
import com.weldaza.fma.server.api.xml.AsyncGetWaitlistEntriesSQLRequest;
import com.weldaza.fma.server.api.xml.helpers.VisitsFilter;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.fragments.adapters.ProfileMyClassesAdapter;
import com.weldaza.fma.views.fragments.adapters.ProfileMyWaitlistAdapter;
import com.weldaza.fma.views.fragments.adapters.SectionArrayAdapter;
import com.galrelor.data.services.http.GsonRequest;
import com.galrelor.data.services.http.services.MbDataService;
import com.galrelor.domain.FavoriteClass;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

public class ProfileMyClassesFragment extends ProfileAbstractRecyclerViewFragment implements SectionArrayAdapter.SectionArrayAdapterListener {
    /**
     * Keys for the saved-instance bundle; the studio id key lets onCreateView reject lists that
     * were saved for a different gym.
     */
    private static final String SAVED_VISITS_LIST = "ProfileMyClassesFragment.SAVED_LIST";
    private static final String SAVED_WAITLIST_LIST = "ProfileMyClassesFragment.SAVED_WAITLIST_LIST";
    private static final String SAVED_STUDIO_ID = "ProfileMyClassesFragment.SAVED_STUDIO_ID";
    private static final String SAVED_MENU_ID = "ProfileMyClassesFragment.SAVED_MENU_ID";
    private CredentialsManager credentialsManager;

    /**
     * Future class visits in date order; the schedule callback clears and refills this same list,
     * hackVisitsWithUnconfirmedWaitlists edits its items, and it is handed directly to
     * ProfileMyClassesAdapter.
     */
    protected ArrayList<Visit> visits = new ArrayList<Visit>();
    /**
     * Pending class-detail lookup; while it is non-null, refreshData skips reloading.
     */
    private GsonRequest<FavoriteClass[]> getClassRequest;
    private AsyncGetWaitlistEntriesSQLRequest asyncGetWaitlistEntriesRequest;
    private AsyncGetClientScheduleRequest asyncGetVisitsRequest;
    private String studioId;
    private ArrayList<WaitlistEntry> waitlistVisits = new ArrayList<WaitlistEntry>();

    /**
     * Chooses which adapter the waitlist step builds and how onItemClick casts the tapped item; it
     * defaults to the classes menu, and subclasses overwrite it after calling this onCreate.
     */
    protected int selectedMenuButtonID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        credentialsManager = getFMAApplication().getCredentialsManager();
        // The gym id is captured once here and written to saved state, so a restore can compare
        // the gym at save time with the current one.
        studioId = credentialsManager.getGymId();
        selectedMenuButtonID = R.id.menu_classes;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_profile_myclasses, container, false);
        // Lists and the menu choice are restored only when the saved gym id equals the current
        // one; after a gym switch the fields keep their empty defaults until the next refresh
        // fills them.
        if (savedInstanceState != null) {
            String savedStudioId = savedInstanceState.getString(SAVED_STUDIO_ID, "");
            if (savedStudioId.equals(credentialsManager.getGymId())) {
                this.visits = savedInstanceState.getParcelableArrayList(SAVED_VISITS_LIST);
                this.waitlistVisits = savedInstanceState.getParcelableArrayList(SAVED_WAITLIST_LIST);
                selectedMenuButtonID = savedInstanceState.getInt(SAVED_MENU_ID);
            }
        }


        Bundle args = getArguments();
        if (args != null) {
            // A visit passed under this argument key opens its class detail at once; removing the
            // key stops it from reopening each time the view is recreated.
            Visit checkInVisit = args.getParcelable("AlarmReceiver.EXTRA_VISIT_CHECK_IN");
            if (checkInVisit != null) {
                args.remove("AlarmReceiver.EXTRA_VISIT_CHECK_IN");
                openVisit(checkInVisit);
            }
        }
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores both lists, the menu choice and the gym id, so onCreateView can later check that
        // the lists belong to the current gym.
        outState.putParcelableArrayList(SAVED_VISITS_LIST, visits);
        outState.putParcelableArrayList(SAVED_WAITLIST_LIST, waitlistVisits);
        outState.putInt(SAVED_MENU_ID, selectedMenuButtonID);
        outState.putString(SAVED_STUDIO_ID, studioId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initialSetup() {
        // The first load uses the same path as pull-to-refresh.
        refreshData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels every pending request and hides any modal progress dialog, since a cancelled
        // request's callbacks are what would normally hide it.
        if (getClassRequest != null) {
            getClassRequest.cancel();
            getClassRequest = null;
        }
        if (asyncGetVisitsRequest != null) {
            asyncGetVisitsRequest.cancel();
            asyncGetVisitsRequest = null;
        }
        if (asyncGetWaitlistEntriesRequest != null) {
            asyncGetWaitlistEntriesRequest.cancel();
            asyncGetWaitlistEntriesRequest = null;
        }
        getDialogHelper().hideModalProgressDialog();
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    /**
     * Reloads the visits unless a class lookup is still in progress.
     */
    protected void refreshData() {
        if (getClassRequest == null) {
            getAsyncGetVisitsRequest();
        }
    }

    protected void getAsyncGetVisitsRequest() {
        // Cancels an earlier schedule request so that a second refresh does not leave two loads
        // racing to fill the visits list.
        if (asyncGetVisitsRequest != null) {
            asyncGetVisitsRequest.cancel();
        }
        // Non-subscribers get no request: an empty list is shown and both progress indicators are
        // stopped.
        if (!credentialsManager.isSubscriberUser()) {
            getDialogHelper().hideModalProgressDialog();
            setRefreshLayoutRefreshing(false);
            updateListWithVisits(Collections.<Visit> emptyList());
        } else {
            // The modal dialog is shown only when the pull-to-refresh spinner is not already
            // running, so one indicator is visible at a time.
            if (!isRefreshLayoutRefreshing()) {
                getDialogHelper().showModalProgressDialog();
            }

            // The window runs from now to three calendar months ahead; Calendar.add clamps the
            // day, so day 31 becomes day 30 when the target month has 30 days.
            Date fromDate = Calendar.getInstance().getTime();
            Calendar c = new GregorianCalendar();
            c.add(Calendar.MONTH, 3);
            Date toDate = c.getTime();

            asyncGetVisitsRequest = new AsyncGetClientScheduleRequest(fromDate, toDate, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a failed request the list is emptied and a connection error is shown.
                    asyncGetVisitsRequest = null;
                    updateListWithVisits(Collections.<Visit> emptyList());
                    getDialogHelper().hideModalProgressDialog();
                    getDialogHelper().showConnectionErrorDialog();
                    setRefreshLayoutRefreshing(false);
                }
            }, new Response.Listener<GetVisitsResponse>() {
                @Override
                public void onResponse(GetVisitsResponse response) {
                    // The success path neither hides the dialog nor stops the spinner; the chained
                    // waitlist request does both when it finishes.
                    asyncGetVisitsRequest = null;
                    if (response.isSuccess()) {
                        visits.clear();
                        List<Visit> filteredList = response.getVisits();
                        // filterList removes items from the response's own list in place, and the
                        // survivors are then copied into visits.
                        filterList(filteredList);

                        visits.addAll(filteredList);
                        // Sorting happens before the waitlist step, so the adapter built there
                        // receives visits in date order.
                        Collections.sort(visits, GetVisitsResponse.getVisitComparatorByDate());
                        getAsyncGetWaitlistEntriesRequest();
                    } else {
                        updateListWithVisits(Collections.<Visit> emptyList());
                        getDialogHelper().hideModalProgressDialog();
                        setRefreshLayoutRefreshing(false);
                    }
                }
            });
            asyncGetVisitsRequest.execute();
        }
    }

    /**
     * Removes every visit that is not a class or that lies before now.
     * 
     * @param list
     *            the visits to filter in place
     */
    protected void filterList(List<Visit> list) {
        // Removal goes through the iterator because removing from the list during a for-each loop
        // would throw ConcurrentModificationException; the list passed in must support removal.
        Iterator<Visit> it = list.iterator();
        while (it.hasNext()) {
            Visit visitData = it.next();
            if (!VisitsFilter.isClass(visitData) || VisitsFilter.isBeforeNow(visitData)) {
                it.remove();
            }
        }
    }

    /**
     * A new adapter is built on every call; both settings flags are false when no gym info is
     * loaded.
     */
    protected void updateListWithVisits(List<Visit> visits) {
        boolean isInstructorAvailable;
        if (credentialsManager.getGymInfo() != null && credentialsManager.getGymInfo().getSettings().isInstructorNameAvailable()) {
            isInstructorAvailable = true;
        } else {
            isInstructorAvailable = false;
        }
        boolean hideWaitlistConfirmInfo = (credentialsManager.getGymInfo() != null && credentialsManager.getGymInfo().getSettings().getHideWaitlistConfirmInfo());

        ProfileMyClassesAdapter adapter = new ProfileMyClassesAdapter(getActivity(), visits, isInstructorAvailable, hideWaitlistConfirmInfo);
        adapter.setSectionListener(this);
        setRecyclerViewAdapter(adapter);
    }

    private void updateListWithWaitlists(List<WaitlistEntry> waitlistEntries) {
        // Class duration is shown only when gym info exists and its settings enable it.
        boolean isClassDurationAvailable = credentialsManager.getGymInfo() != null ? credentialsManager.getGymInfo().getSettings().isClassDurationAvailable()
                : false;
        ProfileMyWaitlistAdapter adapter = new ProfileMyWaitlistAdapter(getActivity(), waitlistEntries, isClassDurationAvailable);
        adapter.setSectionListener(this);
        setRecyclerViewAdapter(adapter);
    }

    private void getClass(Integer classID) {
        // Cancels any earlier lookup, so only the latest tapped class can open a detail screen.
        if (getClassRequest != null) {
            getClassRequest.cancel();
        }
        if (!isRefreshLayoutRefreshing()) {
            getDialogHelper().showModalProgressDialog();
        }

        // With no gym credentials the lookup is sent with an empty site id.
        String siteId = credentialsManager.getGymCredentials() != null ? credentialsManager.getGymCredentials().getSiteid() : "";
        getClassRequest = MbDataService.getServiceInstance().loadClassService().getClassesById(siteId, classID, new Response.Listener<FavoriteClass[]>() {
            @Override
            public void onResponse(FavoriteClass[] response) {
                getClassRequest = null;
                getDialogHelper().hideModalProgressDialog();
                // Only the first returned class is opened, and the cast requires the host activity
                // to be MainNavigationActivity; an empty result shows a server data error instead.
                if (response.length > 0) {
                    ((MainNavigationActivity) getActivity()).addFragmentToStack(NavigationActivityHelper.getClassDetailFragment(response[0]));
                } else {
                    ApplicationException e = new ApplicationException(getString(R.string.server_data_error));
                    getDialogHelper().showErrorDialog(e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getClassRequest = null;
                getDialogHelper().hideModalProgressDialog();
                getDialogHelper().showConnectionErrorDialog();
            }
        });
    }

    /**
     * Initiate the AsyncGetWaitlistEntriesRequest task
     * 
     */
    protected void getAsyncGetWaitlistEntriesRequest() {
        // Without a client id no request is made, and the field is simply cleared.
        if (asyncGetWaitlistEntriesRequest != null) {
            asyncGetWaitlistEntriesRequest.cancel();
        }
        if (credentialsManager.getClientId() != null) {
            String clientID = credentialsManager.getClientId();
            asyncGetWaitlistEntriesRequest = new AsyncGetWaitlistEntriesSQLRequest(clientID, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // When the waitlist fails, visits are still shown unless the waitlist tab is
                    // selected, in which case the previous adapter stays in place.
                    if (selectedMenuButtonID != R.id.menu_waitlists) {
                        updateListWithVisits(visits);
                    }
                    setRefreshLayoutRefreshing(false);
                    getDialogHelper().hideModalProgressDialog();
                    getDialogHelper().showConnectionErrorDialog();
                    asyncGetWaitlistEntriesRequest = null;
                }
            }, new Response.Listener<GetWaitlistEntriesResponse>() {
                @Override
                public void onResponse(GetWaitlistEntriesResponse response) {
                    // The waitlist is replaced and merged into the visits before any adapter is
                    // chosen, so either tab shows entries already moved from one list to the
                    // other.
                    waitlistVisits.clear();
                    waitlistVisits.addAll(response.getWaitlistEntries());
                    hackVisitsWithUnconfirmedWaitlists();
                    if (selectedMenuButtonID == R.id.menu_waitlists) {
                        updateListWithWaitlists(waitlistVisits);
                        setRefreshLayoutRefreshing(false);
                    } else {
                        updateListWithVisits(visits);
                        setRefreshLayoutRefreshing(false);
                    }
                    getDialogHelper().hideModalProgressDialog();
                    asyncGetWaitlistEntriesRequest = null;
                }
            });
            asyncGetWaitlistEntriesRequest.execute();
        } else {
            asyncGetWaitlistEntriesRequest = null;
        }
    }

    /**
     * Removes waitlist entries at position 0 from the waitlist and copies
     * their confirmed state onto the visit of the same class.
     */
    private synchronized void hackVisitsWithUnconfirmedWaitlists() {
        // Runs only when both lists are non-empty, so with no visits the position-0 entries stay
        // in the waitlist. Example: entries (class 7, position 0) and (class 9, position 2), with
        // a visit for class 7: entry 7 is removed and visit 7 takes its confirmed flag, while
        // entry 9 stays. An entry at position 0 is removed even when no visit matches its class.
        if (visits != null && !visits.isEmpty() && waitlistVisits != null && !waitlistVisits.isEmpty()) {
            Iterator<WaitlistEntry> waitlistIterator = waitlistVisits.iterator();
            while (waitlistIterator.hasNext()) {
                WaitlistEntry waitlistEntry = waitlistIterator.next();
                if (waitlistEntry.getPosition() != 0) {
                    // entries with a real waitlist position are not modified
                    continue;
                } else {
                    // position 0 entries are dropped and their state moved to the matching visit
                    waitlistIterator.remove();
                    // Only the first visit with the same class id is updated.
                    for (int i = 0; i < visits.size(); i++) {
                        Visit visit = visits.get(i);
                        // Visits without a class id are skipped, because calling equals on a null
                        // id would throw.
                        if (visit.getClassID() == null) {
                            continue;
                        }
                        if (visit.getClassID().equals(waitlistEntry.getClassID())) {
                            visit.setConfirmed(waitlistEntry.getConfirmed());
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(Object object) {
        // Any menu id other than the classes menu makes the item be cast to WaitlistEntry, so
        // selectedMenuButtonID must match the adapter currently shown.
        if (selectedMenuButtonID == R.id.menu_classes) {
            Visit item = (Visit) object;
            openVisit(item);
        } else {
            WaitlistEntry item = (WaitlistEntry) object;
            openWaitlist(item);
        }
    }

    @Override
    public boolean onHeaderClick(String object) {
        // Returning false leaves header clicks unhandled by this fragment.
        return false;
    }

    @Override
    protected int getEmptyMessage() {
        return R.string.profile_myclasses_empty_list;
    }

    /**
     * Open up a Visit item in ClassDetailFragment
     * 
     * @param visit
     */
    private void openVisit(Visit visit) {
        // Visits and waitlist entries both open their class through the same lookup by class id.
        Integer classID = visit.getClassID();
        getClass(classID);
    }

    private void openWaitlist(WaitlistEntry item) {
        Integer classID = item.getClassID();
        getClass(classID);
    }
}
