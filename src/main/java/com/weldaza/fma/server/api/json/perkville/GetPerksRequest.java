/*
 * Sends an authenticated GET for a business's perk list and turns the JSON reply into a
 * PKVGetPerksResponse through its factory.
 */
package com.weldaza.fma.server.api.json.perkville;

import com.android.volley.Request;
import com.android.volley.Response;
import com.weldaza.fma.model.PKVGetPerksResponse;
import com.weldaza.fma.server.api.json.factories.GetPerksFactory;
import com.weldaza.fma.server.api.json.helpers.UriBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Perkville API: Get Perks request
 * See {@link PerkvilleJsonRequest}
 */
public class GetPerksRequest extends PerkvilleJsonRequest<PKVGetPerksResponse> {

    public GetPerksRequest(String businessId, String perkvilleUsername, String perkvillePassword,
                           Response.Listener<PKVGetPerksResponse> listener,
                           Response.ErrorListener errorListener) {
        super(Request.Method.GET, createUrl(businessId), listener, errorListener, perkvilleUsername, perkvillePassword);
    }

    /**
     * Asks only for perks with status ACTIVE, returned expanded. The query order follows HashMap
     * iteration rather than the order of the put calls.
     */
    private static String createUrl(String businessId) {
        final Map<String, String> params = new HashMap<>();
        params.put("perk_status", "ACTIVE");
        params.put("expand", "1");
        return buildFullUri(UriBuilder.buildRelativeGetPerksUri(businessId), params);
    }

    @Override
    protected PKVGetPerksResponse parseResponse(JSONObject jsonObject) {
        // Reached from parseNetworkResponse for successful replies and for 4xx replies with a JSON
        // body.
        return GetPerksFactory.getFactory().create(jsonObject);
    }
}
