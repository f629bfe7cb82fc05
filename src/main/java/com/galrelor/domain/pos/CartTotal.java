/*
 * Cart-level money totals: net, tax, discount and overall total.
 */
package com.galrelor.domain.pos;

public class CartTotal {
    public double Net;
    public double Tax;
    public double Discount;
    public double Total;
}
