/*
 * Names the properties (SubTypes, Amount, Count) and kinds (Contains, Max, Min) that a payment
 * limitation can have. AvailablePaymentDescription reads a CreditCard "Contains" limitation's
 * Values as the accepted card types.
 */
package com.galrelor.domain.pos.payments;

public class PaymentLimitation {
    public static final String PROPERTY_SUBTYPES = "SubTypes";
    public static final String PROPERTY_AMOUNT = "Amount";
    public static final String PROPERTY_COUNT = "Count";

    public static final String TYPE_CONTAINS = "Contains";
    public static final String TYPE_MAX = "Max";
    public static final String TYPE_MIN = "Min";

    // API property
    public String PaymentType;
    // API property
    public String Property;
    // API property
    public String Type;
    /**
     * For a Contains limitation these are the accepted card types, matched ignoring case.
     */
    public String[] Values;
}
