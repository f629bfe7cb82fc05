/*
 * Maps a balance response into GetBalanceResponse: status as a string, links as a list of strings,
 * and the entity and error parts through PKVEntityFactory and PKVErrorCodeFactory. Each part is
 * set only when its key is present and not JSON null, and null input returns null.
 */
package com.weldaza.fma.server.api.json.factories;

import com.weldaza.fma.model.GetBalanceResponse;
import com.weldaza.fma.model.PKVEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPKVBalanceFactory implements ModelFactory<GetBalanceResponse> {

    private static final String ENTITY_JSON_FIELD = "entity";
    private static final String ERROR_CODES = "error_codes";
    private static final String LINKS_JSON_FIELD = "links";
    private static final String STATUS_JSON_FIELD = "status";

    private static GetPKVBalanceFactory factory = new GetPKVBalanceFactory();

    public static GetPKVBalanceFactory getFactory() {
        return factory;
    }

    @Override
    public GetBalanceResponse create(JSONObject jsonObject) {
        GetBalanceResponse perk = null;
        if (jsonObject != null) {
            perk = new GetBalanceResponse();
            if (!jsonObject.isNull(STATUS_JSON_FIELD)) {
                perk.setStatus(jsonObject.optString(STATUS_JSON_FIELD));
            }

            // The key is only a presence check here; PKVEntityFactory receives the whole response
            // object, not the value stored under entity.
            if (!jsonObject.isNull(ENTITY_JSON_FIELD)) {
                PKVEntity entity = PKVEntityFactory.getFactory().create(jsonObject);
                perk.setEntity(entity);
            }

            if (!jsonObject.isNull(LINKS_JSON_FIELD))
            {
                JSONArray links = jsonObject.optJSONArray(LINKS_JSON_FIELD);
                ArrayList<String> perkLinks = new ArrayList<>(links.length());

                // One string per array element, kept in array order; a numeric element such as 7
                // becomes "7".
                for(int i = 0; i < links.length(); i++) {
                    String link = links.optString(i);
                    perkLinks.add(link);
                }

                perk.setLinks(perkLinks);
            }
            // As with entity, PKVErrorCodeFactory is given the whole response object, not the
            // error_codes value.
            if (!jsonObject.isNull(ERROR_CODES)) {
                perk.setErrors(PKVErrorCodeFactory.getFactory().createList(jsonObject));
            }
        }

        return perk;
    }

}
