/*
 * Total amount consumed, with per-item consumptions in a map keyed by string.
 */
package com.galrelor.domain.pos.payments;

import java.util.Map;

public class CartPaymentConsumption {
    public double Amount;
    public Map<String, CartItemPaymentConsumption> ItemConsumptions;
}
