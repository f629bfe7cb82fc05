/*
 * Describes one payment type offered for a cart, the payment methods already on file for it, and
 * the limits that apply to it. isCardAccepted checks a card against the first credit-card
 * "Contains" limitation. The overload taking a Location also lets that location decide for
 * exchange cards.
 */
package com.galrelor.domain.pos.payments;

import com.galrelor.domain.Location;
import com.galrelor.domain.checkout.CreditCardType;

public class AvailablePaymentDescription {
    public static final String TYPE_EXCHANGE_CARD = "ExchangeCard";
    public static final String TYPE_CREDIT_CARD = "CreditCard";
    public static final String TYPE_GIFT_CARD = "GiftCard";

    public PaymentLimitation[] Limitations;
    public PaymentMethod[] ExistingPaymentMethods;
    public String PaymentType;

    /**
     * Only the first limitation whose PaymentType is CreditCard and whose Type is Contains is
     * consulted, both compared case-insensitively. The card is accepted if getCardType(true)
     * equals one of its Values, ignoring case. For example, Values ["Visa", "MasterCard"] with
     * card type "visa" gives true. No such limitation gives false.
     */
    public boolean isCardAccepted(PaymentMethod exchangeCard) {
        boolean isCardAccepted = false;
        if (this.Limitations == null || exchangeCard == null) {
            return false;
        }
        for (PaymentLimitation limitation : this.Limitations) {
            if (limitation.PaymentType.equalsIgnoreCase("CreditCard") && limitation.Type.equalsIgnoreCase(PaymentLimitation.TYPE_CONTAINS)) {
                for (String acceptedSubType : limitation.Values) {
                    if (exchangeCard.getCardType(true).equalsIgnoreCase(acceptedSubType)) {
                        isCardAccepted = true;
                        break;
                    }
                }
                // Ends the scan after the first matching limitation, whether or not the card was
                // found in it.
                break;
            }
        }
        return isCardAccepted;
    }

    /**
     * Works like the single-argument check, but once the card type matches, a card whose
     * getCardType() names CreditCardType.EXCHANGE takes its result from
     * location.isExchangeApproved(). Location is only read in that branch.
     */
    public boolean isCardAccepted(PaymentMethod exchangeCard, Location location) {
        boolean isCardAccepted = false;
        if (this.Limitations == null || exchangeCard == null) {
            return false;
        }
        for (PaymentLimitation limitation : this.Limitations) {
            if (limitation.PaymentType.equalsIgnoreCase("CreditCard") && limitation.Type.equalsIgnoreCase(PaymentLimitation.TYPE_CONTAINS)) {
                for (String acceptedSubType : limitation.Values) {
                    if (exchangeCard.getCardType(true).equalsIgnoreCase(acceptedSubType)) {
                        isCardAccepted = true;
                        if (exchangeCard.getCardType().equalsIgnoreCase(CreditCardType.EXCHANGE.getName())) {
                            isCardAccepted = location.isExchangeApproved();
                        }
                        break;
                    }
                }
                break;
            }
        }
        return isCardAccepted;
    }
}
