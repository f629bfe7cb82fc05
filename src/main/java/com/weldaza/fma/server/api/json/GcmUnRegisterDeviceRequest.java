package com.weldaza.fma.server.api.json;

import com.android.volley.Response;
import com.weldaza.fma.server.api.json.helpers.UriBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the studio-content server to stop sending a studio's push messages to this device.
 * The answer is true once the server took it (errors reach the error listener).
 */
public class GcmUnRegisterDeviceRequest extends FmaRequest<Boolean> {

    private final String gymId;
    private final String deviceId;

    public GcmUnRegisterDeviceRequest(String gymId, String deviceId, Response.Listener<Boolean> listener,
                                      Response.ErrorListener errorListener) {
        super(Method.POST, buildFullUri(UriBuilder.buildRelativeGCMUnRegisterDeviceUri()), listener, errorListener);
        this.gymId = gymId;
        this.deviceId = deviceId;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("gymid", gymId);
        params.put("deviceid", deviceId);
        return params;
    }

    @Override
    protected Boolean parseResponse(String jsonStr) {
        return Boolean.TRUE;
    }
}
