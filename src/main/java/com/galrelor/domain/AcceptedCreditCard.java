package com.galrelor.domain;

/**
 * A card type a studio accepts, e.g. "Visa".
 */
public class AcceptedCreditCard {
    private String cardType;
    private boolean accepted;

    public AcceptedCreditCard(String cardType, boolean accepted) {
        this.cardType = cardType;
        this.accepted = accepted;
    }
}
