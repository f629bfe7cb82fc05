/*
 * Amount taken from one cart item, plus a nullable manual flag.
 */
package com.galrelor.domain.pos.payments;

public class CartItemPaymentConsumption {
    public double Amount;
    public Boolean IsManual;
}
