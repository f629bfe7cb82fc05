/*
 * Shows the user's reward perks, starting from a list passed in the fragment arguments and
 * reloading it from the server on pull-to-refresh. Both onResume and a successful fetch pass the
 * perks field to processPerks, which filters, splits and sorts it, then installs a new adapter on
 * the recycler view. The fetch reads the business ID and credentials from the current gym
 * settings. With no gym info loaded it uses an empty ID and null credentials. Both callbacks hide
 * the modal progress dialog and the refresh indicator.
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
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.PKVGetPerksResponse;
import com.weldaza.fma.model.Perk;
import com.weldaza.fma.model.enums.PerkSortOrder;
import com.weldaza.fma.model.filters.PerkFilters;
import com.weldaza.fma.server.api.json.perkville.GetPerksRequest;
import com.weldaza.fma.views.fragments.adapters.PerksArrayAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PerkvillePerksFragment extends EngageRecyclerViewFragment {

    public static final String ARGS_PERKS = "PerkvillePerksFragment.ARGS_PERKS";

    /**
     * Shared by onResume and the fetch callback. processPerks removes filtered-out perks from this
     * list itself, so after the first pass it holds only perks that passed the filter.
     */
    private ArrayList<Perk> perks;

    private GetPerksRequest getPerksRequest;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_perkville_perks, container, false);
        final Bundle args = getArguments();
        // If the argument is missing, perks stays null, and processPerks in onResume needs a
        // non-null list.
        if (args != null && args.containsKey(ARGS_PERKS)) perks = args.getParcelableArrayList(ARGS_PERKS);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        processPerks(perks);
    }

    @Override
    public void onRefresh() {
        fetchPerks();
    }

    private void processPerks(final List<Perk> perks) {
        List<Perk> earnPkvPerks = new ArrayList<>();
        List<Perk> redeemPkvPerks = new ArrayList<>();

        // This descending sort sets the final order of earn perks, which are never sorted again;
        // redeem perks are sorted again in ascending order below. For example, redeem perks worth
        // 50, 10 and 30 with earn perks worth 20 and 40 are shown as redeem 10, 30, 50 and then
        // earn 40, 20.
        Collections.sort(perks, PerkSortOrder.POINT_DESC.getComparator());

        for (Iterator<Perk> iterator = perks.iterator(); iterator.hasNext(); ) {
            Perk perk = iterator.next();
            // Removing through the iterator lets the list shrink during the loop. A kept perk that
            // is neither earn nor redeem stays in the list but goes into neither group, so it is
            // not displayed.
            if (PerkFilters.filterValues(perk)) iterator.remove();
            else {
                if (perk.isEarn()) earnPkvPerks.add(perk);
                else if (perk.isRedeem()) redeemPkvPerks.add(perk);
            }
        }

        Collections.sort(redeemPkvPerks, PerkSortOrder.POINT_ASC.getComparator());

        final PerksArrayAdapter arrayAdapter = new PerksArrayAdapter(getActivity(), null);
        arrayAdapter.addAllItems(redeemPkvPerks);
        // Redeem perks are added before earn perks, so redeem perks appear first in the list.
        arrayAdapter.addAllItems(earnPkvPerks);
        setRecyclerViewAdapter(arrayAdapter);
    }


    private void fetchPerks() {
        final CredentialsManager credentialsManager = getFMAApplication().getCredentialsManager();

        final GymSettings gymSettings;
        if (credentialsManager.getGymInfo() != null) gymSettings = credentialsManager.getGymInfo().getSettings();
        else gymSettings = null;

        final String businessID = (gymSettings != null) ? (gymSettings.getPerkvilleBusinessID() + "") : "";
        final String pkvUsername = (gymSettings != null) ? gymSettings.getPerkvilleUsername() : null;
        final String pkvPassword = (gymSettings != null) ? gymSettings.getPerkvillePassword() : null;

        // The modal dialog is shown only when the swipe refresh spinner is not already running, so
        // a pull-to-refresh shows just the spinner.
        if (!isRefreshLayoutRefreshing()) getDialogHelper().showModalProgressDialog();
        getPerksRequest = new GetPerksRequest(businessID, pkvUsername, pkvPassword,
                new Response.Listener<PKVGetPerksResponse>() {
                    @Override
                    public void onResponse(PKVGetPerksResponse response) {
                        if (response != null && response.isSuccess()) {
                            // Copying into a new ArrayList gives processPerks a list it can remove
                            // items from. A null or unsuccessful response leaves the old list and
                            // adapter in place.
                            perks = new ArrayList<>(response.getPerks());
                            processPerks(perks);
                        }
                        getDialogHelper().hideModalProgressDialog();
                        setRefreshLayoutRefreshing(false);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        getDialogHelper().hideModalProgressDialog();
                        setRefreshLayoutRefreshing(false);
                        getDialogHelper().showErrorDialog(error);
                    }
                });
        getPerksRequest.execute();
    }

}
