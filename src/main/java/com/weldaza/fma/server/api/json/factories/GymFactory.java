/*
 * Builds a Gym from a wrapper object whose fields sit under a "Gym" key, as in
 * {"Gym":{"id":"7","name":"Downtown","site_id":12}}. city, country, id, name, state and studio are
 * read as strings, site_id and location_id as ints. createList passes a raw JSON value and this
 * factory to JsonUtil.optModelObjectList when several gyms are needed.
 */
package com.weldaza.fma.server.api.json.factories;

import com.weldaza.fma.model.Gym;
import com.weldaza.fma.util.JsonUtil;

import java.util.List;

import org.json.JSONObject;

public class GymFactory implements ModelFactory<Gym> {

    private static final String GYM_JSON_FIELD = "Gym";

    private static final String CITY_JSON_FIELD = "city";
    private static final String COUNTRY_JSON_FIELD = "country";
    private static final String ID_JSON_FIELD = "id";
    private static final String LOCATION_ID_JSON_FIELD = "location_id";
    private static final String NAME_JSON_FIELD = "name";
    private static final String STATE_JSON_FIELD = "state";
    private static final String STUDIO_JSON_FIELD = "studio";
    private static final String STUDIO_ID_JSON_FIELD = "site_id";

    private static GymFactory factory = new GymFactory();

    public static GymFactory getFactory() {
        return factory;
    }

    @Override
    public Gym create(JSONObject jsonObject) {
        Gym gym = null;
        if (jsonObject != null) {
            // The Gym is made before the wrapper is checked, so any non-null input yields a
            // non-null Gym; without a "Gym" object it simply has no fields set.
            gym = new Gym();
            if (!jsonObject.isNull(GYM_JSON_FIELD)) {
                // optJSONObject returns null when "Gym" holds something other than an object, and
                // the check below turns that into an empty Gym rather than an error.
                JSONObject gymJSONObject = jsonObject.optJSONObject(GYM_JSON_FIELD);

                if (gymJSONObject != null) {
                    if (!gymJSONObject.isNull(CITY_JSON_FIELD)) {
                        gym.setCity(gymJSONObject.optString(CITY_JSON_FIELD));
                    }
                    if (!gymJSONObject.isNull(COUNTRY_JSON_FIELD)) {
                        gym.setCountry(gymJSONObject.optString(COUNTRY_JSON_FIELD));
                    }
                    if (!gymJSONObject.isNull(ID_JSON_FIELD)) {
                        gym.setId(gymJSONObject.optString(ID_JSON_FIELD));
                    }
                    if (!gymJSONObject.isNull(NAME_JSON_FIELD)) {
                        gym.setName(gymJSONObject.optString(NAME_JSON_FIELD));
                    }
                    if (!gymJSONObject.isNull(STATE_JSON_FIELD)) {
                        gym.setState(gymJSONObject.optString(STATE_JSON_FIELD));
                    }
                    if (!gymJSONObject.isNull(STUDIO_JSON_FIELD)) {
                        gym.setStudio(gymJSONObject.optString(STUDIO_JSON_FIELD));
                    }
                    if (!gymJSONObject.isNull(STUDIO_ID_JSON_FIELD)) {
                        // optInt converts "12" to 12 and a non-numeric value to 0, while id above
                        // stays a string.
                        gym.setStudioID(gymJSONObject.optInt(STUDIO_ID_JSON_FIELD));
                    }
                    if (!gymJSONObject.isNull(LOCATION_ID_JSON_FIELD)) {
                        gym.setLocationID(gymJSONObject.optInt(LOCATION_ID_JSON_FIELD));
                    }
                }
            }
        }
        return gym;
    }

    public List<Gym> createList(Object jsonObjectOrArray) {
        return JsonUtil.optModelObjectList(jsonObjectOrArray, factory);
    }

}
