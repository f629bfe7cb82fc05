/*
 * Loads the client's purchases from the past year and lists them newest first. initialSetup and
 * onRefresh both run the same request. For non-subscribers no request is sent and only the refresh
 * spinner is stopped. The pending request is kept in a field that is cancelled in onPause and
 * cleared by its callbacks.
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
import com.weldaza.fma.model.GetPurchasesResponse;
import com.weldaza.fma.model.SaleItem;
import com.weldaza.fma.server.api.xml.AsyncGetPurchasesRequest;
import com.weldaza.fma.views.fragments.adapters.ProfileMyPurchasesAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ProfileMyPurchasesFragment extends ProfileAbstractRecyclerViewFragment {

    private AsyncGetPurchasesRequest asyncGetPurchasesRequest;
    private CredentialsManager credentialsManager;
    /**
     * This one list is cleared and refilled on each successful response, and the adapter is then
     * rebuilt around it.
     */
    private List<SaleItem> purchases = new ArrayList<SaleItem>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        credentialsManager = getFMAApplication().getCredentialsManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile_mypurchases, container, false);
        return v;
    }

    @Override
    public void initialSetup() {
        getAsyncGetClientsRequest();
    }

    @Override
    public void onRefresh() {
        getAsyncGetClientsRequest();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (asyncGetPurchasesRequest != null) {
            asyncGetPurchasesRequest.cancel();
            asyncGetPurchasesRequest = null;
        }
        getDialogHelper().hideModalProgressDialog();
    }

    private void getAsyncGetClientsRequest() {
        // Cancels an earlier purchases request so that two loads never race to fill the same list.
        if (asyncGetPurchasesRequest != null) {
            asyncGetPurchasesRequest.cancel();
        }
        // No adapter is set for non-subscribers, so the list keeps whatever it showed before.
        if (!credentialsManager.isSubscriberUser()) {
            setRefreshLayoutRefreshing(false);
        } else {
            // The modal dialog appears only when the pull-to-refresh spinner is not already
            // showing.
            if (!isRefreshLayoutRefreshing()) {
                getDialogHelper().showModalProgressDialog();
            }

            // The window runs from one calendar year ago to now.
            Calendar c = new GregorianCalendar();
            c.add(Calendar.YEAR, -1);
            Date fromDate = c.getTime();
            Date toDate = Calendar.getInstance().getTime();

            asyncGetPurchasesRequest = new AsyncGetPurchasesRequest(fromDate, toDate, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    asyncGetPurchasesRequest = null;
                    getDialogHelper().hideModalProgressDialog();
                    getDialogHelper().showConnectionErrorDialog();
                    setRefreshLayoutRefreshing(false);
                }
            }, new Response.Listener<GetPurchasesResponse>() {
                @Override
                public void onResponse(GetPurchasesResponse response) {
                    getDialogHelper().hideModalProgressDialog();
                    asyncGetPurchasesRequest = null;
                    // A response that reports failure leaves the previous list and adapter
                    // unchanged; only the indicators are stopped.
                    if (response.isSuccess()) {
                        purchases.clear();
                        purchases.addAll(response.getSaleItems());

                        // Sorting with the response's date comparator and then reversing puts the
                        // items in the opposite of that comparator's order.
                        Collections.sort(purchases, GetPurchasesResponse.getSaleItemComparatorByDate());
                        Collections.reverse(purchases); // most recent should come first

                        setRecyclerViewAdapter(new ProfileMyPurchasesAdapter(getActivity(), credentialsManager, purchases));

                    }
                    setRefreshLayoutRefreshing(false);
                }
            });
            asyncGetPurchasesRequest.execute();
        }
    }

    @Override
    protected int getEmptyMessage() {
        return R.string.profile_mypurchases_empty_list;
    }

}
