/*
 * Per-item price breakdown; PaymentAmount is the after-tax value that CartItem.getTotal feeds into
 * cart totals.
 */
package com.galrelor.domain.pos;

public class CartItemPricing {
    public double AskingPrice;
    public boolean AskingPriceEdited;
    public double NetPrice;
    public double PaymentAmount;
    public CartItemDiscount[] Discounts;
    public CartItemTax[] Taxes;
}
