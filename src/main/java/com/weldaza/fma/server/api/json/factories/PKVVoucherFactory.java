/*
 * Maps one voucher JSON object onto a PKVVoucher, converting each present field to the model's
 * type. The perk and location ids become longs, points deducted an int, the expiry a Date, and the
 * rest strings. create() is called directly by the get-vouchers factory and, through createList(),
 * by the redeem-points factory. Unlike the other create() methods here, this one reads from its
 * argument directly, with no null check and no wrapping key to unwrap.
 */
package com.weldaza.fma.server.api.json.factories;

import com.weldaza.fma.model.PKVVoucher;
import com.weldaza.fma.util.JsonUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import timber.log.Timber;

public class PKVVoucherFactory implements ModelFactory<PKVVoucher> {

    private static PKVVoucherFactory factory = new PKVVoucherFactory();

    public static PKVVoucherFactory getFactory() {
        return factory;
    }

    private static final String PERK_ID_JSON_FIELD = "perk_id";
    private static final String VOUCHER_STATUS_JSON_FIELD = "voucher_status";
    private static final String PERK_TITLE_JSON_FIELD = "perk_title";
    private static final String EXTERNAL_COUPON_CODE_JSON_FIELD = "external_coupon_code";
    private static final String EXPIRE_DATE_JSON_FIELD = "expire_date";
    private static final String VOUCHER_CODE_JSON_FIELD = "voucher_code";
    private static final String EXTERNAL_LOCATION_ID_JSON_FIELD = "external_location_id";
    private static final String LOCATION_ID_JSON_FIELD = "location_id";
    private static final String LOCATION_NAME_JSON_FIELD = "location_name";
    private static final String FINE_PRINT_JSON_FIELD = "fine_print";
    private static final String POINTS_DEDUCTED_JSON_FIELD = "points_deducted";

    @Override
    public PKVVoucher create(JSONObject jsonObject) {
        // The voucher is created first and is returned even if none of the keys below are present.
        PKVVoucher voucher = new PKVVoucher();
        if(!jsonObject.isNull(PERK_ID_JSON_FIELD)){
            voucher.setPerkID(jsonObject.optLong(PERK_ID_JSON_FIELD));
        }
        if(!jsonObject.isNull(VOUCHER_STATUS_JSON_FIELD)){
            voucher.setVoucherStatus(jsonObject.optString(VOUCHER_STATUS_JSON_FIELD));
        }
        if(!jsonObject.isNull(PERK_TITLE_JSON_FIELD)){
            voucher.setPerkTitle(jsonObject.optString(PERK_TITLE_JSON_FIELD));
        }
        if(!jsonObject.isNull(EXTERNAL_COUPON_CODE_JSON_FIELD)){
            voucher.setExternalCouponCode(jsonObject.optString(EXTERNAL_COUPON_CODE_JSON_FIELD));
        }
        // expire_date is parsed with the yyyy-MM-dd pattern. If parsing fails, the ParseException
        // is logged through Timber, and setExpireDate is still called, with null.
        if (!jsonObject.isNull(EXPIRE_DATE_JSON_FIELD)) {
            Date date = null;
            String dateString = jsonObject.optString(EXPIRE_DATE_JSON_FIELD);
            String pattern = "yyyy-MM-dd";
            try {
                // SimpleDateFormat keeps mutable state, so building a fresh one per call lets
                // concurrent calls on the shared factory parse independently. Locale.US keeps
                // parsing independent of the device locale.
                DateFormat dateFormat = new SimpleDateFormat(pattern, Locale.US);
                date = dateFormat.parse(dateString);
            } catch (ParseException e) {
                Timber.e(e, "Error parsing Date with Pattern '%s'", pattern);
            }
            voucher.setExpireDate(date);
        }
        if(!jsonObject.isNull(VOUCHER_CODE_JSON_FIELD)){
            voucher.setVoucherCode(jsonObject.optString(VOUCHER_CODE_JSON_FIELD));
        }
        if(!jsonObject.isNull(EXTERNAL_LOCATION_ID_JSON_FIELD)){
            voucher.setExternalLocationID(jsonObject.optString(EXTERNAL_LOCATION_ID_JSON_FIELD));
        }
        if(!jsonObject.isNull(LOCATION_NAME_JSON_FIELD)){
            voucher.setLocationName(jsonObject.optString(LOCATION_NAME_JSON_FIELD));
        }
        if(!jsonObject.isNull(FINE_PRINT_JSON_FIELD)){
            voucher.setFinePrint(jsonObject.optString(FINE_PRINT_JSON_FIELD));
        }
        if(!jsonObject.isNull(POINTS_DEDUCTED_JSON_FIELD)){
            voucher.setPointsDeducted(jsonObject.optInt(POINTS_DEDUCTED_JSON_FIELD));
        }
        // optLong is used for location_id, as for perk_id, so ids beyond int range are kept whole.
        if(!jsonObject.isNull(LOCATION_ID_JSON_FIELD)){
            voucher.setLocationID(jsonObject.optLong(LOCATION_ID_JSON_FIELD));
        }
        return voucher;
    }

    /**
     * Accepts the raw JSON value and returns null only when it is a Java null. Any other value,
     * including JSONObject.NULL, goes to JsonUtil together with this shared factory.
     */
    public List<PKVVoucher> createList(Object object) {
        List<PKVVoucher> vouchers = null;
        if (object != null) {
            vouchers = JsonUtil.<PKVVoucher>optModelObjectList(object, getFactory());
        }
        return vouchers;
    }
}
