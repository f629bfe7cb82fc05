package com.weldaza.fma.server.api.json;

import com.android.volley.Response;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.weldaza.fma.model.GetAndroidMessagesResponse;
import com.weldaza.fma.server.api.json.factories.GetAndroidMessagesFactory;
import com.weldaza.fma.server.api.json.helpers.UriBuilder;

import org.json.JSONException;

/**
 * Gets a page of the push messages a studio sent to this device.
 */
public class GetAndroidMessagesRequest extends FmaRequest<GetAndroidMessagesResponse> {

    /**
     * @param gymId    the studio
     * @param deviceId the device's push registration id
     * @param page     the page wanted, 0 for the first
     */
    public GetAndroidMessagesRequest(String gymId, String deviceId, int page,
                                     Response.Listener<GetAndroidMessagesResponse> listener,
                                     Response.ErrorListener errorListener) {
        super(Method.GET, buildFullUri(UriBuilder.buildRelativeGCMGetMessagesUri(gymId, deviceId, page)),
                listener, errorListener);
    }

    @Override
    protected GetAndroidMessagesResponse parseResponse(String jsonStr) throws JSONException {
        return GetAndroidMessagesFactory.getFactory().create(JSONObjectInstrumentation.init(jsonStr));
    }
}
