/*
 * Discount applied to a cart item, given as an amount, a percentage and a reference.
 */
package com.galrelor.domain.pos;

public class CartItemDiscount {
    public double Amount;
    public double Percentage;
    public DiscountReference DiscountReference;
}
