/*
 * Turns a JSON response that wraps a user record under "entity" into a PKVEntity. Callers reach
 * the shared instance through getFactory() and call create(). create() returns null when the input
 * is null or has no usable "entity" key. Otherwise it copies each present, non-null field onto a
 * fresh PKVEntity, and absent fields keep whatever default the model gives them.
 */
package com.weldaza.fma.server.api.json.factories;

import com.weldaza.fma.model.PKVEntity;

import org.json.JSONObject;

public class PKVEntityFactory implements ModelFactory<PKVEntity> {


    /**
     * Single shared instance, built when the class loads. Every getFactory() call returns this
     * same object, and the factory keeps no per-call state.
     */
    private static PKVEntityFactory factory = new PKVEntityFactory();

    public static PKVEntityFactory getFactory() {
        return factory;
    }

    /* Entity response fields */
    private static final String ENTITY_JSON_FIELD = "entity";
    private static final String STATUS_JSON_FIELD = "status";
    private static final String FIRST_NAME_JSON_FIELD = "first_name";
    private static final String LAST_NAME_JSON_FIELD = "last_name";
    private static final String USER_ID_JSON_FIELD = "user_id";
    private static final String LAST_LOCATION_JSON_FIELD = "last_location";
    private static final String BALANCE_JSON_FIELD = "balance";
    private static final String EMAIL_JSON_FIELD = "email";

    @Override
    public PKVEntity create(JSONObject jsonObject) {
        PKVEntity entity = null;
        // isNull is true both when the key is missing and when it holds JSON null, so either case
        // yields a null result rather than an empty entity.
        if(jsonObject != null && !jsonObject.isNull(ENTITY_JSON_FIELD)) {
            JSONObject entityJSONObject = jsonObject.optJSONObject(ENTITY_JSON_FIELD);
            entity = new PKVEntity();
            if(!entityJSONObject.isNull(STATUS_JSON_FIELD)){
                entity.setStatus(entityJSONObject.optString(STATUS_JSON_FIELD));
            }
            if(!entityJSONObject.isNull(FIRST_NAME_JSON_FIELD)){
                entity.setFirstName(entityJSONObject.optString(FIRST_NAME_JSON_FIELD));
            }
            if(!entityJSONObject.isNull(LAST_NAME_JSON_FIELD)){
                entity.setLastName(entityJSONObject.optString(LAST_NAME_JSON_FIELD));
            }
            // user_id, last_location and balance are read with optInt: a number or a numeric
            // string such as "12" gives 12, and any other value gives 0 instead of an error.
            if(!entityJSONObject.isNull(USER_ID_JSON_FIELD)){
                entity.setUserId(entityJSONObject.optInt(USER_ID_JSON_FIELD));
            }
            if(!entityJSONObject.isNull(LAST_LOCATION_JSON_FIELD)){
                entity.setLastLocation(entityJSONObject.optInt(LAST_LOCATION_JSON_FIELD));
            }
            if(!entityJSONObject.isNull(BALANCE_JSON_FIELD)){
                entity.setBalance(entityJSONObject.optInt(BALANCE_JSON_FIELD));
            }
            if(!entityJSONObject.isNull(EMAIL_JSON_FIELD)){
                entity.setEmail(entityJSONObject.optString(EMAIL_JSON_FIELD));
            }
        }
        return entity;
    }
}
