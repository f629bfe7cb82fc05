/*
 * Loads workshop enrollments for a tab's program IDs from startDate through a SOAP backend and
 * shows them in a flat RecyclerView list sorted by date. startRequest builds the request and
 * executes it. Each response replaces the whole list, reusing the adapter the base class keeps.
 * Tapping a class schedule opens its enrollment detail.
 */
package com.weldaza.fma.views.fragments.adapters.providers;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.GetEnrollmentsResponse;
import com.weldaza.fma.model.MBOTab;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.AsyncGetEnrollmentsRequest;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.fragments.adapters.EnrollmentsArrayAdapter;

import java.util.ArrayList;
import java.util.Collections;

public class AsyncWorkshopsAdapterProvider extends AsyncListAdapterProvider<GetEnrollmentsResponse> {
    private CredentialsManager credentialsManager;

    public AsyncWorkshopsAdapterProvider(Context ctx,
                                         CredentialsManager credentialsMgr,
                                         MBOTab mboData) {
        super(ctx, mboData);
        credentialsManager = credentialsMgr;
    }

    @Override
    public void startRequest() {
        // The base call cancels any earlier request and stores the new one; the cast holds since
        // createRequest returns a SOAPServerRequestAbstract.
        super.startRequest();
        //execute request because it's custom backend service
        ((SOAPServerRequestAbstract) getRequest()).execute();
    }

    @Override
    protected String getErrorMessageFromException(Exception exception) {
        //TODO: make proper error message
        return exception.getMessage();
    }

    @Override
    protected RecyclerView.Adapter<? extends RecyclerView.ViewHolder> createListAdapter(GetEnrollmentsResponse response) {
        // The unchecked cast needs getEnrollments to return an ArrayList; the sort reorders that
        // response list in place.
        ArrayList<ClassSchedule> list = (ArrayList) response.getEnrollments();
        Collections.sort(list, GetEnrollmentsResponse.getClassScheduleByDate());

        RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter = getAdapter();
        if(adapter == null) {
            adapter = new EnrollmentsArrayAdapter(getContext(), new ArrayList<>());
        }

        EnrollmentsArrayAdapter enrollmentsArrayAdapter = (EnrollmentsArrayAdapter) adapter;
        // Clearing first keeps a reused adapter from mixing old and new enrollments.
        enrollmentsArrayAdapter.clear();
        enrollmentsArrayAdapter.addAllItems(list);
        return adapter;
    }

    @Override
    protected SOAPServerRequestAbstract<SoapMessageBuilder.GetEnrollmentsParam, GetEnrollmentsResponse> createRequest() {
        // startDate is read when the request is built, so setDateParam has to run before
        // startRequest for the chosen date to apply.
        return new AsyncGetEnrollmentsRequest(startDate, getMboTab().getProgramIDs(), this, this);
    }

    @Override
    public Fragment getFragmentFromListPosition(Object mObject) {
        return (mObject instanceof ClassSchedule) ? NavigationActivityHelper.getEnrollmentDetailFragment((ClassSchedule)mObject, false) : null;
    }
}
