/*
 * Sends an authenticated GET for the vouchers one customer, named by email, holds at a business,
 * and builds a PKVGetVouchersResponse from the JSON reply.
 */
package com.weldaza.fma.server.api.json.perkville;

import com.android.volley.Request;
import com.android.volley.Response;
import com.weldaza.fma.model.PKVGetVouchersResponse;
import com.weldaza.fma.server.api.json.factories.PKVGetVouchersResponseFactory;
import com.weldaza.fma.server.api.json.helpers.UriBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Perkville API: Get Vouchers request
 * See {@link PerkvilleJsonRequest}
 */
public class PerkvilleGetVouchersRequest extends PerkvilleJsonRequest<PKVGetVouchersResponse> {

    public PerkvilleGetVouchersRequest(String businessId, String email, String perkvilleUsername, String perkvillePassword,
                                       Response.Listener<PKVGetVouchersResponse> listener,
                                       Response.ErrorListener errorListener) {
        super(Request.Method.GET, createUrl(businessId, email), listener, errorListener, perkvilleUsername, perkvillePassword);
    }

    /**
     * Only expand=1 goes in the query. The email sits in the path, and only query values pass
     * through URL encoding in the base class.
     */
    private static String createUrl(String businessId, String email) {
        final Map<String, String> params = new HashMap<>();
        params.put("expand", "1");
        return buildFullUri(UriBuilder.buildRelativePKVGetVouchersUri(businessId, email), params);
    }

    @Override
    protected PKVGetVouchersResponse parseResponse(JSONObject jsonObject) {
        // Receives the parsed body both for successes and for 4xx replies with valid JSON.
        return PKVGetVouchersResponseFactory.getFactory().create(jsonObject);
    }
}
