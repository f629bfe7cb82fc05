/*
 * Holds one card's number, expiry month and year, and the amount to charge. Gson maps the fields
 * to the JSON keys in SerializedName. The class has only getters, so its values come from
 * deserialization.
 */
package com.galrelor.domain.checkout;

import com.google.gson.annotations.SerializedName;

/**
 * A credit card entered for one payment.
 */
public class CreditCard {
    /**
     * A String, so leading zeros are kept as entered.
     */
    @SerializedName("CardNumber")
    private String cardNumber;
    @SerializedName("ExpirationMonth")
    private int expirationMonth;
    @SerializedName("ExpirationYear")
    private int expirationYear;
    /**
     * Amount of this payment that goes on the card.
     */
    @SerializedName("AmountToCharge")
    private double amountToCharge;

    public String getCardNumber() {
        return cardNumber;
    }

    public int getExpirationMonth() {
        return expirationMonth;
    }

    public int getExpirationYear() {
        return expirationYear;
    }

    public double getAmountToCharge() {
        return amountToCharge;
    }
}
