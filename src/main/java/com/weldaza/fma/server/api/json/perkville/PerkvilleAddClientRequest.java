/*
 * Registers a customer with a business by POSTing their email, names and external location id. All
 * values travel in the URL query string rather than a request body, and the JSON reply is turned
 * into a PKVAddClientResponse.
 */
package com.weldaza.fma.server.api.json.perkville;

import com.android.volley.Request;
import com.android.volley.Response;
import com.weldaza.fma.model.PKVAddClientResponse;
import com.weldaza.fma.server.api.json.factories.PKVAddClientResponseFactory;
import com.weldaza.fma.server.api.json.helpers.UriBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Perkville API Add Client request
 * See {@link PerkvilleJsonRequest}
 */
public class PerkvilleAddClientRequest extends PerkvilleJsonRequest<PKVAddClientResponse> {

    public PerkvilleAddClientRequest(String email, String firstName, String lastName, String locationId, String businessId,
                                     String perkvilleUsername, String perkvillePassword,
                                     Response.Listener<PKVAddClientResponse> listener,
                                     Response.ErrorListener errorListener) {
        // The argument order differs from the constructor's: locationId is passed last to
        // createUrl, where it becomes the external location id.
        super(Request.Method.POST, createUrl(businessId, email, firstName, lastName, locationId), listener, errorListener, perkvilleUsername, perkvillePassword);
    }

    private static String createUrl(String businessId, String email, String firstName, String lastName,
                                    String externalLocationId) {
        final Map<String, String> params = new HashMap<>();
        // Prefixing with an empty string turns a null argument into the text "null", so the URL
        // encoding in the base class never receives null.
        params.put("email", "" + email);
        params.put("first_name", "" + firstName);
        params.put("last_name", "" + lastName);
        params.put("external_location_id", "" + externalLocationId);
        return buildFullUri(UriBuilder.buildRelativePKVAddClientWithEmailUri(businessId), params);
    }

    @Override
    protected PKVAddClientResponse parseResponse(JSONObject jsonObject) {
        // Runs for successful replies and for 4xx replies whose body is JSON.
        return PKVAddClientResponseFactory.getFactory().create(jsonObject);
    }
}
