/*
 * One tax line on a cart item; CartItem.getTax sums Amount over all entries.
 */
package com.galrelor.domain.pos;

public class CartItemTax {
    public double Amount;
    public int TaxNumber;
}
