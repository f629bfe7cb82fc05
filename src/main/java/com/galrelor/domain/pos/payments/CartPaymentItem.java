package com.galrelor.domain.pos.payments;

/**
 * The field PaymentMethod shares its type's name; in expressions here, the field wins.
 */
public class CartPaymentItem {
    // API property
    public String Id;
    // API property
    public String Notes;
    // API property
    public CartPaymentConsumption Consumption;
    // API property
    public PaymentMethod PaymentMethod;
}
