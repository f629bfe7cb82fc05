/*
 * Reads the status and error codes common to API responses into a PKVGenericResponse, returning
 * null only for null input.
 */
package com.weldaza.fma.server.api.json.factories;

import com.weldaza.fma.model.PKVGenericResponse;

import org.json.JSONObject;

public class PKVGenericResponseFactory implements ModelFactory<PKVGenericResponse>{

    private static PKVGenericResponseFactory factory = new PKVGenericResponseFactory();

    public static PKVGenericResponseFactory getFactory() {
        return factory;
    }

    private static final String STATUS_JSON_FIELD = "status";
    private static final String ERROR_CODES = "error_codes";

    @Override
    public PKVGenericResponse create(JSONObject jsonObject) {
        PKVGenericResponse perk = null;
        if(jsonObject != null) {
            perk = new PKVGenericResponse();
            if(!jsonObject.isNull(STATUS_JSON_FIELD)){
                perk.setStatus(jsonObject.optString(STATUS_JSON_FIELD));
            }
            // The whole response object is passed on because PKVErrorCodeFactory.createList looks
            // up "error_codes" itself; passing the inner array would find no such key.
            if(!jsonObject.isNull(ERROR_CODES)) {
                perk.setErrors(PKVErrorCodeFactory.getFactory().createList(jsonObject));
            }
        }
        return perk;
    }
}
