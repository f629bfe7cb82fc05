/*
 * Converts a redeem-points response into a PKVRedeemPointsResponse holding status, links, error
 * codes, the vouchers under "expanded" and the resulting point balance. Each key is optional. A
 * non-null input always gives a response object, with any skipped keys left unset.
 */
package com.weldaza.fma.server.api.json.factories;

import com.weldaza.fma.model.PKVRedeemPointsResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PKVRedeemPointsResponseFactory implements ModelFactory<PKVRedeemPointsResponse> {

    private static PKVRedeemPointsResponseFactory factory = new PKVRedeemPointsResponseFactory();

    public static PKVRedeemPointsResponseFactory getFactory() {
        return factory;
    }

    private static final String STATUS_JSON_FIELD = "status";
    /* Redeem Points Fields */
    private static final String LINKS_JSON_FIELD = "links";
    private static final String ERROR_CODES_JSON_FIELD = "error_codes";
    private static final String EXPANDED_JSON_FIELD = "expanded";
    private static final String BALANCE_JSON_FIELD = "balance";

    @Override
    public PKVRedeemPointsResponse create(JSONObject jsonObject) {
        PKVRedeemPointsResponse perk = null;
        if(jsonObject != null) {
            perk = new PKVRedeemPointsResponse();
            if(!jsonObject.isNull(STATUS_JSON_FIELD)){
                perk.setStatus(jsonObject.optString(STATUS_JSON_FIELD));
            }
            // Links are copied as strings via optString, in array order, into a list sized to the
            // array length.
            if(!jsonObject.isNull(LINKS_JSON_FIELD)){
                JSONArray links = jsonObject.optJSONArray(LINKS_JSON_FIELD);
                ArrayList<String> perkLinks = new ArrayList<String>(links.length());
                for(int i = 0; i < links.length(); i++) {
                    String link = links.optString(i);
                    perkLinks.add(link);
                }
                perk.setLinks(perkLinks);
            }

            // The parent object is passed because PKVErrorCodeFactory.createList reads
            // "error_codes" from it itself.
            if(!jsonObject.isNull(ERROR_CODES_JSON_FIELD)) {
                perk.setErrors(PKVErrorCodeFactory.getFactory().createList(jsonObject));
            }
            // The raw "expanded" value, of whatever JSON type, goes to
            // PKVVoucherFactory.createList, which forwards it to JsonUtil. The get-vouchers
            // response differs: it walks an object's keys itself.
            if(!jsonObject.isNull(EXPANDED_JSON_FIELD)){
                Object expanded = jsonObject.opt(EXPANDED_JSON_FIELD);
                perk.setExpanded(PKVVoucherFactory.getFactory().createList(expanded));
            }
            // balance is an int from optInt, so a non-numeric value becomes 0.
            if(!jsonObject.isNull(BALANCE_JSON_FIELD)){
                perk.setBalance(jsonObject.optInt(BALANCE_JSON_FIELD));
            }
        }
        return perk;
    }
}
