/*
 * Sends an authenticated GET for one customer's connection to a business, found by email, and
 * hands the JSON reply to a factory that builds a GetBalanceResponse.
 */
package com.weldaza.fma.server.api.json.perkville;

import com.android.volley.Request;
import com.android.volley.Response;
import com.weldaza.fma.model.GetBalanceResponse;
import com.weldaza.fma.server.api.json.factories.GetPKVBalanceFactory;
import com.weldaza.fma.server.api.json.helpers.UriBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Perkville API Get Balance request
 * See {@link PerkvilleJsonRequest}
 */
public class GetPKVBalanceRequest extends PerkvilleJsonRequest<GetBalanceResponse> {

    public GetPKVBalanceRequest(String businessId, String email, String perkvilleUsername, String perkvillePassword,
                                Response.Listener<GetBalanceResponse> listener,
                                Response.ErrorListener errorListener) {
        super(Request.Method.GET, createUrl(businessId, email), listener, errorListener, perkvilleUsername, perkvillePassword);
    }

    /**
     * Builds the connection path for the email and adds expand=1, so the URL ends in
     * ".../connection/<email>.json?expand=1&".
     */
    private static String createUrl(String businessId, String email) {
        final Map<String, String> params = new HashMap<>();
        params.put("expand", "1");
        return buildFullUri(UriBuilder.buildRelativeGetBalanceWithEmailUri(businessId, email), params);
    }

    @Override
    protected GetBalanceResponse parseResponse(JSONObject jsonObject) {
        // Called by the base class once the body has parsed as JSON, including for 4xx replies.
        return GetPKVBalanceFactory.getFactory().create(jsonObject);
    }
}
