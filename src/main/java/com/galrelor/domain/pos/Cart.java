/*
 * Cart snapshot with helpers that total its items and payments. Item totals come from each
 * CartItem's getTotal and paid amounts from each CartPaymentItem's Consumption, and getAmountToPay
 * nets the two to decide whether the cart is fully paid. Gift card and credit card sums go through
 * PaymentUtils.getCartPaymentsByType and are added in whole cents.
 */
package com.galrelor.domain.pos;

import com.galrelor.connect.utils.PaymentUtils;
import com.galrelor.domain.pos.payments.CartPaymentItem;

import java.util.Date;
import java.util.List;

public class Cart {
    public Date Created;
    public Date CartExpiration;
    public String Id;
    public Object EndUser;
    public Object Owner;

    public Date Modified;
    public int OrderId;
    public CartLocation Location;

    public CartState State;
    public CartItem[] Items;

    public CartPaymentItem[] Payments;
    public CartTotal Totals;

    public CartItemTax[] Taxes;
	
    public boolean hasPaymentItems() {
        return Payments != null && Payments.length > 0;
    }

    /**
     * Every payment entry must have a non-null PaymentMethod, since each one is dereferenced until
     * a credit card is found.
     */
    public boolean hasCCPaymentItems() {
        if (Payments != null && Payments.length > 0) {
            for(CartPaymentItem cpi : Payments) {
                if (cpi.PaymentMethod.isCreditCard()) {
                    return true;
                }
            }
        }
        return false;
    }

    public int getNumberOfCCPaymentItems() {
        int count = 0;

        if (Payments != null && Payments.length > 0) {
            for(CartPaymentItem cpi : Payments) {
                if (cpi.PaymentMethod.isCreditCard()) {
                    count++;
                }
            }
        }

        return count;
    }

    public double getTotalAppliedGiftCardBalance() {
        return getTotalBalanceForPaymentType("GiftCard");
    }

    /**
     * Sums in integer cents: each Consumption.Amount is scaled by 100, rounded with
     * PaymentUtils.round to two places, then cast to int, which drops any fraction left. For
     * example 10.25 and 5.50 give 1025 + 550 = 1575 cents, returned as 15.75. Entries with no
     * Consumption add nothing.
     */
    public double getTotalBalanceForPaymentType(String paymentType) {
        double dTotal = 0.0d;
        int intTotal = 0;

        List<CartPaymentItem> gcItems = PaymentUtils.getCartPaymentsByType(this, paymentType);

        for(CartPaymentItem cpi : gcItems) {
            if (cpi.Consumption != null) {
                intTotal += (int)(PaymentUtils.round(cpi.Consumption.Amount*100.0d, 2));
            }
        }

        dTotal = intTotal / 100.0d;
        return PaymentUtils.round(dTotal, 2);
    }

    public double getTotalAppliedCreditCardBalance() {
        return getTotalBalanceForPaymentType("CreditCard");
    }

    /**
     * Same cent-based summing as getTotalBalanceForPaymentType, but over each gift card's
     * remaining PaymentMethod balance instead of the amount consumed; entries with no method or no
     * balance are skipped.
     */
    public double getTotalAvailableGiftCardBalance() {
        double dTotal = 0.0d;
        int intTotal = 0;

        List<CartPaymentItem> gcItems = PaymentUtils.getCartPaymentsByType(this, "GiftCard");

        for(CartPaymentItem cpi : gcItems) {
            if (cpi.PaymentMethod != null && cpi.PaymentMethod.getBalance() != null) {
                intTotal += (int)(PaymentUtils.round(cpi.PaymentMethod.getBalance().doubleValue() * 100.0d, 2));
            }
        }

        dTotal = intTotal / 100.0d;
        return PaymentUtils.round(dTotal, 2);
    }

    public boolean hasGCPaymentItems() {
        List<CartPaymentItem> gcItems = PaymentUtils.getCartPaymentsByType(this, "GiftCard");
        return gcItems.size() > 0;
    }

    /**
     * A zero or negative remaining amount, meaning exact payment or overpayment, counts as
     * sufficient.
     */
    public boolean hasSufficientPayment() {
        return getAmountToPay() <= 0;
    }
	
    /**
     * Starts from the rounded item total and subtracts every Consumption.Amount; for example a
     * total of 50.00 with consumptions of 20.00 and 30.00 leaves 0.0. Rounding is reapplied only
     * when payments exist, because getCartTotal already rounded the total.
     */
    public double getAmountToPay() {
        double retAmount = getCartTotal();

        if (hasPaymentItems()) {
            double amountPaid = 0.0;
            for(CartPaymentItem cpi : Payments) {
                if (cpi.Consumption != null) {
                    amountPaid += cpi.Consumption.Amount;
                }
            }

            retAmount -= amountPaid;

            retAmount = PaymentUtils.round(retAmount);
        }
	
        return retAmount;
    }

    /**
     * Null or empty Items gives 0.
     */
    public double getCartTotal() {
        double retAmount = 0;

        if (Items != null && Items.length > 0) {
            for(CartItem item : Items) {
                retAmount += item.getTotal();
            }
        }

        return PaymentUtils.round(retAmount);
    }

    /**
     * Returns the first payment whose method token equals the argument, or null; a null argument
     * never matches, and entries with a null token are skipped.
     */
    public CartPaymentItem findPaymentItem(String token) {
        CartPaymentItem item = null;

        if (Payments != null) {
            for(CartPaymentItem cpi : Payments) {
                if (cpi.PaymentMethod.getToken() != null && cpi.PaymentMethod.getToken().equals(token)) {
                    item = cpi;
                    break;
                }
            }
        }

        return item;
    }
}
