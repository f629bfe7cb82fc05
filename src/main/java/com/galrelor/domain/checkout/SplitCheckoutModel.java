package com.galrelor.domain.checkout;

import com.google.gson.annotations.SerializedName;

/**
 * Body of rest/sale/seriescheckout: buys a pricing option with one or more payments.
 */
public class SplitCheckoutModel {
    @SerializedName("SeriesID")
    private int seriesID;
    @SerializedName("UserID")
    private int userID;
    @SerializedName("Payments")
    private PaymentModel[] payments;

    public void setSeriesID(int seriesID) {
        this.seriesID = seriesID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public void setPayments(PaymentModel[] payments) {
        this.payments = payments;
    }
}
