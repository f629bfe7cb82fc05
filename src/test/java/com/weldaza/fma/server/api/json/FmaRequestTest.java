/*
 * Checks two things about the JSON content-server requests: the URL is built from a system
 * property, and a body flagged as failed becomes a Volley error.
 */
package com.weldaza.fma.server.api.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.weldaza.fma.model.GetAndroidMessagesResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FmaRequestTest {

    @Test
    public void urlIsBuiltOnTheContentServerProperty() {
        // The property is cleared in finally, so later tests get the default content URL even if
        // the assertion fails.
        System.setProperty(FmaRequest.CONTENT_URL_PROPERTY, "http://127.0.0.1:8123");
        try {
            // The arguments "12" and 5 become the last two path segments after /api2/promos.
            assertEquals("http://127.0.0.1:8123/api2/promos/12/5",
                    new GetPromosRequest("12", 5, null, null).getUrl());
        } finally {
            System.clearProperty(FmaRequest.CONTENT_URL_PROPERTY);
        }
    }

    @Test
    public void answerFlaggedAsErrorIsDeliveredAsError() {
        GetAndroidMessagesRequest request = new GetAndroidMessagesRequest("12", "reg", 0, null, null);
        Response<GetAndroidMessagesResponse> response = request.parseNetworkResponse(
                new NetworkResponse("{\"result\":true,\"message\":\"Unknown device\"}".getBytes()));
        assertFalse(response.isSuccess());
        assertEquals("Unknown device", response.error.getMessage());
    }
}
