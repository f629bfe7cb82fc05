/*
 * Converts a get-vouchers response into a PKVGetVouchersResponse. Status and links are copied
 * directly, error codes go through PKVErrorCodeFactory, and each voucher under "expanded" is built
 * by PKVVoucherFactory. The vouchers arrive as a JSON object whose values are voucher objects, so
 * its keys are walked and only the values are kept.
 */
package com.weldaza.fma.server.api.json.factories;

import com.weldaza.fma.model.PKVGetVouchersResponse;
import com.weldaza.fma.model.PKVVoucher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PKVGetVouchersResponseFactory implements ModelFactory<PKVGetVouchersResponse> {

    private static PKVGetVouchersResponseFactory factory = new PKVGetVouchersResponseFactory();

    public static PKVGetVouchersResponseFactory getFactory() {
        return factory;
    }

    private static final String STATUS_JSON_FIELD = "status";
    /* Get Vouchers Fields */
    private static final String LINKS_JSON_FIELD = "links";
    private static final String ERROR_CODES_JSON_FIELD = "error_codes";
    private static final String EXPANDED_JSON_FIELD = "expanded";

    @Override
    public PKVGetVouchersResponse create(JSONObject jsonObject) {
        PKVGetVouchersResponse voucherResponse = null;
        if(jsonObject != null) {
            voucherResponse = new PKVGetVouchersResponse();
            if(!jsonObject.isNull(STATUS_JSON_FIELD)){
                voucherResponse.setStatus(jsonObject.optString(STATUS_JSON_FIELD));
            }
            // Each array entry is taken with optString, so the list holds one string per entry, in
            // array order, sized up front to the array length.
            if(!jsonObject.isNull(LINKS_JSON_FIELD)){
                JSONArray links = jsonObject.optJSONArray(LINKS_JSON_FIELD);
                ArrayList<String> perkLinks = new ArrayList<String>(links.length());
                for(int i = 0; i < links.length(); i++) {
                    String link = links.optString(i);
                    perkLinks.add(link);
                }
                voucherResponse.setLinks(perkLinks);
            }
            // As in the generic response, the parent object is passed because createList does its
            // own "error_codes" lookup.
            if(!jsonObject.isNull(ERROR_CODES_JSON_FIELD)) {
                voucherResponse.setErrors(PKVErrorCodeFactory.getFactory().createList(jsonObject));
            }
            // Here "expanded" is read as an object keyed per voucher, unlike the redeem-points
            // response. The keys themselves are discarded, and list order follows the key
            // iterator.
            if(!jsonObject.isNull(EXPANDED_JSON_FIELD)){
                JSONObject jsonVouchersObject = jsonObject.optJSONObject(EXPANDED_JSON_FIELD);
                Iterator<?> keys = jsonVouchersObject.keys();
                List<PKVVoucher> vouchers  = new ArrayList<PKVVoucher>();
                while (keys.hasNext()) {
                    JSONObject voucherJSONObject = jsonVouchersObject.optJSONObject((String) keys.next());
                    vouchers.add(PKVVoucherFactory.getFactory().create(voucherJSONObject));
                }
                voucherResponse.setExpanded(vouchers);
            }
        }
        return voucherResponse;
    }
}
