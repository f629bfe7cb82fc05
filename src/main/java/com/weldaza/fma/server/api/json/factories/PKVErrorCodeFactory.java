/*
 * Builds PKVErrorCode objects from JSON carrying "message" and "code". create() builds one at a
 * time. createList() reads the "error_codes" value of a whole response and hands it to JsonUtil
 * along with the shared factory.
 */
package com.weldaza.fma.server.api.json.factories;

import com.weldaza.fma.model.PKVErrorCode;
import com.weldaza.fma.util.JsonUtil;

import java.util.List;

import org.json.JSONObject;

public class PKVErrorCodeFactory implements ModelFactory<PKVErrorCode> {

    private static PKVErrorCodeFactory factory = new PKVErrorCodeFactory();

    public static PKVErrorCodeFactory getFactory() {
        return factory;
    }

    private static final String ERROR_CODES_JSON_FIELD = "error_codes";
    /* Error Codes Fields */
    private static final String MESSAGE_JSON_FIELD = "message";
    private static final String CODE_JSON_FIELD = "code";

    @Override
    public PKVErrorCode create(JSONObject jsonObject) {
        PKVErrorCode errorCode = null;
        // A non-null object always yields a PKVErrorCode, even when neither key is present, so
        // callers never get null back for non-null input.
        if (jsonObject != null) {
            errorCode = new PKVErrorCode();
            if (!jsonObject.isNull(MESSAGE_JSON_FIELD)) {
                errorCode.setMessage(jsonObject.optString(MESSAGE_JSON_FIELD));
            }
            if (!jsonObject.isNull(CODE_JSON_FIELD)) {
                errorCode.setCode(jsonObject.optString(CODE_JSON_FIELD));
            }
        }
        return errorCode;
    }

    /**
     * Takes the parent response, not the error array itself. Returns null when the input is null
     * or when "error_codes" is missing or JSON null.
     */
    public List<PKVErrorCode> createList(JSONObject jsonObject) {
        List<PKVErrorCode> errorCodes = null;
        if (jsonObject != null && !jsonObject.isNull(ERROR_CODES_JSON_FIELD)) {
            errorCodes = JsonUtil.<PKVErrorCode>optModelObjectList(jsonObject.opt(ERROR_CODES_JSON_FIELD), getFactory());
        }
        return errorCodes;
    }
}
