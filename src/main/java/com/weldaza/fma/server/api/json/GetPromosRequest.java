package com.weldaza.fma.server.api.json;

import com.android.volley.Response;
import com.weldaza.fma.model.Promo;
import com.weldaza.fma.server.api.json.factories.PromoFactory;
import com.weldaza.fma.server.api.json.helpers.UriBuilder;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Returns the promos for a given promo group
 */
public class GetPromosRequest extends FmaRequest<List<Promo>> {

    /**
     * Instantiates a new <code>GetPromosRequest</code>.
     *
     * @param gymId         The gym the promos belong to
     * @param promoGroupId  The group ID for the promos being requested
     * @param listener      A listener to be invoked when the response is ready
     * @param errorListener An error listener
     */
    public GetPromosRequest(String gymId, long promoGroupId, Response.Listener<List<Promo>> listener, Response.ErrorListener errorListener) {
        // Built in a static helper because nothing can run before the super call, so the URL may
        // depend only on the constructor arguments.
        super(Method.GET, createUrl(gymId, promoGroupId), listener, errorListener);
    }

    @Override
    protected List<Promo> parseResponse(String jsonStr) throws JSONException {
        // Parsing goes through the New Relic wrapper; malformed text throws JSONException out of
        // this method.
        JSONObject json = JSONObjectInstrumentation.init(jsonStr);
        return PromoFactory.getFactory().createList(json);
    }

    private static String createUrl(String gymId, long groupId) {
        return buildFullUri(UriBuilder.buildRelativePromosUri(gymId, groupId));
    }

}
