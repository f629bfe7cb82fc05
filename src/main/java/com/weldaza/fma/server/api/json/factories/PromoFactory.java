/*
 * Builds Promo models from JSON in which each promo sits under a "promo" key. Also turns a
 * response's "promos" value into a list through JsonUtil with the shared factory.
 */
package com.weldaza.fma.server.api.json.factories;

import com.weldaza.fma.model.Promo;
import com.weldaza.fma.util.JsonUtil;

import java.util.List;

import org.json.JSONObject;

public class PromoFactory implements ModelFactory<Promo> {

    private static PromoFactory factory = new PromoFactory();

    public static PromoFactory getFactory() {
        return factory;
    }

    /* Get Promos Fields */
    private static final String PROMOS_JSON_FIELD = "promos";
    /* Promo Fields */
    private static final String PROMO_JSON_FIELD = "promo";
    private static final String TITLE_JSON_FIELD = "title";
    private static final String URL_JSON_FIELD = "full_url";
    private static final String LINK_JSON_FIELD = "url_link";
    private static final String FLURRY_IDENTIFIER_JSON_FIELD = "flurry_key";


    @Override
    public Promo create(JSONObject jsonObject) {
        Promo promo = null;
        // create unwraps the "promo" key itself, so callers pass the enclosing object. A missing
        // key, JSON null or a non-object value all give null.
        if(jsonObject != null && !jsonObject.isNull(PROMO_JSON_FIELD)) {
            JSONObject promoJSONObject = jsonObject.optJSONObject(PROMO_JSON_FIELD);
            if(promoJSONObject != null) {
                promo = new Promo();
                if(!promoJSONObject.isNull(TITLE_JSON_FIELD)){
                    promo.setTitle(promoJSONObject.optString(TITLE_JSON_FIELD));
                }
                // The model's url comes from "full_url", its link from "url_link" and its Flurry
                // identifier from "flurry_key".
                if(!promoJSONObject.isNull(URL_JSON_FIELD)){
                    promo.setUrl(promoJSONObject.optString(URL_JSON_FIELD));
                }
                if(!promoJSONObject.isNull(LINK_JSON_FIELD)){
                    promo.setLink(promoJSONObject.optString(LINK_JSON_FIELD));
                }
                if(!promoJSONObject.isNull(FLURRY_IDENTIFIER_JSON_FIELD)){
                    promo.setFlurryIdentifier(promoJSONObject.optString(FLURRY_IDENTIFIER_JSON_FIELD));
                }
            }
        }
        return promo;
    }

    /**
     * Returns null when the input is null or "promos" is absent or JSON null; otherwise returns
     * whatever JsonUtil builds from the raw value.
     */
    public List<Promo> createList(JSONObject jsonObject){
        List<Promo> promos = null;
        if(jsonObject != null && !jsonObject.isNull(PROMOS_JSON_FIELD)) {
            promos = JsonUtil.<Promo>optModelObjectList(jsonObject.opt(PROMOS_JSON_FIELD), getFactory());
        }
        return promos;
    }
}
