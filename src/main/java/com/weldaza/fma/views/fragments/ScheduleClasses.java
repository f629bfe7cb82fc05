/*
 * Shows the class schedule as a paged list from an async class adapter provider, with a filter
 * that narrows the classes by instructor. Setting up the filter button fetches instructor staff
 * from today's midnight onward, converts them into domain Staff objects and keeps them in
 * allStaff. Choosing staff in a multiple-choice dialog stores the choice in selectedStaff and
 * applies it to the adapter. The staff list is saved in and restored from the state bundle, and
 * the first successful load scrolls once to the first active class.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.R;
import com.weldaza.fma.model.GetStaffResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.server.api.xml.AsyncGetStaffRequest;
import com.weldaza.fma.util.CalendarHelper;
import com.weldaza.fma.views.fragments.adapters.ClassArrayAdapter;
import com.weldaza.fma.views.fragments.adapters.providers.AsyncClassAdapterProvider;
import com.weldaza.fma.views.fragments.adapters.providers.AsyncListAdapterProvider;
import com.weldaza.fma.views.fragments.dialogs.MultipleChoiceDialogFragment;
import com.galrelor.connect.utils.DomainObjectUtils;
import com.galrelor.domain.Staff;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ScheduleClasses extends ScheduleMainAbstract<AsyncClassAdapterProvider> {

    /**
     * Bundle keys carry the class name so they stay apart from keys that the base fragment writes
     * into the same bundle.
     */
    private static final String SAVED_ALL_STAFF = "ScheduleClasses.SAVED_ALL_STAFF";
    private static final String SAVED_SELECTED_STAFF = "ScheduleClasses.SAVED_SELECTED_STAFF";

    private ArrayList<Staff> allStaff;
    private AsyncGetStaffRequest asyncGetStaffRequest;

    /**
     * Cleared whenever a new adapter provider is built, so each provider gets one auto-scroll.
     */
    private boolean alreadyLoadedOnce = false;

    /**
     * Gym id seen at the last filter setup; it is null until the first setup and is used to notice
     * a change of location.
     */
    private String currentLocationId;
    private ArrayList<Staff> selectedStaff;

    /**
     * Copies the dialog result into a new list, and filters the adapter only if it already exists;
     * otherwise the choice is only stored.
     */
    private MultipleChoiceDialogFragment.OnDialogItemSelectedListener mStaffFilterSetListener = new MultipleChoiceDialogFragment.OnDialogItemSelectedListener<Staff>() {
        @Override
        public void onDialogItemsSelected(List<Staff> result) {
            selectedStaff = new ArrayList<>(result);
            if(getRecyclerViewAdapter() != null) {
                ((ClassArrayAdapter)getRecyclerViewAdapter()).filter(selectedStaff);
            }
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restores only when the field is still null, so an instance that kept its list across
            // view recreation keeps that list.
            if (allStaff == null && savedInstanceState.containsKey(SAVED_ALL_STAFF)) {
                allStaff = savedInstanceState.getParcelableArrayList(SAVED_ALL_STAFF);
            }
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList(SAVED_ALL_STAFF, allStaff);
        outState.putParcelableArrayList(SAVED_SELECTED_STAFF, selectedStaff);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAsyncCallSuccess(AsyncListAdapterProvider<?> provider, RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        super.onAsyncCallSuccess(provider, adapter);
        if (!alreadyLoadedOnce) {
            alreadyLoadedOnce = true; // make sure we only do the auto scroll once.
            ClassArrayAdapter classAdapter = (ClassArrayAdapter) adapter;
            final int firstActiveItem = classAdapter.getFirstActiveItemPosition();
            if (getView() != null) {
                // Posting delays the scroll until after the view's pending layout. The recycler
                // view and its layout manager are checked again because the view may be gone by
                // the time the runnable runs.
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        if (getRecyclerView() != null && getRecyclerView().getLayoutManager() != null) {
                            getRecyclerView().getLayoutManager().scrollToPosition(firstActiveItem);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void setupScheduleAdapterProviders() {
        // Reset before the new provider is set so its first success triggers the scroll again.
        alreadyLoadedOnce = false;
        showCalendar(true);
        setAdapterProvider(new AsyncClassAdapterProvider(getActivity(), getCredentialsManager(), tabData));
    }

    @Override
    protected boolean shouldLoadMore() {
        // Paging goes on until the provider reports that it has reached the end of the list.
        return !getAdapterProvider().isReachedEndOfList();
    }

    @Override
    protected void loadMoreResults() {
        // Load the next page of data.
        asyncGetListAdapter();
    }

    @Override
    protected void setupFilterButton(boolean reloadData) {
        // A filter built for another gym's staff is cleared when the location changes. On the
        // first call currentLocationId is null, so nothing is cleared.
        if(currentLocationId != null && !currentLocationId.equals(getCredentialsManager().getGymId())) {
            if(getRecyclerViewAdapter() != null) {
                ((ClassArrayAdapter)getRecyclerViewAdapter()).clearFilter();
            }
        }

        currentLocationId = getCredentialsManager().getGymId();

        GymSettings settings = getCredentialsManager().getGymInfo().getSettings();
        // When the button is hidden, staff are not fetched either, so allStaff stays as it is.
        if (settings.getHideScheduleFilter() || getCredentialsManager().isAnonymousUser()) {
            filterButton.setVisibility(View.GONE);
        } else {
            asyncGetStaff(reloadData);
            filterButton.setVisibility(View.VISIBLE);
            filterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu menu = new PopupMenu(getContext(), v);
                    // The string resource id serves as both the item id and the title; the switch
                    // below matches on that id.
                    menu.getMenu().add(0, R.string.filter_staff_title, 1, R.string.filter_staff_title);
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.string.filter_staff_title:
                                    // The full staff list is given as the choices and the current
                                    // selection as the preset items.
                                    MultipleChoiceDialogFragment selectStaffDialog = MultipleChoiceDialogFragment.newInstance(getString(R.string.select_staff),
                                                                                                                              allStaff, selectedStaff,
                                                                                                                              2, mStaffFilterSetListener);
                                    selectStaffDialog.setCanceledOnTouchOutside(true);
                                    selectStaffDialog.show(getFragmentManager(), null);
                                    break;
                                default:
                                    break;
                            }
                            // Reports the click as not consumed in every case.
                            return false;
                        }
                    });
                    menu.show();
                }
            });
        }
    }

    /**
     * Runs at most one staff request at a time; the field holds the running request and is nulled
     * when it finishes.
     */
    private void asyncGetStaff(boolean reloadData) {
        // cancel previous request if still running
        if (asyncGetStaffRequest != null) {
            asyncGetStaffRequest.cancel();
        }

        // If we already have all the data needed, skip the call.
        if (reloadData || allStaff == null || allStaff.isEmpty()) {
            Calendar current = Calendar.getInstance();
            // Staff are requested from the start of today, whatever the current time of day.
            CalendarHelper.setToMidnight(current);
            Date startDate = current.getTime();

            // Only staff of the "ClassInstructor" type are requested, since the filter works on
            // class instructors.
            asyncGetStaffRequest = new AsyncGetStaffRequest(startDate, new String[]{"ClassInstructor"}, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Lists are cleared rather than set to null, so the dialog still gets an empty
                    // list. Nulling the field keeps the next call from cancelling a finished
                    // request.
                    if (allStaff != null) {
                        allStaff.clear();
                    }

                    if(selectedStaff != null) {
                        selectedStaff.clear();
                    }

                    asyncGetStaffRequest = null;
                }
            }, new Response.Listener<GetStaffResponse>() {
                @Override
                public void onResponse(GetStaffResponse response) {

                    asyncGetStaffRequest = null;

                    // Reuses the existing list instance when there is one, rather than replacing
                    // it.
                    if (allStaff == null) {
                        allStaff = new ArrayList<>();
                    } else {
                        allStaff.clear();
                    }

                    // Every response drops the previous selection, although the adapter's current
                    // filter is not touched here.
                    if(selectedStaff != null) {
                        selectedStaff.clear();
                    }

                    // A response that is not a success leaves allStaff empty.
                    if (response.isSuccess()) {
                        // Convert the list of staff coming down from SOAP into REST Staff.
                        for (com.weldaza.fma.model.Staff soapStaff : response.getStaffMembers()) {
                            allStaff.add(DomainObjectUtils.convertSOAPStaffToReST(soapStaff));
                        }
                    }
                }
            });

            asyncGetStaffRequest.execute();
        }
    }
}
