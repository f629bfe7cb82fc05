/*
 * Maps a perks response into PKVGetPerksResponse: status as a string, the object under expanded as
 * a list of Perk via PerkFactory, and links as a list of strings. Null input returns null, and
 * absent or null keys leave their fields unset.
 */
package com.weldaza.fma.server.api.json.factories;

import com.weldaza.fma.model.PKVGetPerksResponse;
import com.weldaza.fma.model.Perk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPerksFactory implements ModelFactory<PKVGetPerksResponse> {

    private static final String LINKS_JSON_FIELD = "links";
    private static final String EXPANDED_JSON_FIELD = "expanded";
    private static final String STATUS_JSON_FIELD = "status";

    private static GetPerksFactory factory = new GetPerksFactory();

    public static GetPerksFactory getFactory() {
        return factory;
    }

    @Override
    public PKVGetPerksResponse create(JSONObject jsonObject) {
        PKVGetPerksResponse perk = null;
        if (jsonObject != null) {
            perk = new PKVGetPerksResponse();
            if (!jsonObject.isNull(STATUS_JSON_FIELD)) {
                perk.setStatus(jsonObject.optString(STATUS_JSON_FIELD));
            }

            if (!jsonObject.isNull(EXPANDED_JSON_FIELD)) {
                // optJSONObject gives null when expanded holds something other than an object, and
                // that null is what PerkFactory.createList receives.
                JSONObject expanded = jsonObject.optJSONObject(EXPANDED_JSON_FIELD);
                List<Perk> perks = PerkFactory.getFactory().createList(expanded);
                perk.setPerks(perks);
            }

            if (!jsonObject.isNull(LINKS_JSON_FIELD))
            {
                JSONArray links = jsonObject.optJSONArray(LINKS_JSON_FIELD);
                // Sized to the array because each element adds exactly one string, kept in array
                // order.
                ArrayList<String> perkLinks = new ArrayList<>(links.length());

                for(int i = 0; i < links.length(); i++) {
                    String link = links.optString(i);
                    perkLinks.add(link);
                }

                perk.setLinks(perkLinks);
            }

        }

        return perk;
    }
}
