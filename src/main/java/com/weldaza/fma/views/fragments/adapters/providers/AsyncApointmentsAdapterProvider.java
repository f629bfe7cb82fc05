/*
 * Loads session types for a tab's program IDs from a SOAP backend and turns them into a
 * RecyclerView adapter. startRequest builds the request through createRequest and then executes
 * it. The base class's response handling calls createListAdapter, which reuses the adapter held by
 * the base class, so each response replaces the list contents rather than adding to them. Tapping
 * a session type opens its appointment-times fragment.
 */
package com.weldaza.fma.views.fragments.adapters.providers;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.GetSessionTypesResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.MBOTab;
import com.weldaza.fma.model.SessionType;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.AsyncGetSessionTypesSQLRequest;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.fragments.adapters.SessionTypesSectionAdapter;

import java.util.ArrayList;
import java.util.List;

public class AsyncApointmentsAdapterProvider extends AsyncListAdapterProvider<GetSessionTypesResponse> {
    private CredentialsManager credentialsManager;

    public AsyncApointmentsAdapterProvider(Context ctx,
                                           CredentialsManager credentialsMgr,
                                           MBOTab mboTab) {

        super(ctx, mboTab);
        credentialsManager = credentialsMgr;
    }

    @Override
    public void startRequest() {
        // The base call cancels any earlier request and stores the new one from createRequest; the
        // cast holds because createRequest here returns a SOAPServerRequestAbstract.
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
    protected RecyclerView.Adapter<RecyclerView.ViewHolder> createListAdapter(GetSessionTypesResponse response) {

        List<SessionType> responseList = response.getSessionTypes();
        ArrayList<SessionType> list;
        // A null session-type list is treated as empty, so an adapter is still built and shown.
        if(responseList != null) {
            list = new ArrayList<>(responseList);
        }else {
            list = new ArrayList<>();
        }
        GymSettings settings = credentialsManager.getGymInfo() != null ? credentialsManager.getGymInfo().getSettings() : null;
        // Description lines per item come from gym settings and fall back to 0 when gym info or
        // its settings are missing.
        int i = (settings != null) ? settings.getAppointmentsDescriptionLines() : 0;

        SessionTypesSectionAdapter adapter = (SessionTypesSectionAdapter) getAdapter();
        if(adapter == null) {
            adapter = new SessionTypesSectionAdapter(getContext(), list, i);
        }
        // Clearing before adding leaves a reused adapter holding only this response's items
        // instead of appending them to the previous ones.
        adapter.clear();
        adapter.addAllItems(list);
        return adapter;
    }

    @Override
    protected SOAPServerRequestAbstract<SoapMessageBuilder.GetSessionTypesParam, GetSessionTypesResponse> createRequest() {
        return new AsyncGetSessionTypesSQLRequest(getMboTab().getProgramIDs(), this, this);
    }

    @Override
    public Fragment getFragmentFromListPosition(Object itemObj) {
        if(itemObj instanceof SessionType) {
            SessionType item = (SessionType) itemObj;
            return NavigationActivityHelper.getAppointmentTimesFragment(item);
        }
        return null;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        // Replaces the credentials manager given to the constructor with the one for the new
        // context.
        credentialsManager = CredentialsManager.getInstance(context);
    }
}
