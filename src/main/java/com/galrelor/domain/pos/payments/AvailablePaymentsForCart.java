/*
 * Collects the payment descriptions available to a cart, keyed by payment type, along with a cap
 * on the number of payments. addPaymentMethods appends methods to the description for a type and
 * setPaymentMethods replaces them. When no description has that type, both grow the array by one
 * through addDescription. Gift card balances are summed through PaymentUtils, and billing info ids
 * are copied onto matching credit card methods.
 */
package com.galrelor.domain.pos.payments;

import com.galrelor.connect.utils.PaymentUtils;
import com.galrelor.domain.BillingInfoItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AvailablePaymentsForCart {

    public int MaximumPaymentsForCart;
    public AvailablePaymentDescription[] AvailablePaymentDescriptions;

    /**
     * Type matching ignores case, and every description needs a non-null PaymentType. For example,
     * with one "CreditCard" description holding two methods, adding one method under "creditcard"
     * leaves three there. Adding one under "GiftCard" appends a second description instead.
     */
    public void addPaymentMethods(List<PaymentMethod> paymentMethods, String type) {
        if(AvailablePaymentDescriptions == null) {
            // A null array becomes a single description of the requested type, so the loop below
            // always finds a match and addDescription is not reached.
            AvailablePaymentDescriptions = new AvailablePaymentDescription[] { new AvailablePaymentDescription() };
            AvailablePaymentDescriptions[0].PaymentType = type;
        }

        for(AvailablePaymentDescription desc : AvailablePaymentDescriptions) {
            if(desc.PaymentType.equalsIgnoreCase(type)) {
                List<PaymentMethod> newList = new ArrayList<>();
                if(desc.ExistingPaymentMethods != null) {
                    Collections.addAll(newList, desc.ExistingPaymentMethods);
                }
                newList.addAll(paymentMethods);
                // Builds a new array instead of editing the old one. Existing methods keep their
                // order and the new ones follow.
                desc.ExistingPaymentMethods = newList.toArray(new PaymentMethod[newList.size()]);
                return;
            }
        }

        addDescription(paymentMethods, type);
    }

    /**
     * Replaces the method list of the first description whose type matches, ignoring case, and
     * discards what was there. When no type matches, a new description is added.
     */
    public void setPaymentMethods(List<PaymentMethod> paymentMethods, String type) {
        if(AvailablePaymentDescriptions == null) {
            AvailablePaymentDescriptions = new AvailablePaymentDescription[] { new AvailablePaymentDescription() };
            AvailablePaymentDescriptions[0].PaymentType = type;
        }

        for(AvailablePaymentDescription desc : AvailablePaymentDescriptions) {
            if(desc.PaymentType.equalsIgnoreCase(type)) {
                desc.ExistingPaymentMethods = paymentMethods.toArray(new PaymentMethod[paymentMethods.size()]);
                return;
            }
        }

        addDescription(paymentMethods, type);
    }

    /**
     * Expects AvailablePaymentDescriptions to be non-null. Both callers create it before reaching
     * here. Grows it by one: three descriptions become four, with the new one last.
     */
    private void addDescription(List<PaymentMethod> paymentMethods, String type) {
        AvailablePaymentDescription desc = new AvailablePaymentDescription();
        desc.PaymentType = type;
        desc.ExistingPaymentMethods = paymentMethods.toArray(new PaymentMethod[paymentMethods.size()]);

        AvailablePaymentDescription[] newDescs = new AvailablePaymentDescription[AvailablePaymentDescriptions.length + 1];
        System.arraycopy(AvailablePaymentDescriptions, 0, newDescs, 0, AvailablePaymentDescriptions.length);
        newDescs[AvailablePaymentDescriptions.length] = desc;
        AvailablePaymentDescriptions = newDescs;
    }

    /**
     * Adds getBalance() over the gift card methods that PaymentUtils.getGiftCardPaymentMethods
     * finds for this cart, then passes the total through PaymentUtils.round.
     */
    public double getTotalGCBalance() {
        double gcTotal = 0;
        PaymentMethod[] gcs = PaymentUtils.getGiftCardPaymentMethods(this);
        for (PaymentMethod gc : gcs) {
            gcTotal += gc.getBalance();
        }
        return PaymentUtils.round(gcTotal);
    }

    /**
     * Returns at once for a null or empty array, and otherwise expects
     * AvailablePaymentDescriptions to be set. Only descriptions whose type equals "CreditCard"
     * exactly, with case counted, are touched. Each of their methods takes the id of the first
     * billing item with an equal unique identifier, and methods with no match are left as they
     * were.
     */
    public void assignBillingInfoItemIds(BillingInfoItem[] billingInfoItems) {
        if(billingInfoItems == null || billingInfoItems.length <= 0) {
            return;
        }
        for(AvailablePaymentDescription desc : AvailablePaymentDescriptions) {
            if(desc.PaymentType.equals(AvailablePaymentDescription.TYPE_CREDIT_CARD)) {
                if(desc.ExistingPaymentMethods != null) {
                    for(PaymentMethod method : desc.ExistingPaymentMethods) {
                        for(BillingInfoItem item : billingInfoItems) {
                            if(method.getUniqueIdentifier().equals(item.getUniqueIdentifier())) {
                                method.setBillingInfoItemId(item.getId());
                                break;
                            }
                        }
                    }
                }
            }
        }
    }
}
