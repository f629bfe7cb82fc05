/*
 * Loads the user's Perkville vouchers each time the fragment resumes and shows them in the
 * recycler view sorted with EXP_DATE_ASC. fetchVouchers builds the request from the gym settings
 * and the client email, and cancels any earlier request first. It shows a modal progress dialog
 * unless a pull-to-refresh is running. Both callbacks hide that dialog and stop the refresh
 * indicator. onPause cancels and clears the pending request.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.PKVGetVouchersResponse;
import com.weldaza.fma.model.PKVVoucher;
import com.weldaza.fma.model.enums.PKVVoucherSortOrder;
import com.weldaza.fma.server.api.json.perkville.PerkvilleGetVouchersRequest;
import com.weldaza.fma.views.fragments.adapters.VouchersArrayAdapter;
import com.galrelor.data.services.MBAuth;

import java.util.Collections;
import java.util.List;

public class PerkvilleVouchersFragment extends EngageRecyclerViewFragment {

    /**
     * Set by fetchVouchers and reset to null in onPause.
     */
    private PerkvilleGetVouchersRequest perkvilleGetVouchersRequest;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_perkville_vouchers, container, false);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetching on every resume keeps the list current after returning, for example after a
        // redemption has pushed this screen.
        fetchVouchers();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling and clearing means no callback updates a paused fragment, and the next resume
        // starts a new request.
        if (perkvilleGetVouchersRequest != null) {
            perkvilleGetVouchersRequest.cancel();
            perkvilleGetVouchersRequest = null;
        }
    }

    @Override
    public void addRecyclerViewItemDecorator(RecyclerView recyclerView) {
        // no item decoration for vouchers
    }

    private void fetchVouchers() {
        // Skips the modal dialog during pull-to-refresh, since the refresh layout already shows
        // progress.
        if (!isRefreshLayoutRefreshing()) getDialogHelper().showModalProgressDialog();

        final CredentialsManager credentialsManager = getFMAApplication().getCredentialsManager();

        final GymSettings gymSettings;
        if (credentialsManager.getGymInfo() != null) gymSettings = credentialsManager.getGymInfo().getSettings();
        else gymSettings = null;

        final String businessId;
        final String openApiKey;
        final String openApiToken;

        // Without gym settings the business id is an empty string and the key and token are null.
        businessId = (gymSettings != null) ? (gymSettings.getPerkvilleBusinessID() + "") : "";

        openApiKey = (gymSettings != null) ? gymSettings.getPerkvilleUsername() : null;
        openApiToken = (gymSettings != null) ? gymSettings.getPerkvillePassword() : null;

        // Uses the loaded client's email, and falls back to the MBAuth user's username.
        String clientEmail = credentialsManager.getClient() != null ? credentialsManager.getClient().getEmail() : MBAuth.getUser().getUsername();

        // Cancels any earlier request so two responses cannot both replace the adapter.
        if (perkvilleGetVouchersRequest != null) perkvilleGetVouchersRequest.cancel();

        if (!isRefreshLayoutRefreshing()) getDialogHelper().showModalProgressDialog();

        perkvilleGetVouchersRequest = new PerkvilleGetVouchersRequest(businessId, clientEmail, openApiKey, openApiToken, new Response.Listener<PKVGetVouchersResponse>() {
            @Override
            public void onResponse(PKVGetVouchersResponse response) {
                if (response != null) {
                    if (response.isSuccess()) {
                        // An unsuccessful, null or empty response leaves the current adapter in
                        // place and shows no error.
                        if (response.getExpanded().size() > 0) {
                            List<PKVVoucher> vouchers = response.getExpanded();

                            // Sorts the list from the response in place before handing it to the
                            // adapter.
                            Collections.sort(vouchers, PKVVoucherSortOrder.EXP_DATE_ASC.getComparator());

                            VouchersArrayAdapter arrayAdapter = new VouchersArrayAdapter(getActivity(), vouchers);
                            setRecyclerViewAdapter(arrayAdapter);
                        }
                    }
                }

                // Runs whatever the response held, so the progress dialog and refresh indicator
                // never stay on.
                getDialogHelper().hideModalProgressDialog();
                setRefreshLayoutRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getDialogHelper().hideModalProgressDialog();
                setRefreshLayoutRefreshing(false);
                // Only the error path shows a dialog; a failed fetch keeps the previously shown
                // vouchers.
                getDialogHelper().showErrorDialog(error);
            }
        });
        perkvilleGetVouchersRequest.execute();
    }
}
