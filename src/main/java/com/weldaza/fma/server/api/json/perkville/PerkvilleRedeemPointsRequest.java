/*
 * Redeems one unit of a perk for a customer by POSTing to the business connection endpoint, with
 * the email, perk id and location in the query string and a request to create a voucher. The JSON
 * reply is parsed into a PKVRedeemPointsResponse.
 */
package com.weldaza.fma.server.api.json.perkville;

import com.android.volley.Request;
import com.android.volley.Response;
import com.weldaza.fma.model.PKVRedeemPointsResponse;
import com.weldaza.fma.server.api.json.factories.PKVRedeemPointsResponseFactory;
import com.weldaza.fma.server.api.json.helpers.UriBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Perkville API: Redeem Points request
 * See {@link PerkvilleJsonRequest}
 */
public class PerkvilleRedeemPointsRequest extends PerkvilleJsonRequest<PKVRedeemPointsResponse> {

    public PerkvilleRedeemPointsRequest(String email, String perkId, String externalLocationId, String businessId,
                                        String perkvilleUsername, String perkvillePassword,
                                        Response.Listener<PKVRedeemPointsResponse> listener,
                                        Response.ErrorListener errorListener) {
        super(Request.Method.POST, createUrl(businessId, email, perkId, externalLocationId), listener, errorListener, perkvilleUsername, perkvillePassword);
    }

    private static String createUrl(String businessId, String email, String perkId, String externalLocationId) {
        final Map<String, String> params = new HashMap<>();
        // The empty-string prefix turns null arguments into the text "null" before encoding.
        params.put("email", "" + email);
        params.put("perk_id", "" + perkId);
        // Quantity is fixed at 1 and create_voucher at TRUE; callers have no way to choose other
        // values.
        params.put("quantity", "1");
        params.put("create_voucher", "TRUE");
        params.put("external_location_id", "" + externalLocationId);
        return buildFullUri(UriBuilder.buildRelativePKVRedeemPointsUri(businessId), params);
    }

    @Override
    protected PKVRedeemPointsResponse parseResponse(JSONObject jsonObject) {
        // Used for successful replies and for 4xx replies whose body parses as JSON.
        return PKVRedeemPointsResponseFactory.getFactory().create(jsonObject);
    }
}
