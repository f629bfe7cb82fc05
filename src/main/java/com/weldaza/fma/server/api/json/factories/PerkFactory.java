/*
 * Builds Perk models from JSON, either one perk object at a time or from a whole response whose
 * "perks" key holds an object mapping keys to perk objects. createList() walks those keys and
 * calls create() on each value, so perk fields are read the same way on both paths.
 */
package com.weldaza.fma.server.api.json.factories;

import com.weldaza.fma.model.Perk;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class PerkFactory implements ModelFactory<Perk> {

    private static PerkFactory factory = new PerkFactory();

    public static PerkFactory getFactory() {
        return factory;
    }

    /* Get Perks Fields */
    private static final String PERKS_JSON_FIELD = "perks";

    /* Perk Fields */
    private static final String PERK_STATUS_JSON_FIELD = "perk_status";
    private static final String PERK_ID_JSON_FIELD = "perk_id";
    private static final String POINTS_JSON_FIELD = "points";
    private static final String CAN_CONNECT_JSON_FIELD = "can_connect";
    private static final String PERK_TITLE_JSON_FIELD = "perk_title";
    private static final String PERK_TYPE_JSON_FIELD = "perk_type";


    @Override
    public Perk create(JSONObject perkJSONObject) {
        // Null input gives null; otherwise a Perk is always returned. perk_id and points are read
        // as ints, can_connect as a boolean, and the rest as strings.
        Perk perk = null;
        if(perkJSONObject != null) {
            perk = new Perk();
            if(!perkJSONObject.isNull(PERK_STATUS_JSON_FIELD)){
                perk.setStatus(perkJSONObject.optString(PERK_STATUS_JSON_FIELD));
            }
            if(!perkJSONObject.isNull(PERK_ID_JSON_FIELD)){
                perk.setId(perkJSONObject.optInt(PERK_ID_JSON_FIELD));
            }
            if(!perkJSONObject.isNull(POINTS_JSON_FIELD)){
                perk.setPoints(perkJSONObject.optInt(POINTS_JSON_FIELD));
            }
            if(!perkJSONObject.isNull(CAN_CONNECT_JSON_FIELD)){
                // optBoolean accepts a boolean or the strings "true"/"false" in any case; anything
                // else gives false.
                perk.setCanConnect(perkJSONObject.optBoolean(CAN_CONNECT_JSON_FIELD));
            }
            if(!perkJSONObject.isNull(PERK_TITLE_JSON_FIELD)) {
                perk.setTitle(perkJSONObject.optString(PERK_TITLE_JSON_FIELD));
            }
            if(!perkJSONObject.isNull(PERK_TYPE_JSON_FIELD)) {
                perk.setType(perkJSONObject.optString(PERK_TYPE_JSON_FIELD));
            }
        }
        return perk;
    }

    /**
     * Returns null when the input is null or when "perks" is missing or JSON null, and an empty
     * list when "perks" is an empty object.
     */
    public List<Perk> createList(JSONObject jsonObject){
        List<Perk> perks = null;
        if(jsonObject != null && !jsonObject.isNull(PERKS_JSON_FIELD)) {
            JSONObject jsonPerksObject = jsonObject.optJSONObject(PERKS_JSON_FIELD);
            Iterator<?> keys = jsonPerksObject.keys();
            perks  = new ArrayList<Perk>();
            while (keys.hasNext()) {
                // A value that is not a JSON object gives null from optJSONObject, and create then
                // returns null, so the list can contain null entries. The keys themselves are not
                // kept.
                JSONObject perkJSONObject = jsonPerksObject.optJSONObject((String) keys.next());
                perks.add(create(perkJSONObject));
            }
        }
        return perks;
    }
}
