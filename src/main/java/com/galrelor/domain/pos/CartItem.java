/*
 * Cart line item that can be built fluently: each setter creates Pricing or Item on first use and
 * returns this for chaining. getTotal, which Cart sums, prefers the priced payment amount and
 * falls back to the catalog item's online price.
 */
package com.galrelor.domain.pos;

import com.galrelor.domain.pos.util.CartItemUtil;

import java.util.Date;

public class CartItem {
    public String Id;
    public Date Expiry;
    public int RecipientConsumerId;
    public CartItemPricing Pricing;
    public CatalogItem Item;

    public CartItem setName(String name) {
        if (Item == null) {
            Item = new CatalogItem();
        }
        Item.Name = name;
        return this;
    }

    public CartItem setValue(double value) {
        if (Pricing == null) {
            Pricing = new CartItemPricing();
        }
        Pricing.AskingPrice = value;
        return this;
    }

    public CartItem setPrice(double price) {
        if (Pricing == null) {
            Pricing = new CartItemPricing();
        }
        Pricing.NetPrice = price;
        return this;
    }

    public CartItem setTotalPriceAfterTax(double totalPriceAfterTax) {
        if (Pricing == null) {
            Pricing = new CartItemPricing();
        }
        Pricing.PaymentAmount = totalPriceAfterTax;
        return this;
    }

    /**
     * Keeps one tax entry at index 0 and reuses an existing Taxes array, so any later entries stay
     * and still count in getTax; an existing array must have at least one slot.
     */
    public CartItem setTax(double taxAmount) {
        if (Pricing == null) {
            Pricing = new CartItemPricing();
        }

        if (Pricing.Taxes == null) {
            Pricing.Taxes = new CartItemTax[1];
        }
        Pricing.Taxes[0] = new CartItemTax();
        Pricing.Taxes[0].Amount = taxAmount;
        return this;
    }

    public CartItem setId(String id) {
        this.Id = id;
        return this;
    }

    public double getTax() {
        double retVal = 0.0d;

        if (Pricing != null && Pricing.Taxes != null) {
            for(CartItemTax tax : Pricing.Taxes) {
                retVal += tax.Amount;
            }
        }

        return retVal;
    }

    /**
     * Pricing wins whenever it is present, even if PaymentAmount was never set and is 0; the
     * catalog price is used only when Pricing is null, and 0 when both are missing.
     */
    public double getTotal() {
        if (Pricing != null) {
            return Pricing.PaymentAmount;
        }

        if (Item != null) {
            return CartItemUtil.getItemOnlinePrice(Item);
        }

        return 0.0d;
    }
}
