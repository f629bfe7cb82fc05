package com.galrelor.domain.checkout;

import com.google.gson.annotations.SerializedName;

/**
 * One payment of a checkout: a stored card, a new credit card or a gift card (see {@code userPaymentType}).
 */
public class PaymentModel {
    @SerializedName("UserPaymentType")
    private int userPaymentType;
    @SerializedName("UserBillingInfoId")
    private long userBillingInfoId;
    @SerializedName("CreditCard")
    private CreditCard creditCard;
    @SerializedName("GiftCardNumber")
    private String giftCardNumber;
    @SerializedName("Amount")
    private double amount;

    /**
     * @param userPaymentType 0 for a credit card, 1 for a gift card
     */
    public void setUserPaymentType(int userPaymentType) {
        this.userPaymentType = userPaymentType;
    }

    public void setUserBillingInfoId(long userBillingInfoId) {
        this.userBillingInfoId = userBillingInfoId;
    }

    public void setCreditCard(CreditCard creditCard) {
        this.creditCard = creditCard;
    }

    public void setGiftCardNumber(String giftCardNumber) {
        this.giftCardNumber = giftCardNumber;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
