/*
 * Turns a JSON response object into a PKVAddClientResponse, copying its status as text and
 * building its error list through PKVErrorCodeFactory; a null object gives null.
 */
package com.weldaza.fma.server.api.json.factories;

import com.weldaza.fma.model.PKVAddClientResponse;

import org.json.JSONObject;

public class PKVAddClientResponseFactory implements ModelFactory<PKVAddClientResponse> {

    /**
     * One shared instance; create keeps no state between calls.
     */
    private static PKVAddClientResponseFactory factory = new PKVAddClientResponseFactory();

    public static PKVAddClientResponseFactory getFactory() {
        return factory;
    }

    private static final String STATUS_JSON_FIELD = "status";
    private static final String ERROR_CODES = "error_codes";

    @Override
    public PKVAddClientResponse create(JSONObject jsonObject) {
        PKVAddClientResponse response = null;
        if (jsonObject != null) {
            response = new PKVAddClientResponse();
            if (!jsonObject.isNull(STATUS_JSON_FIELD)) {
                response.setStatus(jsonObject.optString(STATUS_JSON_FIELD));
            }
            if (!jsonObject.isNull(ERROR_CODES)) {
                // createList receives the whole response object; the error_codes check only
                // decides whether it is called.
                response.setErrors(PKVErrorCodeFactory.getFactory().createList(jsonObject));
            }
        }
        return response;
    }
}
