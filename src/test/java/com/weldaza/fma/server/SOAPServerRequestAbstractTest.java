/*
 * Feeds hand-built SOAP envelopes straight into request classes' parseNetworkResponse. It checks
 * how a result's status becomes either a Volley success or a Volley error. answer() wraps a result
 * payload in an envelope whose Status and ErrorCode mark success for code 200 and failure
 * otherwise. The test runs under the plain android.app.Application, so the app's own Application
 * startup does not run.
 */
package com.weldaza.fma.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.GetClientReferralTypesResponse;
import com.weldaza.fma.model.GetLocationsResponse;
import com.weldaza.fma.server.api.xml.AsyncGetClientReferralTypesRequest;
import com.weldaza.fma.server.api.xml.AsyncGetLocationsRequest;
import com.weldaza.fma.server.api.xml.AsyncSendNewPasswordRequest;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SOAPServerRequestAbstractTest {

    /**
     * Status is "Success" only for error code "200"; any other code gets "InvalidParameters".
     * ResultCount is always 2, whatever data holds.
     */
    private static NetworkResponse answer(String action, String errorCode, String message, String data) {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<" + action + "Response xmlns=\"http://clients.galrelor.com/api/0_5/\"><" + action + "Result>"
                + "<Status>" + ("200".equals(errorCode) ? "Success" : "InvalidParameters") + "</Status>"
                + "<ErrorCode>" + errorCode + "</ErrorCode><Message>" + message + "</Message>"
                + "<XMLDetail>Full</XMLDetail><ResultCount>2</ResultCount>" + data
                + "</" + action + "Result></" + action + "Response></soap:Body></soap:Envelope>";
        // Volley's byte-only constructor gives an HTTP status of 200, so any other status seen
        // later comes from the envelope.
        return new NetworkResponse(xml.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void successAnswerIsParsedIntoTheResponse() {
        // Null listeners are enough because the parse is called directly and nothing is delivered.
        Response<GetClientReferralTypesResponse> response = new AsyncGetClientReferralTypesRequest(null, null)
                .parseNetworkResponse(answer("GetClientReferralTypes", "200", "",
                        "<ReferralTypes><string>Friend</string><string>Flyer</string></ReferralTypes>"));

        assertTrue(response.isSuccess());
        assertTrue(response.result.isSuccess());
        // The count of 2 comes from answer's fixed ResultCount, not from the two strings.
        assertEquals(2, response.result.getResultCount());
        assertEquals(Arrays.asList("Friend", "Flyer"), response.result.getClientReferralTypes());
    }

    @Test
    public void errorAnswerIsAnErrorOnlyWhenTheRequestThrowsIfNoSuccess() {
        // For GetLocations, error code 201 turns into a Volley error.
        Response<GetLocationsResponse> thrown = new AsyncGetLocationsRequest(null, null)
                .parseNetworkResponse(answer("GetLocations", "201", "Invalid site", "<Locations/>"));
        assertFalse(thrown.isSuccess());
        // The error's message is the envelope's Message.
        assertEquals("Invalid site", thrown.error.getMessage());
        // The status code is 201, taken from ErrorCode even though the HTTP status was 200.
        assertEquals(201, thrown.error.networkResponse.statusCode);

        // For SendUserNewPassword, the same 201 is delivered as a success, and the failure stays
        // inside the result.
        Response<BaseMindBodyResponse> delivered = new AsyncSendNewPasswordRequest("a@b.c", null, null)
                .parseNetworkResponse(answer("SendUserNewPassword", "201", "No such user", ""));
        assertTrue(delivered.isSuccess());
        assertFalse(delivered.result.isSuccess());
        assertEquals("No such user", delivered.result.getMessage());
    }
}
