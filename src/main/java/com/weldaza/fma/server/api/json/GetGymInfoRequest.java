/*
 * Fetches one studio's info with a GET to the content server. The JSON is parsed into a GymInfo
 * and stamped with the requested gym id. During delivery the result is stored before the listeners
 * run.
 */
package com.weldaza.fma.server.api.json;

import com.android.volley.Response;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.server.api.json.factories.GymInfoFactory;
import com.weldaza.fma.server.api.json.helpers.UriBuilder;

import org.json.JSONException;

/**
 * Gets a studio's contact info, settings, promo groups and live edit links, and keeps them as
 * the current studio's info in the {@link CredentialsManager}.
 */
public class GetGymInfoRequest extends FmaRequest<GymInfo> {

    private final String gymId;
    private final CredentialsManager credentialsManager;

    public GetGymInfoRequest(String gymId, CredentialsManager credentialsManager,
                             Response.Listener<GymInfo> listener, Response.ErrorListener errorListener) {
        super(Method.GET, buildFullUri(UriBuilder.buildRelativeGymUri(gymId)), listener, errorListener);
        this.gymId = gymId;
        this.credentialsManager = credentialsManager;
    }

    @Override
    protected GymInfo parseResponse(String jsonStr) throws JSONException {
        GymInfo gymInfo = GymInfoFactory.getFactory().create(JSONObjectInstrumentation.init(jsonStr));
        // The id comes from the request rather than the JSON, so the result carries the id that
        // was asked for.
        gymInfo.setGymId(gymId);
        return gymInfo;
    }

    @Override
    protected void deliverResponse(GymInfo response) {
        // The info is stored before super.deliverResponse, so listeners that read the
        // CredentialsManager already see it.
        credentialsManager.setGymInfo(response);
        super.deliverResponse(response);
    }
}
