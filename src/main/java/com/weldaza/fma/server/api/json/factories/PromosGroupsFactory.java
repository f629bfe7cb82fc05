/*
 * Builds PromosGroup models from JSON in which each group is wrapped under "promos_group", and
 * builds lists of them from a response's "promos_groups" value via JsonUtil.
 */
package com.weldaza.fma.server.api.json.factories;

import com.weldaza.fma.model.PromosGroup;
import com.weldaza.fma.util.JsonUtil;

import java.util.List;

import org.json.JSONObject;

public class PromosGroupsFactory implements ModelFactory<PromosGroup> {

    private static PromosGroupsFactory factory = new PromosGroupsFactory();

    public static PromosGroupsFactory getFactory() {
        return factory;
    }

     /* Promos Groups */
    private static final String PROMOS_GROUP_FIELD = "promos_group";
    private static final String ID_JSON_FIELD = "id";
    private static final String NAME_JSON_FIELD = "name";
    private static final String ICON_JSON_FIELD = "icon";
    private static final String PROMOS_GROUPS_FIELD = "promos_groups";


    @Override
    public PromosGroup create(JSONObject jsonObject) {
        PromosGroup promosGroup = null;
        // Like PromoFactory, create unwraps its own key and returns null when that key is missing,
        // JSON null or not an object. Other keys inside the group are read only if present and
        // non-null.
        if(jsonObject != null && !jsonObject.isNull(PROMOS_GROUP_FIELD)) {
            JSONObject promoGroupJSONObject = jsonObject.optJSONObject(PROMOS_GROUP_FIELD);
            if(promoGroupJSONObject != null) {
                promosGroup = new PromosGroup();
                if(!promoGroupJSONObject.isNull(ID_JSON_FIELD)){
                    promosGroup.setId(promoGroupJSONObject.optLong(ID_JSON_FIELD));
                }
                if(!promoGroupJSONObject.isNull(NAME_JSON_FIELD)){
                    promosGroup.setName(promoGroupJSONObject.optString(NAME_JSON_FIELD));
                }
                if(!promoGroupJSONObject.isNull(ICON_JSON_FIELD)){
                    // icon is an integer code point turned into a char; for example, 65 gives 'A'.
                    // optInt gives 0 for a non-numeric value, and only the first char of the array
                    // from Character.toChars is stored.
                    promosGroup.setFontAwesomeIcon(Character.toChars(promoGroupJSONObject.optInt(ICON_JSON_FIELD))[0]);
                }
            }
        }
        return promosGroup;
    }

    public List<PromosGroup> createList(JSONObject jsonObject){
        List<PromosGroup> promosGroups = null;
        if(jsonObject != null && !jsonObject.isNull(PROMOS_GROUPS_FIELD)) {
            // Passes this instance rather than getFactory(); the two are the same object when
            // called through the singleton.
            promosGroups = JsonUtil.<PromosGroup>optModelObjectList(jsonObject.opt(PROMOS_GROUPS_FIELD), this);
        }
        return promosGroups;
    }
}
