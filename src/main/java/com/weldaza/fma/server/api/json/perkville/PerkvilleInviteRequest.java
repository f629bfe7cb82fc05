/*
 * Sends a POST that refers a friend to a business on behalf of a sender. Both emails and the
 * external location id go as query parameters, and the JSON reply is parsed into a
 * PKVGenericResponse.
 */
package com.weldaza.fma.server.api.json.perkville;

import com.android.volley.Request;
import com.android.volley.Response;
import com.weldaza.fma.model.PKVGenericResponse;
import com.weldaza.fma.server.api.json.factories.PKVGenericResponseFactory;
import com.weldaza.fma.server.api.json.helpers.UriBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Perkville API: Invite Friend And Family request
 * See {@link PerkvilleJsonRequest}
 */
public class PerkvilleInviteRequest extends PerkvilleJsonRequest<PKVGenericResponse> {

    public PerkvilleInviteRequest(String senderEmail, String friendEmail, String externalLocationId, String businessId,
                                  String perkvilleUsername, String perkvillePassword,
                                  Response.Listener<PKVGenericResponse> listener,
                                  Response.ErrorListener errorListener) {
        // The constructor takes the sender first but createUrl takes the friend first. This call
        // reorders them, so friendEmail becomes recommendee_email and senderEmail becomes
        // recommender_email.
        super(Request.Method.POST, createUrl(businessId, friendEmail, senderEmail, externalLocationId), listener, errorListener, perkvilleUsername, perkvillePassword);
    }

    private static String createUrl(String businessId, String friendEmail,
                                    String senderEmail, String externalLocationId) {
        final Map<String, String> params = new HashMap<>();
        // The empty-string prefix makes a null email arrive as the text "null" rather than
        // reaching URLEncoder.encode as null.
        params.put("recommendee_email", "" + friendEmail);
        params.put("recommender_email", "" + senderEmail);
        params.put("external_location_id", "" + externalLocationId);
        return buildFullUri(UriBuilder.buildRelativePKVInviteFriendUri(businessId), params);
    }

    @Override
    protected PKVGenericResponse parseResponse(JSONObject jsonObject) {
        return PKVGenericResponseFactory.getFactory().create(jsonObject);
    }
}
