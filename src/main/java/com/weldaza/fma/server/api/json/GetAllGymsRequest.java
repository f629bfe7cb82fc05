package com.weldaza.fma.server.api.json;

import com.android.volley.Response;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.server.api.json.factories.GymFactory;
import com.weldaza.fma.server.api.json.helpers.UriBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Gets the list of studios (gyms) of the app's owner, and keeps it as the gym list in the {@link CredentialsManager}.
 */
public class GetAllGymsRequest extends FmaRequest<List<Gym>> {

    private final CredentialsManager credentialsManager;

    /**
     * @param email the owner account whose gyms are listed
     */
    public GetAllGymsRequest(String email, CredentialsManager credentialsManager,
                             Response.Listener<List<Gym>> listener, Response.ErrorListener errorListener) {
        super(Method.GET, buildFullUri(UriBuilder.buildRelativeAllGymUri(email)), listener, errorListener);
        this.credentialsManager = credentialsManager;
    }

    @Override
    protected List<Gym> parseResponse(String jsonStr) throws JSONException {
        return GymFactory.getFactory().createList(new JSONTokener(jsonStr).nextValue());
    }

    @Override
    protected void deliverResponse(List<Gym> response) {
        credentialsManager.setGyms(new ArrayList<>(response));
        super.deliverResponse(response);
    }
}
